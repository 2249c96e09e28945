/*
 * Drives one run through every extension the engine calls, printing what each call returns and
 * letting the main looper run between groups so that posted work and log lines appear under the
 * right label. It first fakes a player's phone, then starts Main through Robolectric. It reaches
 * the package-private Google Play Games extension by reflection, then calls the notifications,
 * expansion file, interstitial ad and video ad extensions directly. Last, it takes Main down
 * through pause, stop and destroy. Nothing is asserted: the printed results and the log stream on
 * standard output are the whole outcome.
 */
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cytafen.pinball3d.toughnuts.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * The start: Android (Robolectric here) launches Main on a player's phone, then the engine's native
 * side creates each extension and calls it, as it does through JNI. Run with
 * mvn -q test -Dtest=StartMain; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain
{
    /**
     * Runs every task queued on the main looper, then prints a divider, so whatever the preceding
     * calls posted is printed above its label.
     */
    private static void runLooper(String step)
    {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("---- " + step);
    }

    /** Calls a public method of s3eGooglePlayServices, which is not visible outside its package. */
    private static Object call(Object extension, String name, Object... args) throws Exception
    {
        // getMethods lists only public methods, inherited ones included; the first method whose
        // name and argument count match is invoked, so overloads that differ only in parameter
        // types are not told apart.
        for (Method method : extension.getClass().getMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                // The method is public but its class is not, so invoking it from another package
                // needs setAccessible to lift the access check.
                method.setAccessible(true);
                return method.invoke(extension, args);
            }
        }
        // A name or argument count that matches nothing ends the whole run with this exception
        // rather than being skipped.
        throw new NoSuchMethodException(name);
    }

    @Test
    public void start() throws Exception
    {
        // Sends every Android log line to standard output, so the extensions' own logging appears
        // among the printed results.
        ShadowLog.stream = System.out;

        // A player's phone: Google Play services installed, one Google account, shared storage.
        PackageInfo playServices = new PackageInfo();
        // Registering the Play services package makes the platform see Play services as installed;
        // the Play services test shows sign-in reporting SERVICE_MISSING when this is left out.
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // With an account of the Google type present, the connection can succeed without a
        // resolution screen.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
        // Adds external storage, which getObbDir needs for the app's OBB folder used by the
        // expansion check.
        ShadowEnvironment.addExternalDir("sdcard");

        // setup takes Main through create, start, post-create, resume and visible, so the engine's
        // activity is in place before any extension is called.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        runLooper("Main started");

        // The extension's class is not visible from the default package, so its no-argument
        // constructor is looked up by name and opened with setAccessible.
        Constructor<?> gps = Class.forName("com.cytelor.marmalade.s3egoogleplayservices.s3eGooglePlayServices").getDeclaredConstructor();
        gps.setAccessible(true);
        Object playGames = gps.newInstance();
        // The boolean is boxed by the varargs call and unboxed again by Method.invoke.
        System.out.println("s3eGooglePlayServicesSignIn -> " + call(playGames, "s3eGooglePlayServicesSignIn", true));
        System.out.println("s3eGooglePlayServicesIsSignedIn -> " + call(playGames, "s3eGooglePlayServicesIsSignedIn"));
        call(playGames, "s3eGooglePlayServicesUnlockAchievement", "first_ball");
        call(playGames, "s3eGooglePlayServicesUnlockIncrementalAchievement", "hundred_ramps", 5);
        call(playGames, "s3eGooglePlayServicesShowAchievementsUI");
        call(playGames, "s3eGooglePlayServicesSubmitLeaderboardScore", "high_scores", 125000L);
        call(playGames, "s3eGooglePlayServicesShowLeaderboardUI", "high_scores");
        call(playGames, "s3eGooglePlayServicesShowAllLeaderBoardsUI");
        ShadowActivity.IntentForResult screen;
        // Each achievement or leaderboard screen started for a result is queued on the shadow
        // activity; the loop drains and prints them until none is left.
        while ((screen = shadowOf(controller.get()).getNextStartedActivityForResult()) != null)
        {
            System.out.println("screen started: " + screen.intent.getAction() + " " + screen.intent.getExtras());
        }
        call(playGames, "s3eGooglePlayServicesSignOut");
        runLooper("Google Play Games called");

        s3eAndroidNotifications notifications = new s3eAndroidNotifications();
        // Notification times are in seconds since the epoch, so current milliseconds are divided
        // by 1000 before an hour, 3600 seconds, is added.
        long inOneHour = System.currentTimeMillis() / 1000 + 3600;
        System.out.println("s3eAndroidNotificationsCreate -> " + notifications.s3eAndroidNotificationsCreate("daily_bonus", "Bonus", "Your bonus ball waits.", inOneHour, "{\"balls\":1}"));
        // An empty id is passed so that the refusal code, 1 in the notifications test, is printed.
        System.out.println("s3eAndroidNotificationsCreate -> " + notifications.s3eAndroidNotificationsCreate("", "", "No id.", inOneHour, null));
        System.out.println("s3eAndroidNotificationsErase -> " + notifications.s3eAndroidNotificationsErase("daily_bonus", true));
        runLooper("notifications called");

        s3eAPKExpansion expansion = new s3eAPKExpansion();
        // No OBB file was written, so no file of 1024 bytes can be found; the result shows in the
        // log once the looper runs.
        System.out.println("s3eAPKExpCheck -> " + expansion.s3eAPKExpCheck("publicKey", 1, 1024, true));
        runLooper("APK expansion called");

        s3eMoPub moPub = new s3eMoPub();
        // The returned handle identifies this ad unit's controller and is what every later
        // interstitial call takes.
        int interstitial = moPub.s3eMoPubCreateInterstitialAdController("pinball-interstitial", true);
        moPub.s3eMoPubInterstitialAdControllerSetKeywords(interstitial, "game:pinball");
        moPub.s3eMoPubInterstitialAdControllerLoadAd(interstitial);
        runLooper("MoPub load called");
        // Readiness is read only after the looper has run, since the load's result is delivered
        // through it.
        System.out.println("s3eMoPubInterstitialAdControllerIsReady -> " + moPub.s3eMoPubInterstitialAdControllerIsReady(interstitial));
        moPub.s3eMoPubInterstitialAdControllerShow(interstitial);
        moPub.s3eMoPubDestroyInterstitialAdController(interstitial);
        runLooper("MoPub show and destroy called");

        s3eVungle vungle = new s3eVungle();
        vungle.s3eVungleStart("pinball-app");
        // The looper runs between start and the remaining calls, so whatever start posts is
        // handled before them.
        runLooper("Vungle started");
        vungle.s3eVungleIsCachedAdAvailable();
        vungle.s3eVungleSetUserGender(1);
        vungle.s3eVungleSetUserAge(30);
        vungle.s3eVungleSetOrientation(1);
        vungle.s3eVungleSetSoundEnabled(false);
        vungle.s3eVungleSetIncentivized(true);
        vungle.s3eVungleSetIncentivizedUserId("player-1");
        vungle.s3eVungleSetIncentivizedMessageTexts("Leave?", "No reward if you leave now.", "Leave", "Keep watching");
        vungle.s3eVunglePlayAd();
        // Called directly, as the activity's lifecycle would call them.
        vungle.onPause();
        vungle.onResume();
        runLooper("Vungle called");

        // Main is taken down only after every extension has been called; the final looper run
        // prints what its teardown posts.
        controller.pause().stop().destroy();
        runLooper("Main destroyed");
    }
}
