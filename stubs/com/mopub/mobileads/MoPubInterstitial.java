// Stand-in for the MoPub SDK's interstitial (an ad service is not rebuilt here). A load answers
// later on the main thread; showing a loaded interstitial opens a placeholder ad dialog whose
// closing is the dismissal. It logs what it is given under its own tag.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial
{
    public interface InterstitialAdListener
    {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static final String TAG = "MoPubInterstitial";

    private final Activity mActivity;
    private final String mAdUnitId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener = null;
    private boolean mReady = false;

    public MoPubInterstitial(Activity activity, String adUnitId)
    {
        Log.d(TAG, "new interstitial for ad unit '" + adUnitId + "'");
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        mListener = listener;
    }

    public void setTesting(boolean testing)
    {
        // setTesting and setKeywords only log in this stub; the SDK uses them to ask for test ads
        // and to target ads.
        Log.d(TAG, "setTesting: " + testing);
    }

    public void setKeywords(String keywords)
    {
        Log.d(TAG, "setKeywords: '" + keywords + "'");
    }

    public void load()
    {
        Log.d(TAG, "load: ad unit '" + mAdUnitId + "'");
        mHandler.post(() -> {
            if (mListener == null)
            {
                return;
            }
            if (mAdUnitId.isEmpty())
            {
                mListener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            }
            else
            {
                mReady = true;
                mListener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady()
    {
        return mReady;
    }

    public void show()
    {
        Log.d(TAG, "show: ready: " + mReady);
        if (!mReady)
        {
            return;
        }
        mReady = false;
        AlertDialog ad = new AlertDialog.Builder(mActivity)
                .setMessage("Placeholder ad for ad unit '" + mAdUnitId + "'")
                .setPositiveButton("Close", null)
                .create();
        ad.setOnDismissListener(dialog -> {
            if (mListener != null)
            {
                mListener.onInterstitialDismissed(this);
            }
        });
        ad.show();
        mListener.onInterstitialShown(this);
    }

    public void destroy()
    {
        Log.d(TAG, "destroy");
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mReady = false;
    }
}
