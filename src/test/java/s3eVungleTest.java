/*
 * Drives the s3eVungle extension against the VunglePub stub under Robolectric and checks what gets
 * logged. Each test calls extension methods and then reads the log lines of one tag through
 * logged. The first test follows one cached ad from start, through a play, to a second play with
 * no ad left. The second test checks how gender and orientation numbers become stub values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class s3eVungleTest extends WithMainRunning
{
    private final s3eVungle extension = new s3eVungle();

    /** The log lines of one tag that contain a text, after the main looper has run. */
    private static List<String> logged(String tag, String text)
    {
        // The stub posts its listener calls to the main looper, so the looper must run first or
        // the expected lines would not be logged yet.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            if (item.msg.contains(text))
            {
                lines.add(item.msg);
            }
        }
        // Clearing the log means each call sees only the lines written since the last call;
        // without it, the play check would also see the CachedAdAvailable line.
        ShadowLog.reset();
        return lines;
    }

    @Test
    public void aStartedAdPlaysOnceAndItsEventsReachTheNativeCallbacks()
    {
        extension.s3eVungleStart("pinball-app");
        assertEquals(List.of("No native handlers installed for s3eVungleCallback_CachedAdAvailable yet."),
                logged("s3eVungle", "No native handlers"));
        assertTrue(extension.s3eVungleIsCachedAdAvailable());

        extension.s3eVunglePlayAd();
        assertEquals(List.of("No native handlers installed for s3eVungleCallback_AdStart yet.",
                "No native handlers installed for s3eVungleCallback_VideoView yet.",
                "No native handlers installed for s3eVungleCallback_AdEnd yet."),
                logged("s3eVungle", "No native handlers"));
        assertFalse(extension.s3eVungleIsCachedAdAvailable());

        // No ad is cached now, so the stub reports the ad as unavailable instead of starting it.
        extension.s3eVunglePlayAd();
        assertEquals(List.of("No native handlers installed for s3eVungleCallback_CachedAdUnavailable yet."),
                logged("s3eVungle", "No native handlers"));
    }

    @Test
    public void genderAndOrientationAreMappedWithTheirDefaults()
    {
        extension.s3eVungleStart("pinball-app");
        extension.s3eVungleSetUserGender(1);
        extension.s3eVungleSetUserGender(7);
        assertEquals(List.of("setGender: male", "setGender: female"), logged("VunglePub", "setGender"));

        extension.s3eVungleSetOrientation(1);
        // The stub logs the ad config's text, which starts with orientation=, on every play,
        // cached or not, so both plays are caught below in order.
        extension.s3eVunglePlayAd();
        extension.s3eVungleSetOrientation(5);
        extension.s3eVunglePlayAd();
        List<String> plays = logged("VunglePub", "playAd");
        assertTrue(plays.get(0).contains("orientation=matchVideo"));
        assertTrue(plays.get(1).contains("orientation=autoRotate"));
    }
}
