// Stand-in for the Vungle SDK's ad orientation (an ad service is not rebuilt here).
package com.vungle.publisher;

public enum Orientation
{
    autoRotate,
    matchVideo
}
