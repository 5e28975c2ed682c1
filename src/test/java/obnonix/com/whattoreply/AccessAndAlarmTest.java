/*
 * Covers two things under Robolectric. The first test walks the notification-access intro. Without
 * access, MainActivity starts UpgradeActivity, whose slide offers the grant overlay, opens the
 * listener settings, shows an info dialog and refuses Done with a toast. After
 * WhatsApp.grantAccess and a pause and resume, the slide shows the granted state and Done finishes
 * it. The second test expects OnAlarmReceiver to schedule an alarm 10 s ahead, and firing it to
 * reset the last reply time of the chat named by the "title" preference. Cancelling must leave no
 * alarm.
 */
package obnonix.com.whattoreply;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification access intro, and OnAlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AccessAndAlarmTest {

    @Test
    public void introStaysUntilAccessIsGranted() {
        // Access has not been granted here, so the main screen is expected to send the user to the
        // intro.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent MainActivity sent, so the intro sees the same extras a real start
        // would.
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class, next).setup();
        UpgradeActivity intro = controller.get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.overlayGrantStuff).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.tvAlreadyGranted).getVisibility());

        intro.findViewById(R.id.btGrantReadNotifications).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(intro).getNextStartedActivity().getAction());
        intro.findViewById(R.id.ivReadNotificationsInfo).performClick();
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvInfoText);
        assertEquals(intro.getString(R.string.permissions_info), tip.getText().toString());
        intro.findViewById(R.id.done).performClick();
        assertEquals("Please you should grant \"Read Notification Permission\"", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());

        WhatsApp.grantAccess();
        // The slide is expected to check access again on resume; without the pause and resume it
        // would still show the old state.
        controller.pause().resume();
        assertEquals(View.GONE, intro.findViewById(R.id.overlayGrantStuff).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.tvAlreadyGranted).getVisibility());
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void alarmResetsTheTitledChatUntilCancelled() {
        Context context = RuntimeEnvironment.getApplication();
        DB database = new DB(context, 4);
        // A nonzero time, so a reset to 0 can be told apart from the stored value.
        database.addChat(new ChatEntry("Anna", 1234L));
        // The alarm finds its chat through this preference, not through an argument.
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("title", "Anna").commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        OnAlarmReceiver receiver = new OnAlarmReceiver();

        receiver.setAlarm(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Robolectric's clock does not move between setAlarm and this read, so the exact trigger
        // time can be compared.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        // Runs the broadcast that the fired alarm posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // getLastReplyTime also returns 0 for a chat that is not held. Anna was added above, so
        // here 0 means the time was reset.
        assertEquals(0, database.getLastReplyTime("Anna"));

        receiver.cancelAlarm(context);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
