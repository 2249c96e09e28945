// Stand-in for Google Play Games. Calls on a client that is not connected throw
// IllegalStateException. Unlocks, increments and scores are kept in memory for each client, and
// the achievements and leaderboard screen intents carry them, so a started screen shows what was
// sent.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.WeakHashMap;

public final class Games
{
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    private static final Map<GoogleApiClient, Bundle> sSent = new WeakHashMap<>();

    /** What the connected client has sent of one kind: "unlocked", "steps" or "scores". */
    private static Bundle sent(GoogleApiClient client, String kind)
    {
        if (!client.isConnected())
        {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Bundle all = sSent.computeIfAbsent(client, c -> new Bundle());
        if (!all.containsKey(kind))
        {
            all.putBundle(kind, new Bundle());
        }
        return all.getBundle(kind);
    }

    private static Intent screen(String action)
    {
        return new Intent(action).setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
    }

    public static PendingResult<Status> signOut(GoogleApiClient client)
    {
        return new PendingResult<>(client, new Status());
    }

    public static final class Achievements
    {
        public static void unlock(GoogleApiClient client, String id)
        {
            sent(client, "unlocked").putBoolean(id, true);
        }

        public static void increment(GoogleApiClient client, String id, int numSteps)
        {
            Bundle steps = sent(client, "steps");
            steps.putInt(id, steps.getInt(id) + numSteps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client)
        {
            return screen("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putExtra("unlocked", new Bundle(sent(client, "unlocked")))
                    .putExtra("steps", new Bundle(sent(client, "steps")));
        }
    }

    public static final class Leaderboards
    {
        /** Each leaderboard keeps the best (highest) score sent. */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            Bundle scores = sent(client, "scores");
            scores.putLong(leaderboardId, Math.max(score, scores.getLong(leaderboardId, Long.MIN_VALUE)));
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return screen("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("leaderboardId", leaderboardId)
                    .putExtra("scores", new Bundle(sent(client, "scores")));
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client)
        {
            return screen("com.google.android.gms.games.VIEW_LEADERBOARDS")
                    .putExtra("scores", new Bundle(sent(client, "scores")));
        }
    }
}
