// Stand-in for the Vungle SDK (an ad service is not rebuilt here). init caches one placeholder ad
// and tells the listener so, later on the main thread; playing uses it up and reports start, the
// view and end; playing with none cached reports it unavailable. It logs what it is given under
// its own tag.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VunglePub
{
    static final String TAG = "VunglePub";
    private static final int AD_LENGTH_MILLIS = 15000;
    private static final VunglePub sInstance = new VunglePub();

    private final Demographic mDemographic = new Demographic();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EventListener mListener = null;
    private boolean mAdCached = false;

    public static VunglePub getInstance()
    {
        return sInstance;
    }

    public Demographic getDemographic()
    {
        return mDemographic;
    }

    public void init(Context context, String appId)
    {
        Log.d(TAG, "init: app id '" + appId + "'");
        mAdCached = true;
        mHandler.post(() -> {
            if (mListener != null)
            {
                mListener.onCachedAdAvailable();
            }
        });
    }

    public void setEventListener(EventListener listener)
    {
        mListener = listener;
    }

    public boolean isCachedAdAvailable()
    {
        return mAdCached;
    }

    public void playAd(AdConfig adConfig)
    {
        Log.d(TAG, "playAd: " + adConfig);
        boolean cached = mAdCached;
        mAdCached = false;
        mHandler.post(() -> {
            if (mListener == null)
            {
                return;
            }
            if (!cached)
            {
                mListener.onAdUnavailable("No ad is cached.");
                return;
            }
            mListener.onAdStart();
            mListener.onVideoView(true, AD_LENGTH_MILLIS, AD_LENGTH_MILLIS);
            mListener.onAdEnd();
        });
    }

    public void onPause()
    {
        Log.d(TAG, "onPause");
    }

    public void onResume()
    {
        Log.d(TAG, "onResume");
    }
}
