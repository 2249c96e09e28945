/*
 * Tests the interstitial ad extension through the log. With no native handlers installed, each
 * native callback is logged under the extension's tag, and each interstitial the ad library
 * creates logs a line under MoPubInterstitial. Handles are ints tied to ad units, and each test
 * runs with Main started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class s3eMoPubTest extends WithMainRunning
{
    private final s3eMoPub extension = new s3eMoPub();

    /** The native callbacks that were called, after the main looper has run. */
    private static List<String> callbacks()
    {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> callbacks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("s3eMoPub"))
        {
            // Strips the text around each callback's name, leaving names such as
            // CALLBACK_INTERSTITIAL_DID_LOAD_AD.
            callbacks.add(item.msg.replace("No native handlers installed for ", "").replace(" yet.", ""));
        }
        // Resetting the log means each call returns only the callbacks since the previous call; it
        // also clears the lines interstitialsMade counts.
        ShadowLog.reset();
        return callbacks;
    }

    private static int interstitialsMade()
    {
        int made = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MoPubInterstitial"))
        {
            // Counts creation lines logged since the last reset.
            made += item.msg.startsWith("new interstitial") ? 1 : 0;
        }
        return made;
    }

    @Test
    public void oneHandleAndOneInterstitialPerAdUnit()
    {
        int handle = extension.s3eMoPubCreateInterstitialAdController("unit-handles", true);

        // A second create for the same ad unit returns the same handle and makes no new
        // interstitial; another unit gets a new handle, so two are made in all.
        assertEquals(handle, extension.s3eMoPubCreateInterstitialAdController("unit-handles", true));
        assertNotEquals(handle, extension.s3eMoPubCreateInterstitialAdController("unit-other", false));
        assertEquals(2, interstitialsMade());
    }

    @Test
    public void anInterstitialLoadsShowsAndIsDismissed()
    {
        int handle = extension.s3eMoPubCreateInterstitialAdController("unit-show", true);
        extension.s3eMoPubInterstitialAdControllerSetKeywords(handle, "game:pinball");
        assertFalse(extension.s3eMoPubInterstitialAdControllerIsReady(handle));

        extension.s3eMoPubInterstitialAdControllerLoadAd(handle);
        // The load's callback and readiness show only after the looper runs, which callbacks does.
        assertEquals(List.of("CALLBACK_INTERSTITIAL_DID_LOAD_AD"), callbacks());
        assertTrue(extension.s3eMoPubInterstitialAdControllerIsReady(handle));

        extension.s3eMoPubInterstitialAdControllerShow(handle);
        assertEquals(List.of("CALLBACK_INTERSTITIAL_DID_APPEAR"), callbacks());
        // Showing uses up the loaded ad, so it is no longer ready.
        assertFalse(extension.s3eMoPubInterstitialAdControllerIsReady(handle));

        // Dismissing the dialog that shows the ad brings the disappear callback.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(List.of("CALLBACK_INTERSTITIAL_DID_DISAPPEAR"), callbacks());

        extension.s3eMoPubDestroyInterstitialAdController(handle);
    }

    @Test
    public void anEmptyAdUnitFailsToLoad()
    {
        // An empty ad unit still gets a handle; the failure comes only when loading.
        int handle = extension.s3eMoPubCreateInterstitialAdController("", true);
        extension.s3eMoPubInterstitialAdControllerLoadAd(handle);

        assertEquals(List.of("CALLBACK_INTERSTITIAL_DID_FAIL_TO_LOAD_AD"), callbacks());
        extension.s3eMoPubDestroyInterstitialAdController(handle);
    }

    @Test
    public void aDestroyedOrUnknownHandleDoesNothing()
    {
        int handle = extension.s3eMoPubCreateInterstitialAdController("unit-destroy", true);
        extension.s3eMoPubInterstitialAdControllerLoadAd(handle);
        extension.s3eMoPubDestroyInterstitialAdController(handle);

        // The destroyed handle and one never issued behave alike: no call throws, none reports
        // ready, and no callback is logged.
        for (int unknown : new int[] { handle, 12345 })
        {
            extension.s3eMoPubInterstitialAdControllerSetKeywords(unknown, "game:pinball");
            extension.s3eMoPubInterstitialAdControllerLoadAd(unknown);
            extension.s3eMoPubInterstitialAdControllerShow(unknown);
            assertFalse(extension.s3eMoPubInterstitialAdControllerIsReady(unknown));
        }
        // Only the interstitial made before destroy exists; calls on dead handles create none.
        assertEquals(1, interstitialsMade());
        assertEquals(List.of(), callbacks());
    }
}
