// Stand-in for the MoPub SDK's error codes (an ad service is not rebuilt here).
package com.mopub.mobileads;

public enum MoPubErrorCode
{
    MISSING_AD_UNIT_ID
}
