/*
 * Tests the Google Play Games extension against a Main started under Robolectric, with the phone's
 * state set per test: whether Play services is installed and whether a Google account exists.
 * Sign-in outcomes are read from the extension's log, where each report to the native callback
 * appears as a status ordinal and a message. Screens are read from the activities Main started for
 * a result. The extension exists before Main starts, so tests that never start Main cover the
 * paths with no activity, and the After method destroys Main whenever one was started.
 */
package com.cytelor.marmalade.s3egoogleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cytafen.pinball3d.toughnuts.Main;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class s3eGooglePlayServicesTest
{
	/**
	 * Created before Main starts, yet it works once Main is running, so it finds the activity when
	 * each call is made.
	 */
	private final s3eGooglePlayServices extension = new s3eGooglePlayServices();
	private ActivityController<Main> controller = null;

	@After
	public void destroyMain()
	{
		// Tests that never start Main leave controller null, so there is nothing to tear down.
		if (controller != null)
		{
			controller.pause().stop().destroy();
		}
	}

	private static void installPlayServices()
	{
		PackageInfo playServices = new PackageInfo();
		// Installing this package is what counts as Play services being present; tests that skip
		// it get SERVICE_MISSING.
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	private static void addGoogleAccount()
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
	}

	private Main startMain()
	{
		controller = Robolectric.buildActivity(Main.class).setup();
		return controller.get();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached the native sign-in callback, as "status message", in order. */
	private static List<String> signInReports()
	{
		List<String> reports = new ArrayList<>();
		String marker = "Google Play Services reported: ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("s3eGooglePlayServices"))
		{
			if (item.msg.contains(marker))
			{
				// Keeps only the text after the marker, so each entry reads as the status ordinal,
				// a space and the message.
				reports.add(item.msg.substring(item.msg.indexOf(marker) + marker.length()));
			}
		}
		return reports;
	}

	private static String report(SignInResult.Status status, String message)
	{
		// Expected reports use the enum's ordinal because the log writes the status as a number,
		// not a name.
		return status.ordinal() + " " + message;
	}

	@Test
	public void mainSignsInByItselfOnAPlayersPhone()
	{
		// Play services and an account both exist before Main starts, so Main signs in during its
		// own start without any SignIn call.
		installPlayServices();
		addGoogleAccount();
		startMain();

		assertTrue(extension.s3eGooglePlayServicesIsSignedIn());
	}

	@Test
	public void signOutThenSignInReachesTheNativeCallback()
	{
		installPlayServices();
		addGoogleAccount();
		startMain();

		extension.s3eGooglePlayServicesSignOut();
		idle();
		// Sign-out finishes on the looper; the GameHelper line onSignOutComplete shows it did
		// before IsSignedIn is read.
		assertTrue(ShadowLog.getLogsForTag("GameHelper").stream().anyMatch(item -> item.msg.equals("onSignOutComplete")));
		assertFalse(extension.s3eGooglePlayServicesIsSignedIn());

		// SignIn returns 0 here with Main running, against 1 when no Main exists; the connection
		// itself completes only after idle.
		assertEquals(0, extension.s3eGooglePlayServicesSignIn(true));
		idle();
		assertTrue(extension.s3eGooglePlayServicesIsSignedIn());
		// Exactly one report reaches the native callback: success with an empty message.
		assertEquals(List.of(report(SignInResult.Status.SUCCESS, "")), signInReports());
	}

	@Test
	public void callsWithoutTheActivityReturnOneOrAreDropped()
	{
		// Without Main, SignIn returns 1, and every other call must return without throwing.
		assertEquals(1, extension.s3eGooglePlayServicesSignIn(true));
		assertFalse(extension.s3eGooglePlayServicesIsSignedIn());
		extension.s3eGooglePlayServicesSignOut();
		extension.s3eGooglePlayServicesUnlockAchievement("first_ball");
		extension.s3eGooglePlayServicesUnlockIncrementalAchievement("hundred_ramps", 3);
		extension.s3eGooglePlayServicesShowAchievementsUI();
		extension.s3eGooglePlayServicesSubmitLeaderboardScore("high_scores", 125000L);
		extension.s3eGooglePlayServicesShowLeaderboardUI("high_scores");
		extension.s3eGooglePlayServicesShowAllLeaderBoardsUI();
	}

	@Test
	public void missingPlayServicesIsReportedAtOnceOrAfterItsErrorDialog()
	{
		startMain();

		// With Play services absent and false passed, the failure is reported at once and no
		// dialog appears.
		extension.s3eGooglePlayServicesSignIn(false);
		assertEquals(List.of(report(SignInResult.Status.SERVICE_MISSING, "SERVICE_MISSING")), signInReports());
		assertNull(ShadowDialog.getLatestDialog());

		// Clears the first report so that only what the second sign-in produces is compared.
		ShadowLog.reset();
		// Passing true shows an error dialog instead; the SERVICE_MISSING report waits until its
		// positive button is pressed and the looper runs.
		extension.s3eGooglePlayServicesSignIn(true);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(List.of(), signInReports());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(report(SignInResult.Status.SERVICE_MISSING, "SERVICE_MISSING")), signInReports());
	}

	@Test
	public void aFailedConnectionIsResolvedThroughTheActivityResult()
	{
		installPlayServices();
		Main main = startMain();
		// Play services is installed but no account exists, so Main's own start did not connect.
		assertFalse(extension.s3eGooglePlayServicesIsSignedIn());

		extension.s3eGooglePlayServicesSignIn(true);
		// The failed connection's resolution is started as an IntentSender request carrying
		// RC_RESOLVE_CONNECTION.
		ShadowActivity.IntentSenderRequest resolution = shadowOf(main).getLastIntentSenderRequest();
		assertEquals(PlayServicesHelper.RC_RESOLVE_CONNECTION, resolution.requestCode);

		// The player picks a Google account.
		addGoogleAccount();
		// The account is added before the result arrives, so the connection made after RESULT_OK
		// can succeed.
		main.onActivityResult(resolution.requestCode, Activity.RESULT_OK, new Intent());
		idle();

		assertTrue(extension.s3eGooglePlayServicesIsSignedIn());
		assertEquals(List.of(report(SignInResult.Status.SUCCESS, "")), signInReports());
	}

	@Test
	public void aResolutionThatCannotStartConnectsAndResolvesAgain()
	{
		installPlayServices();
		Main main = startMain();

		// Starting the resolution throws while the flag is on; clearing it before idle lets the
		// next connection attempt start its resolution, recorded with the same request code.
		shadowOf(main).setThrowIntentSenderException(true);
		extension.s3eGooglePlayServicesSignIn(true);
		shadowOf(main).setThrowIntentSenderException(false);
		idle();

		assertEquals(PlayServicesHelper.RC_RESOLVE_CONNECTION, shadowOf(main).getLastIntentSenderRequest().requestCode);
	}

	@Test
	public void aSignInAfterAFailureAndAConnectionConnectsAgain()
	{
		installPlayServices();
		Main main = startMain();
		addGoogleAccount();
		// Restarting Main with an account present connects during its start, with no SignIn call.
		controller.pause().stop().restart().resume();
		idle();
		assertTrue(extension.s3eGooglePlayServicesIsSignedIn());

		controller.pause().stop();
		// SignIn is called while Main is stopped; the connection is made when restart brings Main
		// back, and no resolution request is ever started.
		extension.s3eGooglePlayServicesSignIn(true);
		controller.restart();
		idle();

		assertNull(shadowOf(main).getLastIntentSenderRequest());
		assertTrue(extension.s3eGooglePlayServicesIsSignedIn());
	}

	@Test
	public void aResolutionThatIsGivenUpReportsWhy()
	{
		installPlayServices();
		Main main = startMain();
		// Each response code is paired by index with the status it should be reported as.
		int[] responses = { Activity.RESULT_CANCELED, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED };
		SignInResult.Status[] statuses = { SignInResult.Status.CANCELED, SignInResult.Status.GAMES_SIGN_IN_FAILED };

		for (int i = 0; i < responses.length; i++)
		{
			ShadowLog.reset();
			// Each round starts a fresh sign-in whose failed connection starts a resolution; its
			// request code is handed back with the response.
			extension.s3eGooglePlayServicesSignIn(true);
			idle();
			int requestCode = shadowOf(main).getLastIntentSenderRequest().requestCode;

			main.onActivityResult(requestCode, responses[i], null);
			idle();

			assertEquals(List.of(report(statuses[i], "")), signInReports());
			assertFalse(extension.s3eGooglePlayServicesIsSignedIn());
		}

		// Giving up turns auto sign-in off: the next start does not connect.
		addGoogleAccount();
		// An account now exists, so staying signed out after stop and start shows that giving up
		// turned automatic sign-in off.
		controller.stop().start();
		idle();
		assertFalse(extension.s3eGooglePlayServicesIsSignedIn());
	}

	@Test
	public void achievementsReachTheAchievementsScreen()
	{
		installPlayServices();
		addGoogleAccount();
		Main main = startMain();

		// Unlocks and increments made while connected are carried by the achievements screen's
		// intent, with the two increments 3 and 4 summed to 7 steps.
		extension.s3eGooglePlayServicesUnlockAchievement("first_ball");
		extension.s3eGooglePlayServicesUnlockIncrementalAchievement("hundred_ramps", 3);
		extension.s3eGooglePlayServicesUnlockIncrementalAchievement("hundred_ramps", 4);
		extension.s3eGooglePlayServicesShowAchievementsUI();

		ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
		assertEquals(11111, screen.requestCode);
		assertTrue(screen.intent.getBundleExtra("unlocked").getBoolean("first_ball"));
		assertEquals(7, screen.intent.getBundleExtra("steps").getInt("hundred_ramps"));
	}

	@Test
	public void aSubmittedScoreReachesTheLeaderboardScreens()
	{
		installPlayServices();
		addGoogleAccount();
		Main main = startMain();

		// The submitted score appears in the scores bundle of both the single leaderboard screen
		// and the all-leaderboards screen.
		extension.s3eGooglePlayServicesSubmitLeaderboardScore("high_scores", 125000L);
		extension.s3eGooglePlayServicesShowLeaderboardUI("high_scores");

		ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", screen.intent.getAction());
		assertEquals(22222, screen.requestCode);
		assertEquals("high_scores", screen.intent.getStringExtra("leaderboardId"));
		assertEquals(125000L, screen.intent.getBundleExtra("scores").getLong("high_scores"));

		extension.s3eGooglePlayServicesShowAllLeaderBoardsUI();

		screen = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", screen.intent.getAction());
		assertEquals(33333, screen.requestCode);
		assertEquals(125000L, screen.intent.getBundleExtra("scores").getLong("high_scores"));
	}

	@Test
	public void gamesCallsWhileNotConnectedAreDropped()
	{
		// Without Play services Main never connects, so each of the six calls below is expected to
		// be dropped.
		Main main = startMain();

		extension.s3eGooglePlayServicesUnlockAchievement("first_ball");
		extension.s3eGooglePlayServicesUnlockIncrementalAchievement("hundred_ramps", 3);
		extension.s3eGooglePlayServicesSubmitLeaderboardScore("high_scores", 125000L);
		extension.s3eGooglePlayServicesShowAchievementsUI();
		extension.s3eGooglePlayServicesShowLeaderboardUI("high_scores");
		extension.s3eGooglePlayServicesShowAllLeaderBoardsUI();

		assertNull(shadowOf(main).getNextStartedActivityForResult());
		int dropped = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameHelper"))
		{
			// Each dropped call logs one line about an IllegalStateException under GameHelper, so
			// the count must be six, one per call.
			dropped += item.msg.contains("IllegalStateException caught") ? 1 : 0;
		}
		assertEquals(6, dropped);
	}

	@Test
	public void signInResultMapsConnectionCodesAndPrintsTheOrdinal()
	{
		assertEquals(SignInResult.Status.NETWORK_ERROR, new SignInResult(ConnectionResult.NETWORK_ERROR).status);
		assertEquals(SignInResult.Status.DATE_INVALID, new SignInResult(ConnectionResult.DATE_INVALID).status);
		// A connection code with no status of its own, such as 9999, maps to INTERNAL_ERROR.
		assertEquals(SignInResult.Status.INTERNAL_ERROR, new SignInResult(9999).status);

		// toString prints the status ordinal, then the message in parentheses when there is one:
		// NETWORK_ERROR's ordinal 6 with timeout gives "6 (timeout)", and with no message just
		// "6".
		assertEquals("6 (timeout)", new SignInResult(ConnectionResult.NETWORK_ERROR, "timeout").toString());
		assertEquals("6", new SignInResult(SignInResult.Status.NETWORK_ERROR).toString());
	}
}
