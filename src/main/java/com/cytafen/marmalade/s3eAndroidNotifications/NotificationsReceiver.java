/*
 * Shows a status-bar notification whenever a broadcast with an "id" extra arrives, then removes
 * the pending broadcast that may have triggered it. The "id" string is the notification tag, and
 * its hashCode is the request code used to look up the scheduled broadcast. A missing or empty
 * title falls back to the app label, and tapping the notification opens the app's launch activity.
 */
package com.cytafen.marmalade.s3eAndroidNotifications;

import android.util.Log;

public class NotificationsReceiver extends android.content.BroadcastReceiver {

    private final String TAG = getClass().getName();

    /**
     * Resolves the label through its string resource id, not the literal label text.
     */
    public static String getApplicationName(android.content.Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        Log.v(TAG, "onReceive");

        String id = intent.getStringExtra("id");
        if (id != null) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            // Clears any notification already posted under this tag; all of them use the fixed
            // numeric id 0, so the tag alone tells them apart.
            notificationManager.cancel(id, 0);

            String title = intent.getStringExtra("title");
            if (title == null || title.isEmpty()) {
                title = getApplicationName(context);
            }
            int icon = context.getApplicationInfo().icon;
            String message = intent.getStringExtra("message");

            Log.d(TAG, String.format("onReceive: id: %s, title: %s, message: %s, icon: %d.",
                    id, title, message, icon));

            String packageName = context.getPackageName();

            // Request code 0 and no flags, so every notification shares one PendingIntent for the
            // package's launch intent.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(
                    context,
                    0,
                    context.getPackageManager().getLaunchIntentForPackage(packageName),
                    0);
            assert pendingIntent != null;

            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                    .setSmallIcon(icon)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setContentIntent(pendingIntent);
            Log.i(TAG, "onReceive: Notification ready, invoking.");
            notificationManager.notify(id, 0, builder.build());

            // Cleanup (if there was a scheduled notification that invoked us).
            pendingIntent = android.app.PendingIntent.getBroadcast(
                    context,
                    id.hashCode(),
                    intent,
                    android.app.PendingIntent.FLAG_NO_CREATE);

            // FLAG_NO_CREATE returns null rather than creating one when no PendingIntent matches
            // this request code and intent; the match ignores extras.
            if (pendingIntent == null) {
                Log.w(TAG, "onReceive: There's no pending notification on Alarm Manager.");
            } else {
                // Cancelling the matched PendingIntent drops the broadcast that invoked this
                // receiver.
                pendingIntent.cancel();
                Log.d(TAG, "onReceive: Canceled pending intent that invoked us.");
            }
        } else {
            Log.e(TAG, "onReceive: Empty notification id.");
        }
    }
}
