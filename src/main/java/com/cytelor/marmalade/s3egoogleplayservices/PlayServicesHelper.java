/*
 * Manages one GoogleApiClient for an Android activity, handling Play Games sign-in, sign-out,
 * achievements and leaderboards, and reporting sign-in outcomes to a Delegate as SignInResult
 * objects. The host must forward its lifecycle calls in order. onCreate builds the client from the
 * requested-client flags, onStart connects when auto sign-in is on and no resolution is pending,
 * and onStop and onDestroy disconnect. Failures arrive in onConnectionFailed, which either reports
 * at once or, after a user-initiated signIn, launches the library's resolution activity, whose
 * outcome comes back through onActivityResult. mConnectionResult, mResolvingError and mAutoSignIn
 * are the state these paths share, and onSaveInstanceState carries the resolving flag across
 * activity recreation.
 */
package com.cytelor.marmalade.s3egoogleplayservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;

/**
 * The instance passes itself to the client builder as both callback listeners, so the connect,
 * suspend and fail callbacks below all run on this object and share its fields.
 */
public class PlayServicesHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    //region Public Definitions
    //-------------------------------------------------------------
    //
    // Definitions
    //
    //-------------------------------------------------------------
    public static final int CLIENT_NONE = 0;
    /**
     * Bit flags that are OR-ed into the constructor's requestedClients argument; CLIENT_ALL is 1 | 2 | 4 = 7.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_APPSTATE = 4;
    public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;
    //endregion

    //region Private Definitions
    //-------------------------------------------------------------
    //
    // Definitions
    //
    //-------------------------------------------------------------
    static final int RC_UNUSED = 9001;
    /**
     * onActivityResult recognises only RC_RESOLVE_CONNECTION. The two dialog codes go to
     * GooglePlayServicesUtil.getErrorDialog, and results that come back with them are not handled
     * here.
     */
    static final int RC_RESOLVE_CONNECTION = 9002;
    static final int RC_GOOGLE_PLAY_NOT_AVAILABLE = 9003;
    static final int RC_CONNECTION_ERROR = 9004;
    /**
     * onSaveInstanceState stores mResolvingError under this key and onCreate reads it back, so a
     * recreated activity does not connect again while the resolution activity is still open.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    //endregion

    //region Private Members
    //-------------------------------------------------------------
    //
    // Members
    //
    //-------------------------------------------------------------
    // constructor args
    Activity mActivity = null;      // Activity, for showing dialogs
    /**
     * Holds the same object as mActivity. onDestroy nulls it, and signIn treats null here as
     * "already destroyed".
     */
    Context mContext = null;        // context (for creating connection)
    Delegate mDelegate = null;      // Delegate

    // configuration
    GoogleApiClient mClient = null; // Google API client object we're managing
    int mRequestedClients = CLIENT_NONE;    // what clients we will be signing in
    /**
     * Read by onStart to decide whether to connect. signOut, giveUp and the give-up branches of
     * onActivityResult clear it, and signIn sets it again.
     */
    boolean mAutoSignIn = true;             // should sign in right away?
    boolean mShowSignInErrorDialog = false; // should we show dialogs on errors?
    /**
     * This class sets it only in signIn and reads it only in onConnectionFailed. After any signIn
     * call, later failures, including those from automatic onStart connects, are sent to
     * resolution instead of being reported directly.
     */
    boolean mUserInitiatedSignIn = false;   // was sign-in initiated by user?

    // operating state
    ConnectionResult mConnectionResult = null;
    /**
     * True from the moment startResolutionForResult is launched until onActivityResult receives
     * RC_RESOLVE_CONNECTION. While it is set, onStart skips connecting and onConnectionFailed
     * ignores failures. The mConnectionResult field above holds the last failure still waiting to
     * be resolved.
     */
    boolean mResolvingError = false;

    // debug features
    boolean mDebugLog = false;
    /**
     * Used when enableDebugLog is never called. The Log.e call in startConnection also uses this
     * tag, even when debug logging is off.
     */
    String mDebugTag = "GameHelper";
    //endregion

    //region Public Methods
    //-------------------------------------------------------------
    //
    // Public Methods
    //
    //-------------------------------------------------------------

    public PlayServicesHelper(Activity hostActivity, Delegate delegate, int requestedClients)
    {
        // Only stores references. No GoogleApiClient exists until onCreate builds one, so sign-in
        // and Games calls made before that find mClient null.
        mActivity = hostActivity;
        mContext = mActivity;
        mDelegate = delegate;
        mRequestedClients = requestedClients;
    }

    public void enableDebugLog(boolean enabled, String tag)
    {
        // Logged before the flag and tag change, so this line appears only if logging was already
        // enabled, and then under the old tag.
        debugLog("enableDebugLog");
        mDebugLog = enabled;
        mDebugTag = tag;
    }

    public boolean isSignedIn()
    {
        boolean signedIn = false;

        // A client that is still connecting counts as not signed in.
        if (mClient != null && mClient.isConnected())
        {
            signedIn = true;
        }

        debugLog("isSignedIn: " + signedIn);
        return signedIn;
    }

    /**
     * With no client, startConnection also does nothing, because it needs mClient too. A client
     * that exists but is neither connected nor connecting is left untouched.
     */
    public void reconnectClient()
    {
        debugLog("reconnectClient");

        if (mClient == null)
        {
            startConnection();
        }
        else if (mClient.isConnected() || mClient.isConnecting())
        {
            mClient.reconnect();
        }
    }

    /**
     * Returns true when the sign-in succeeded, was started, or will be reported from an error
     * dialog's listeners. Returns false only when the context is gone or Play services is
     * unavailable and no dialog could be shown. In every case the outcome also reaches the
     * Delegate.
     */
    public boolean signIn(final boolean showErrorDialog)
    {
        debugLog("signIn: showErrorDialog: " + showErrorDialog);

        // This early return happens before mAutoSignIn is set, so an already-connected client
        // keeps whatever auto sign-in state it had, and SUCCESS is reported synchronously.
        if (isSignedIn())
        {
            debugLog("signIn: Already signed in...");

            if (mDelegate != null)
            {
                mDelegate.onSignIn(new SignInResult(SignInResult.Status.SUCCESS));
            }

            return true;
        }

        // re-enable auto sign in (even if previously disabled, let's sign in again)
        mAutoSignIn = true;

        // the context is only null after calling onDestroy()
        if (mContext == null)
        {
            debugLog("signIn: mContext was NULL - expect a crash");

            if (mDelegate != null)
            {
                mDelegate.onSignIn(new SignInResult(SignInResult.Status.DEVELOPER_ERROR));
            }

            return false;
        }

        // save the error dialog preference
        mShowSignInErrorDialog = showErrorDialog;

        // Checks that Play services itself is usable on the device before any connect is
        // attempted. Any code other than SUCCESS is mapped by SignInResult into a Status.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        debugLog("signIn: isGooglePlayServicesAvailable returned " + result);

        if (result != ConnectionResult.SUCCESS)
        {
            // A dialog is offered only when the caller asked for one and the library says the user
            // can fix the error. Otherwise control falls through to the immediate report below.
            if (showErrorDialog && GooglePlayServicesUtil.isUserRecoverableError(result))
            {
                // can fix by putting up an error dialog
                Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(result, mActivity,
                        RC_GOOGLE_PLAY_NOT_AVAILABLE, new DialogInterface.OnCancelListener()
                        {
                            // Android's Dialog.cancel also dismisses, so both listeners can run
                            // for a single cancel: only the first one, which finds
                            // mShowSignInErrorDialog still set, reports.
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                debugLog("ErrorDialog.onCancel: Error dialog canceled.");

                                boolean report = mShowSignInErrorDialog;
                                mShowSignInErrorDialog = false;

                                if (report && mDelegate != null)
                                {
                                    mDelegate.onSignIn(new SignInResult(result, GooglePlayServicesUtil.getErrorString(result)));
                                }
                            }
                        });

                // getErrorDialog may return null. In that case the code falls through to report
                // the error directly and return false.
                if (errDialog != null)
                {
                    debugLog("signIn: Google Play services not available. Showing error dialog.");
                    errDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            debugLog("ErrorDialog.onDismiss: Error dialog dismissed.");

                            boolean report = mShowSignInErrorDialog;
                            mShowSignInErrorDialog = false;

                            if (report && mDelegate != null)
                            {
                                mDelegate.onSignIn(new SignInResult(result, GooglePlayServicesUtil.getErrorString(result)));
                            }
                        }
                    });
                    errDialog.show();

                    // the result is reported from the dialog listeners
                    return true;
                }
            }

            // Also reached for recoverable errors when no dialog was requested or none could be
            // built, despite what the message says.
            debugLog("signIn: Google Play services not available. Not showing error dialog, " +
                    "error is not recoverable.");

            if (mDelegate != null)
            {
                mDelegate.onSignIn(new SignInResult(result, GooglePlayServicesUtil.getErrorString(result)));
            }

            return false;
        }

        // Makes onConnectionFailed try resolution rather than fail at once for this attempt and,
        // since nothing here clears it, for later ones.
        mUserInitiatedSignIn = true;

        // A failure stored by an earlier automatic connect is resolved directly, launching its
        // resolution activity, instead of being retried with a plain connect that would fail the
        // same way.
        if (mConnectionResult != null)
        {
            debugLog("signIn: continuing pending sign-in flow.");
            resolveConnectionResult();
        }
        else
        {
            debugLog("signIn: starting new sign-in flow.");
            // Does nothing when onCreate has not built the client, and in that case no Delegate
            // report follows.
            startConnection();
        }

        return true;
    }

    public void signOut()
    {
        debugLog("signOut");

        // Dropping the stored failure makes a later signIn start a fresh connect rather than
        // resolving an outdated result.
        mConnectionResult = null;

        // re-disable auto sign in (you need an explicit signIn() to undo 'signOut()')
        mAutoSignIn = false;

        // sign out of Play Games
        if (mClient != null && (mClient.isConnected() || mClient.isConnecting()))
        {
            // The Plus account is cleared only when the Plus API was added to the client in
            // onCreate.
            if ((mRequestedClients & CLIENT_PLUS) != 0)
            {
                Plus.AccountApi.clearDefaultAccount(mClient);
            }

            // disconnect once sign-out has completed
            Games.signOut(mClient).setResultCallback(new ResultCallback<Status>()
            {
                @Override
                public void onResult(Status status)
                {
                    debugLog("onSignOutComplete");
                    // Disconnecting waits for this callback so the Games sign-out request can
                    // complete on a live connection. Sign-out produces no Delegate report on
                    // either branch.
                    killConnection();
                }
            });
        }
        else
        {
            // A client that is not connected or connecting just goes through killConnection, which
            // leaves such a client alone.
            killConnection();
        }
    }

    public void unlockAchievement(String id)
    {
        debugLog("unlockAchievement: id: " + id);

        // This is the shared pattern for every Games call below. The Games flag is checked, and
        // the IllegalStateException from an unconnected client is caught. Failures are only logged
        // and never reported to the Delegate.
        if ((mRequestedClients & (CLIENT_GAMES)) != 0)
        {
            try
            {
                Games.Achievements.unlock( mClient, id );
            }
            catch ( IllegalStateException e )
            {
                debugLog("unlockAchievement: IllegalStateException caught, client is not connected probably.");
            }
        }
        else
        {
            debugLog("unlockAchievement: Games client disabled, cannot unlock achievement.");
        }
    }

    public void unlockIncrementalAchievement(String id, int increment)
    {
        debugLog("unlockIncrementalAchievement: id: " + id + ", increment: " + increment);

        if ((mRequestedClients & (CLIENT_GAMES)) != 0)
        {
            try
            {
                // Adds increment steps to an incremental achievement. The request goes out without
                // waiting for a result, like unlock.
                Games.Achievements.increment(mClient, id, increment );
            }
            catch ( IllegalStateException e )
            {
                debugLog("unlockIncrementalAchievement: IllegalStateException caught, client is not connected probably.");
            }
        }
        else
        {
            debugLog("unlockIncrementalAchievement: Games client disabled, cannot increment achievement.");
        }
    }

    /**
     * The UI result is delivered to activity a with the caller's requestCode. Passing
     * RC_RESOLVE_CONNECTION (9002) here would make this helper's onActivityResult treat that
     * result as a sign-in resolution.
     */
    public void showAchievementsUI(Activity a, int requestCode)
    {
        debugLog("showAchievementsUI");

        if ((mRequestedClients & (CLIENT_GAMES)) != 0)
        {
            try
            {
                Intent intent = Games.Achievements.getAchievementsIntent( mClient );
                // A null intent is skipped silently. ActivityNotFoundException is caught
                // separately, so a missing UI activity does not escape to the caller.
                if (intent != null)
                {
                    try
                    {
                        a.startActivityForResult( intent, requestCode );
                    }
                    catch (ActivityNotFoundException e)
                    {
                        debugLog("showAchievementsUI: achievements UI activity not found.");
                    }
                }
            }
            catch ( IllegalStateException e )
            {
                debugLog("showAchievementsUI: IllegalStateException caught, client is not connected probably.");
            }
        }
        else
        {
            debugLog("showAchievementsUI: Games client disabled, cannot show achievements UI.");
        }
    }

    public void submitLeaderboardScore(String leaderboardID, long score)
    {
        debugLog("submitLeaderboardScore: leaderboardID: " + leaderboardID + ", score: " + score);

        if ((mRequestedClients & (CLIENT_GAMES)) != 0)
        {
            try
            {
                // The score is sent without a completion callback, so a rejected score is not
                // reported back.
                Games.Leaderboards.submitScore(mClient, leaderboardID, score);
            }
            catch ( IllegalStateException e )
            {
                debugLog("submitLeaderboardScore: IllegalStateException caught, client is not connected probably.");
            }
        }
        else
        {
            debugLog("submitLeaderboardScore: Games client disabled, cannot submit score.");
        }
    }

    public void showLeaderboardUI(Activity a, int requestCode, String leaderboardID)
    {
        debugLog("showLeaderboardUI: leaderboardID: " + leaderboardID);

        if ((mRequestedClients & (CLIENT_GAMES)) != 0)
        {
            try
            {
                // Opens the single leaderboard named by leaderboardID, using the same request-code
                // rule as showAchievementsUI.
                Intent intent = Games.Leaderboards.getLeaderboardIntent(mClient, leaderboardID);

                if (intent != null)
                {
                    try
                    {
                        a.startActivityForResult(intent, requestCode);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        debugLog("showLeaderboardUI: leaderboardUI activity not found.");
                    }
                }
            }
            catch ( IllegalStateException e )
            {
                debugLog("showLeaderboardUI: IllegalStateException caught, client is not connected probably.");
            }
        }
        else
        {
            debugLog("showLeaderboardUI: Games client disabled, cannot show leaderboards UI.");
        }
    }

    public void showAllLeaderBoardsUI(Activity a, int requestCode)
    {
        debugLog("showAllLeaderBoardsUI");

        if ((mRequestedClients & (CLIENT_GAMES)) != 0)
        {
            try
            {
                // Opens the list of all the game's leaderboards. Its result comes back the same
                // way as for the single-leaderboard view.
                Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mClient);

                if (intent != null)
                {
                    try
                    {
                        a.startActivityForResult(intent, requestCode);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        debugLog("showAllLeaderBoardsUI: leaderboardUI activity not found.");
                    }
                }
            }
            catch ( IllegalStateException e )
            {
                debugLog("showAllLeaderBoardsUI: IllegalStateException caught, client is not connected probably.");
            }
        }
        else
        {
            debugLog("showAllLeaderBoardsUI: Games client disabled, cannot show leaderboards UI.");
        }
    }

    /*
        Methods to be invoked via Lifecycle Events.
    */

    public void onCreate(Bundle extras)
    {
        debugLog("onCreate");
        // extras is null on a first launch, so the resolving flag starts false. A restored Bundle
        // restores the value saved by onSaveInstanceState.
        boolean resolving = false;

        if (extras != null)
        {
            resolving = extras.getBoolean(STATE_RESOLVING_ERROR, false);
        }

        mResolvingError = resolving;

        // The client is built only once. A later onCreate with a client already present keeps its
        // APIs and scopes, so changing mRequestedClients afterwards has no effect until onDestroy
        // clears mClient.
        if (mClient == null)
        {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext, this, this);

            // Each flag adds its API together with its scope. For example, requestedClients 5
            // (GAMES | APPSTATE) adds Games and AppStateManager but not Plus, and CLIENT_NONE
            // builds a client with no APIs.
            if ((mRequestedClients & CLIENT_GAMES) != 0)
            {
                builder.addApi(Games.API);
                builder.addScope(Games.SCOPE_GAMES);
            }

            if ((mRequestedClients & CLIENT_PLUS) != 0)
            {
                builder.addApi(Plus.API);
                builder.addScope(Plus.SCOPE_PLUS_LOGIN);
            }

            if ((mRequestedClients & CLIENT_APPSTATE) != 0)
            {
                builder.addApi(AppStateManager.API);
                builder.addScope(AppStateManager.SCOPE_APP_STATE);
            }

            mClient = builder.build();
        }
    }

    public void onStart()
    {
        debugLog("onStart");

        // A pending resolution takes precedence over auto sign-in, because connecting now would
        // raise a failure that onConnectionFailed would only ignore.
        if (mResolvingError)
        {
            // Can't connect as we are waiting for an activity result
            debugLog("onStart: won't connect because we're expecting activity result.");
        }
        else if (!mAutoSignIn)
        {
            // auto sign in disabled, so don't connect
            debugLog("onStart: not signing in because user specifically signed out.");
        }
        else
        {
            // auto sign in enabled, so attempt to connect to client(s)
            debugLog("onStart: connecting clients.");
            startConnection();
        }
    }

    public void onStop()
    {
        // Disconnects on every stop. The next onStart reconnects only if mAutoSignIn is still set.
        debugLog("onStop");
        // disconnect connected clients
        killConnection();
    }

    public void onDestroy()
    {
        debugLog("onDestroy");

        // disconnect connected clients here too.
        killConnection();

        // Clearing mClient lets the next onCreate build a fresh client. Clearing mContext makes
        // signIn report DEVELOPER_ERROR until the helper is recreated.
        mClient = null;
        mActivity = null;
        mContext = null;
    }

    public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        // Returns true only for RC_RESOLVE_CONNECTION, so the host can pass every other code on to
        // its own handling.
        boolean handled = false;

        if (requestCode == RC_RESOLVE_CONNECTION)
        {
            // Cleared first, so the startConnection and onConnectionFailed calls triggered below
            // are no longer blocked by the resolving flag.
            mResolvingError = false;
            handled = true;

            debugLog("onActivityResult: requestCode: " + requestCode + ", responseCode: "
                    + responseCode);

            switch (responseCode)
            {
                // The resolved problem is retried with a plain connect. onConnected then clears
                // mConnectionResult, or onConnectionFailed replaces it with the new failure.
                case Activity.RESULT_OK:
                    debugLog("onActivityResult: responseCode == RESULT_OK. So connecting.");
                    startConnection();
                    break;
                // The give-up branches below all follow this order: drop the stored failure, turn
                // off auto sign-in so onStart does not retry, then report a branch-specific
                // Status.
                case Activity.RESULT_CANCELED:
                    debugLog("onActivityResult: responseCode == RESULT_CANCELED. Giving up.");

                    // Give up resolving; clear connectionResult to prevent startResolution
                    mConnectionResult = null;

                    // And give-up sign in process.
                    mAutoSignIn = false;

                    if (mDelegate != null)
                    {
                        mDelegate.onSignIn(new SignInResult(SignInResult.Status.CANCELED));
                    }

                    break;
                // The Games result codes map to their own Status values: SIGN_IN_FAILED to
                // GAMES_SIGN_IN_FAILED, APP_MISCONFIGURED to GAMES_APP_MISCONFIGURED,
                // LICENSE_FAILED to LICENSE_CHECK_FAILED, and NETWORK_FAILURE to NETWORK_ERROR.
                case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                    debugLog("onActivityResult: " +
                            "responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED. Giving up.");

                    // Give up resolving; clear connectionResult to prevent startResolution
                    mConnectionResult = null;

                    // And give-up sign in process.
                    mAutoSignIn = false;

                    if (mDelegate != null)
                    {
                        mDelegate.onSignIn(new SignInResult(SignInResult.Status.GAMES_SIGN_IN_FAILED));
                    }

                    break;
                case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                    debugLog("onActivityResult: " +
                            "responseCode == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED. Giving up.");

                    // Give up resolving; clear connectionResult to prevent startResolution
                    mConnectionResult = null;

                    // And give-up sign in process.
                    mAutoSignIn = false;

                    if (mDelegate != null)
                    {
                        mDelegate.onSignIn(new SignInResult(SignInResult.Status.GAMES_APP_MISCONFIGURED));
                    }

                    break;
                case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                    debugLog("onActivityResult: " +
                            "responseCode == GamesActivityResultCodes.RESULT_LICENSE_FAILED. Giving up.");

                    // Give up resolving; clear connectionResult to prevent startResolution
                    mConnectionResult = null;

                    // And give-up sign in process.
                    mAutoSignIn = false;

                    if (mDelegate != null)
                    {
                        mDelegate.onSignIn(new SignInResult(SignInResult.Status.LICENSE_CHECK_FAILED));
                    }

                    break;
                case GamesActivityResultCodes.RESULT_NETWORK_FAILURE:
                    debugLog("onActivityResult: " +
                            "responseCode == GamesActivityResultCodes.RESULT_NETWORK_FAILURE. Giving up.");

                    // Give up resolving; clear connectionResult to prevent startResolution
                    mConnectionResult = null;

                    // And give-up sign in process.
                    mAutoSignIn = false;

                    if (mDelegate != null)
                    {
                        mDelegate.onSignIn(new SignInResult(SignInResult.Status.NETWORK_ERROR));
                    }

                    break;
                case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
                    debugLog("onActivityResult: " +
                            "responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED. Reconnecting.");

                    // Give up resolving; clear connectionResult to prevent startResolution
                    mConnectionResult = null;

                    // Auto sign-in is left on here, and no Delegate report is made directly. Any
                    // outcome arrives through the connection callbacks, if reconnectClient acts at
                    // all.
                    reconnectClient();

                    break;
                default:
                    mConnectionResult = null;

                    // And give-up sign in process.
                    mAutoSignIn = false;

                    // mConnectionResult was nulled just above, so giveUp takes its null branch and
                    // reports INTERNAL_ERROR without a dialog for any unlisted response code.
                    giveUp();

                    break;
            }
        }

        return handled;
    }

    public void onSaveInstanceState(Bundle outState)
    {
        debugLog("onSaveInstanceState");
        // Only the resolving flag survives recreation. The stored ConnectionResult and the sign-in
        // flags do not.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    //endregion

    //region GooglePlayServices Interface
    //-------------------------------------------------------------
    //
    // GooglePlayServices Interface
    //
    //-------------------------------------------------------------

    @Override
    public void onConnected(Bundle b)
    {
        debugLog("onConnected: connected!");
        // Clearing the failure means a later signIn starts a new connect instead of resolving an
        // outdated result.
        mConnectionResult = null;

        if (mDelegate != null)
        {
            mDelegate.onSignIn(new SignInResult(SignInResult.Status.SUCCESS));
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        debugLog("onConnectionSuspended: result: " + cause);

        if (mDelegate != null)
        {
            // Only the two listed causes are reported. Any other cause is only logged.
            switch (cause)
            {
                case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST:
                    mDelegate.onSignIn(new SignInResult(SignInResult.Status.SUSPENDED_NETWORK_LOST));
                    break;
                case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED:
                    mDelegate.onSignIn(new SignInResult(SignInResult.Status.SUSPENDED_SERVICE_DISCONNECTED));
                    break;
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // While a resolution activity is open, a failure from some other connect attempt is
        // dropped, so a second resolution is never launched and the pending result is not
        // overwritten.
        if (mResolvingError)
        {
            // Already attempting to resolve an error
            debugLog("onConnectionFailed: expecting activity result, ignoring...");
        }
        else
        {
            // Stored on both branches, so that after an automatic failure a later signIn can
            // resolve this result directly.
            mConnectionResult = connectionResult;
            debugLog("onConnectionFailed: result: " + connectionResult.getErrorCode());

            if (mUserInitiatedSignIn)
            {
                debugLog("onConnectionFailed: since user initiated sign-in, trying to resolve problem.");
                resolveConnectionResult();
            }
            else
            {
                debugLog("onConnectionFailed: since user didn't initiate sign-in, failing now.");

                if (mDelegate != null)
                {
                    // The Status comes from the error code mapping, and the message is the
                    // ConnectionResult's own toString text.
                    mDelegate.onSignIn(new SignInResult(connectionResult.getErrorCode(), connectionResult.toString()));
                }
            }
        }
    }
    //endregion

    //region Private Methods
    //-------------------------------------------------------------
    //
    // Private Methods
    //
    //-------------------------------------------------------------

    void debugLog(String message)
    {
        // Only the debug messages are gated. startConnection's Log.e is written regardless of this
        // flag.
        if (mDebugLog)
        {
            Log.d(mDebugTag, message);
        }
    }

    void startConnection()
    {
        debugLog("startConnection");

        // With no client nothing happens. An already-connected client reports SUCCESS at once. A
        // connecting client is left to deliver its result through onConnected or
        // onConnectionFailed.
        if (mClient != null)
        {
            if (mClient.isConnected())
            {
                debugLog("Api client already connected. Sign-in successful.");

                if (mDelegate != null)
                {
                    mDelegate.onSignIn(new SignInResult(SignInResult.Status.SUCCESS));
                }
            }
            else if (!mClient.isConnecting())
            {
                try
                {
                    debugLog("Connecting GoogleApiClient...");
                    mClient.connect();
                }
                catch (Exception e)
                {
                    Log.e(mDebugTag, "*** EXCEPTION while attempting to connect. Details follow.");
                    e.printStackTrace();
                    // giveUp reports INTERNAL_ERROR if no failure is stored, or otherwise the
                    // stored failure, possibly through a dialog.
                    giveUp();
                }
            }
        }
    }

    void resolveConnectionResult()
    {
        // Expects mConnectionResult to be non-null. Both callers, signIn and onConnectionFailed,
        // ensure this before calling.
        debugLog("resolveConnectionResult: trying to resolve result: " + mConnectionResult);

        if (mConnectionResult.hasResolution())
        {
            debugLog("result has resolution. Starting it.");
            try
            {
                // Set before launching, so an onStart that runs while the resolution activity is
                // in front does not connect. It is reset below if the launch fails.
                mResolvingError = true;
                mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE_CONNECTION);
            }
            catch (IntentSender.SendIntentException e)
            {
                // The PendingIntent is invalid: try connecting again.
                debugLog("resolveConnectionResult: Got SendIntentException, trying to connect again.");
                mResolvingError = false;
                startConnection();
            }
        }
        else
        {
            debugLog("resolveConnectionResult: result has no resolution. Giving up.");
            // A failure with no resolution cannot be fixed by the user here, so the attempt ends
            // through the dialog or report path in giveUp.
            giveUp();
        }
    }

    void giveUp()
    {
        debugLog("giveUp: giving up on connection. " + ((mConnectionResult == null) ?
                "(no connection result)" :
                ("Status code: " + mConnectionResult.getErrorCode())));

        // Turn off resolution.
        mAutoSignIn = false;

        if (mDelegate != null)
        {
            // There are three outcomes: an error dialog whose listeners report later, a direct
            // report of the stored failure, or INTERNAL_ERROR when nothing is stored.
            if (mConnectionResult != null)
            {
                // The dialog preference is the value passed to the most recent signIn. Its
                // listeners clear it, so at most one such dialog reports.
                if (mShowSignInErrorDialog)
                {
                    Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(mConnectionResult.getErrorCode(),
                            mActivity, RC_CONNECTION_ERROR, new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    debugLog("ErrorDialog.onCancel: Error dialog canceled.");

                                    mShowSignInErrorDialog = false;

                                    // Reading and then nulling mConnectionResult means that when
                                    // cancel is followed by dismiss, only the first listener
                                    // reports.
                                    if (mDelegate != null && mConnectionResult != null)
                                    {
                                        int errorCode = mConnectionResult.getErrorCode();
                                        mConnectionResult = null;
                                        mDelegate.onSignIn(new SignInResult(errorCode, GooglePlayServicesUtil.getErrorString(errorCode)));
                                    }
                                }
                            });

                    if (errDialog != null)
                    {
                        debugLog("giveUp: Google Play services connection failed. Showing error dialog.");

                        errDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                debugLog("ErrorDialog.onDismiss: Error dialog dismissed.");

                                mShowSignInErrorDialog = false;

                                if (mDelegate != null && mConnectionResult != null)
                                {
                                    int errorCode = mConnectionResult.getErrorCode();
                                    mConnectionResult = null;
                                    mDelegate.onSignIn(new SignInResult(errorCode, GooglePlayServicesUtil.getErrorString(errorCode)));
                                }
                            }
                        });

                        errDialog.show();
                        // mConnectionResult is deliberately kept, because the dialog listeners
                        // read it to build their report.
                        return;
                    }
                }

                // The result is built before the field is cleared, because the constructor
                // arguments read mConnectionResult.
                final SignInResult result = new SignInResult(mConnectionResult.getErrorCode(), mConnectionResult.toString());
                mConnectionResult = null;
                mDelegate.onSignIn(result);
            }
            else
            {
                mDelegate.onSignIn(new SignInResult(SignInResult.Status.INTERNAL_ERROR));
            }
        }
    }

    void killConnection()
    {
        debugLog("killConnection");

        if (mClient != null && (mClient.isConnected() || mClient.isConnecting()))
        {
            // Disconnects only an active or pending connection. A null or idle client is left as
            // is, so repeated calls from onStop, onDestroy and signOut do nothing harmful.
            mClient.disconnect();
        }
    }
    //endregion

    //region Nested Classes
    //-------------------------------------------------------------
    //
    // Nested Classes
    //
    //-------------------------------------------------------------
    public interface Delegate
    {
        /**
         * The single reporting channel for success, failure, cancellation and suspension. The
         * callback can run synchronously inside signIn or later from client callbacks and dialog
         * listeners.
         */
        void onSignIn(SignInResult signInResult);
    }
    //endregion
}
