// Stand-in for the Vungle SDK's event listener (an ad service is not rebuilt here).
package com.vungle.publisher;

public interface EventListener
{
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoLengthMillis);

    void onAdStart();

    void onAdEnd();

    void onCachedAdAvailable();

    void onAdUnavailable(String reason);
}
