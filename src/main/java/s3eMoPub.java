/*
 * Exposes MoPub interstitial ads to native code through integer handles.
 * s3eMoPubCreateInterstitialAdController derives a handle from the ad unit ID's hash, then creates
 * a MoPubInterstitial with this object as its listener and registers it under that handle in the
 * shared static map. The other public methods look up the handle and act on its interstitial, and
 * they do nothing for an unknown handle. Listener events go the other way: the interstitial is
 * found in the inverse map and its handle is passed to a native callback. A handle is valid only
 * between create and destroy.
 */
import android.util.Log;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.cytelor.marmalade.LoaderActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * MoPub interface implementation for Marmalade.
 */
class s3eMoPub implements MoPubInterstitial.InterstitialAdListener
{
    private final String TAG = this.getClass().getName();
    /**
     * Static, so every instance shares one registry. The BiMap keeps handles and interstitials
     * one-to-one, which lets listener callbacks find a handle from its interstitial through
     * inverse().
     */
    private static BiMap<Integer, MoPubInterstitial> mInterstitials = null; // used to map integral IDs to InterstitialAd objects.

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        // An interstitial that is not in the map, such as one already destroyed, gives null, and
        // no native callback is sent.
        Integer interstitialController = mInterstitials.inverse().get(interstitial);
        if (interstitialController != null)
        {
            // UnsatisfiedLinkError means the native callback is not registered yet, so the event
            // is logged and dropped rather than thrown into MoPub's listener call.
            try
            {
                CALLBACK_INTERSTITIAL_DID_LOAD_AD(interstitialController);
            }
            catch (UnsatisfiedLinkError e)
            {
                Log.v(TAG, "No native handlers installed for CALLBACK_INTERSTITIAL_DID_LOAD_AD yet.");
            }
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode error)
    {
        Integer interstitialController = mInterstitials.inverse().get(interstitial);
        if (interstitialController != null)
        {
            try
            {
                CALLBACK_INTERSTITIAL_DID_FAIL_TO_LOAD_AD(interstitialController);
            }
            catch (UnsatisfiedLinkError e)
            {
                Log.v(TAG, "No native handlers installed for CALLBACK_INTERSTITIAL_DID_FAIL_TO_LOAD_AD yet.");
            }
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {
        Integer interstitialController = mInterstitials.inverse().get(interstitial);
        if (interstitialController != null)
        {
            try
            {
                CALLBACK_INTERSTITIAL_DID_APPEAR(interstitialController);
            }
            catch (UnsatisfiedLinkError e)
            {
                Log.v(TAG, "No native handlers installed for CALLBACK_INTERSTITIAL_DID_APPEAR yet.");
            }
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {
        // Clicks are not forwarded to the native side.
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
        Integer interstitialController = mInterstitials.inverse().get(interstitial);
        if (interstitialController != null)
        {
            try
            {
                CALLBACK_INTERSTITIAL_DID_DISAPPEAR(interstitialController);
            }
            catch (UnsatisfiedLinkError e)
            {
                Log.v(TAG, "No native handlers installed for CALLBACK_INTERSTITIAL_DID_DISAPPEAR yet.");
            }
        }
    }


    /**
     * Native Marmalade callbacks, invoked from the MoPub interstitial listener methods.
     * @param _InterstitialAdController unique interstitial identifier.
     */
    private native static void CALLBACK_INTERSTITIAL_DID_LOAD_AD(int _InterstitialAdController);
    private native static void CALLBACK_INTERSTITIAL_DID_FAIL_TO_LOAD_AD(int _InterstitialAdController);
    private native static void CALLBACK_INTERSTITIAL_DID_APPEAR(int _InterstitialAdController);
    private native static void CALLBACK_INTERSTITIAL_DID_DISAPPEAR(int _InterstitialAdController);


    /**
     * Only the first construction creates the map, so later instances reuse the same registry and
     * the handles already given out.
     */
    public s3eMoPub()
    {
        // Initialise the interstitial ads tracking object if it's not already.
        if (mInterstitials == null)
        {
            mInterstitials = HashBiMap.create();
        }
    }

    /**
     * Create an interstitial MoPub object.
     */
    public int s3eMoPubCreateInterstitialAdController(String _adUnitId, boolean _testing)
    {
        // Equal ad unit IDs hash equally. Calling twice with the same ID returns the same handle,
        // and the second call reuses the existing interstitial, so it keeps the testing flag from
        // the first call.
        int interstitialController = _adUnitId.hashCode();

        // Check if the adUnitId corresponds to an existing interstitial ad already created.
        MoPubInterstitial interstitial = mInterstitials.get(interstitialController);
        if (interstitial == null)
        {
            interstitial = new MoPubInterstitial(LoaderActivity.m_Activity, _adUnitId);

            // Set the listener
            interstitial.setInterstitialAdListener(this);

            // Mark as test one?
            interstitial.setTesting(_testing);

            // Add the mapping between the adUnitId.hashCode() and the interstitial object into the tracking dictionary.
            mInterstitials.put(interstitialController, interstitial);
        }

        return interstitialController;
    }

    public void s3eMoPubDestroyInterstitialAdController(int _interstitialController)
    {
        MoPubInterstitial interstitial = mInterstitials.get(_interstitialController);
        if (interstitial != null)
        {
            // The MoPub object is destroyed before its entry is removed. After that the handle is
            // unknown, and later calls with it are ignored.
            interstitial.destroy();

            // Remove the entry that associates the interstitial with its controller.
            mInterstitials.remove(_interstitialController);
        }
    }

    public void s3eMoPubInterstitialAdControllerSetKeywords(int _interstitialController, String _keywords)
    {
        MoPubInterstitial interstitial = mInterstitials.get(_interstitialController);
        if (interstitial != null)
        {
            interstitial.setKeywords(_keywords);
        }
    }

    public void s3eMoPubInterstitialAdControllerLoadAd(int _interstitialController)
    {
        MoPubInterstitial interstitial = mInterstitials.get(_interstitialController);
        if (interstitial != null)
        {
            // The result is reported later through onInterstitialLoaded or onInterstitialFailed on
            // this listener, not through a return value.
            interstitial.load();
        }
    }

    public boolean s3eMoPubInterstitialAdControllerIsReady(int _interstitialController)
    {
        // Starts as false, so an unknown or destroyed handle reports not ready.
        boolean isReady = false;

        MoPubInterstitial interstitial = mInterstitials.get(_interstitialController);
        if (interstitial != null)
        {
            isReady = interstitial.isReady();
        }

        return isReady;
    }

    public void s3eMoPubInterstitialAdControllerShow(int _interstitialController)
    {
        MoPubInterstitial interstitial = mInterstitials.get(_interstitialController);
        if (interstitial != null)
        {
            interstitial.show();
        }
    }
};
