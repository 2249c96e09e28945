import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cytelor.marmalade.LoaderActivity;
import com.cytafen.marmalade.s3eAndroidNotifications.NotificationsReceiver;

import java.util.Date;

/**
 * The s3eAndroidNotifications extension allows you to schedule and erase notifications
 * on the host Android device.
 */
class s3eAndroidNotifications
{
    private final String TAG = this.getClass().getName();

    public int s3eAndroidNotificationsCreate(String _id, String _title, String _message, long _timeSeconds, String _eventData)
    {
        // Converts seconds since the epoch to milliseconds. For example, 1,700,000,000 s becomes
        // 1,700,000,000,000 ms, the same value the alarm uses below.
        Date notification_time = new Date(_timeSeconds * 1000);
        Log.v(TAG, String.format("s3eAndroidNotificationsCreate: id: %s (%d), title: %s, message: %s, date: %d (%s), eventData: %s",
            _id, (_id != null ? _id.hashCode() : 0), _title, _message, _timeSeconds, notification_time, _eventData));


        // Requesting null or empty notification ID or message should result in an error.
        if (_id == null || _id.isEmpty() || _message == null || _message.isEmpty())
        {
            Log.e(TAG, "s3eAndroidNotificationsCreate: ID or message is empty.");
            // Returns 1 for a rejected request and 0 once the alarm is submitted.
            return 1;
        }


        final Context activity = LoaderActivity.m_Activity;
        assert ( activity != null );

        final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assert ( alarmManager != null );

        // Create pending intent and wrap our intent (NotificationsReceiver is a broadcast receiver).
        Intent notificationIntent = new Intent(activity, NotificationsReceiver.class);

        // Setup the notification's ID (which is used as the key).
        notificationIntent.putExtra("id", _id);

        // Add an optional title field in case the notification does not include one.
        if (_title != null && !_title.isEmpty())
        {
            notificationIntent.putExtra("title", _title);
        }

        // Setup the notification's message (is a required field).
        notificationIntent.putExtra("message", _message);

        // Add event data (which is optional) in case on event handler expects it.
        if (_eventData != null && !_eventData.isEmpty()) // should be a String containing serialized data (eg. JSON)
        {
            notificationIntent.putExtra("eventData", _eventData);
        }

        // Use the hash code of the notification's ID as the Request Code,
        // so the notification's ID can be used to identify it later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, _id.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        assert (pendingIntent != null);

        // RTC counts wall-clock time and does not wake the device. The alarm fires once the device
        // is next awake.
        alarmManager.set(AlarmManager.RTC, _timeSeconds * 1000, pendingIntent);
        Log.d(TAG, "s3eAndroidNotificationsCreate: Submitted to Alarm manager.");
        return 0;
    }

    public int s3eAndroidNotificationsErase(String _id, boolean _eraseDisplayed)
    {
        Log.v(TAG, String.format("s3eAndroidNotificationsErase: id: %s (%d), cancelDisplayed: %b", _id, (_id != null ? _id.hashCode() : 0), _eraseDisplayed));

        // Requesting null or empty erasing ID should result in an error.
        if (_id == null || _id.isEmpty())
        {
            Log.e(TAG, "s3eAndroidNotificationsErase: ID is empty.");
            return 1;
        }

        final Context activity = LoaderActivity.m_Activity;

        // Erase pending intent we have created earlier.
        Intent notificationIntent = new Intent(activity, NotificationsReceiver.class);

        // To cancel the pending notification, call get PendingIntent again with FLAG_NO_CREATE flag, so that
        // we can be sure that we're not going to create a new PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, _id.hashCode(),
                notificationIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null)
        {
            Log.w(TAG, "s3eAndroidNotificationsErase: There's no pending notification on Alarm Manager.");
        }
        else
        {
            // Cancel the alarm registered with the PendingIntent,
            // in case the OS hasn't had a chance to fire it yet.
            AlarmManager alarmManager = (AlarmManager) (activity.getSystemService(Context.ALARM_SERVICE));
            assert (alarmManager != null);
            alarmManager.cancel(pendingIntent);

            // Also cancel the PendingIntent itself.
            pendingIntent.cancel();

            Log.d(TAG, "s3eAndroidNotificationsErase: Canceled pending notification from Alarm Manager.");
        }

        // Optionally, cancel the notification if it is currently displayed.
        if (_eraseDisplayed)
        {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            assert (notificationManager != null);

            Log.d(TAG, "s3eAndroidNotificationsErase: Cancelling displayed notification (if any).");
            // This only matches a notification that was posted with the ID as its tag and 0 as its
            // notification ID.
            notificationManager.cancel(_id, 0);
        }

        // Returns 0 even when nothing was pending or displayed.
        return 0;
    }
}
