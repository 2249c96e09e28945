/*
 * Tests the local notification extension through Robolectric's alarm and notification managers.
 * Create schedules an RTC alarm whose broadcast carries the notification's fields to
 * NotificationsReceiver. Firing that alarm and running the looper makes the receiver post the
 * notification, tagged with its id. Erase cancels the pending alarm and, when asked, the
 * notification already shown. Each test runs with Main started, and the alarm and notification
 * shadows are fetched from Main's context before each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cytafen.marmalade.s3eAndroidNotifications.NotificationsReceiver;
import com.cytafen.pinball3d.toughnuts.Main;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class s3eAndroidNotificationsTest extends WithMainRunning
{
    private final s3eAndroidNotifications extension = new s3eAndroidNotifications();
    private Context context;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void getServices()
    {
        context = controller.get();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm)
    {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PendingIntent pendingAlarm(String id)
    {
        // Looks up the alarm's broadcast without creating one: the request code is the id's
        // hashCode, and FLAG_NO_CREATE makes the result null when no such pending intent exists,
        // which is how the tests show an alarm is gone.
        return PendingIntent.getBroadcast(context, id.hashCode(), new Intent(context, NotificationsReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void aCreatedNotificationIsScheduledAndShownWhenItsAlarmFires()
    {
        // The time is given in seconds; the alarm fires at the same moment in milliseconds,
        // 1900000000 becoming 1900000000000.
        assertEquals(0, extension.s3eAndroidNotificationsCreate("daily_bonus", "Bonus", "Your bonus ball waits.", 1900000000L, "{\"balls\":1}"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(1900000000000L, alarm.triggerAtTime);
        Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("daily_bonus", scheduled.getStringExtra("id"));
        assertEquals("Bonus", scheduled.getStringExtra("title"));
        assertEquals("Your bonus ball waits.", scheduled.getStringExtra("message"));
        assertEquals("{\"balls\":1}", scheduled.getStringExtra("eventData"));

        fire(alarm);

        // The notification is found by its id as tag and 0 as its numeric id.
        Notification shown = notifications.getNotification("daily_bonus", 0);
        assertEquals("Bonus", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bonus ball waits.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        // Rules out the icon check above passing only because both values were 0.
        assertTrue(context.getApplicationInfo().icon != 0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tap.getComponent().getClassName());
        // Once the notification is shown, no pending broadcast for this id remains.
        assertNull(pendingAlarm("daily_bonus"));
    }

    @Test
    public void aNotificationWithoutTitleShowsTheAppLabel()
    {
        // An empty title and null event data are accepted; only an empty id or message is refused.
        extension.s3eAndroidNotificationsCreate("comeback", "", "Come back and play.", 1900000000L, null);
        fire(alarms.peekNextScheduledAlarm());

        Notification shown = notifications.getNotification("comeback", 0);
        // An empty title falls back to the app's label.
        assertEquals("Pinball Game", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void eraseRemovesThePendingAlarmAndWhenAskedTheShownNotification()
    {
        extension.s3eAndroidNotificationsCreate("later", "Later", "Still waiting.", 1900000000L, null);
        // Erase returns 0 and removes both the scheduled alarm and the pending broadcast behind
        // it.
        assertEquals(0, extension.s3eAndroidNotificationsErase("later", false));
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(pendingAlarm("later"));

        extension.s3eAndroidNotificationsCreate("shown", "Shown", "On screen.", 1900000000L, null);
        fire(alarms.peekNextScheduledAlarm());
        // Erase with false leaves a notification that is already shown; only true removes it.
        extension.s3eAndroidNotificationsErase("shown", false);
        assertEquals(1, notifications.size());
        extension.s3eAndroidNotificationsErase("shown", true);
        assertEquals(0, notifications.size());
    }

    @Test
    public void anEmptyIdOrMessageIsRefusedAndABroadcastWithoutIdShowsNothing()
    {
        // Create and Erase return 1 for an empty id or message and schedule nothing.
        assertEquals(1, extension.s3eAndroidNotificationsCreate("", "Title", "Message", 1900000000L, null));
        assertEquals(1, extension.s3eAndroidNotificationsCreate("id", "Title", "", 1900000000L, null));
        assertEquals(1, extension.s3eAndroidNotificationsErase("", true));
        assertNull(alarms.peekNextScheduledAlarm());

        // A broadcast sent straight to the receiver without an id posts no notification.
        context.sendBroadcast(new Intent(context, NotificationsReceiver.class).putExtra("message", "No id."));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
