package obnonix.com.whattoreply;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * WhatsApp's side in the tests: posts its notifications to NSW, each with a wearable reply action,
 * and keeps the replies that come back through those actions as "chat: text".
 */
class WhatsApp {
    final List<String> replies = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final NSW listener;
    private int id;

    WhatsApp() {
        // The local broadcast manager outlives a test; each test starts with a new one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The "reply" extra key read here must match the RemoteInput key built in post.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CharSequence text = RemoteInput.getResultsFromIntent(intent).getCharSequence("reply");
                replies.add(intent.getStringExtra("chat") + ": " + text);
            }
        }, new IntentFilter("reply"));
        // No system delivers notifications here, so post hands them to this listener directly.
        listener = Robolectric.buildService(NSW.class).create().get();
    }

    /** Grants notification access, as the system's listener settings would. */
    static void grantAccess() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "obnonix.com.whattoreply/obnonix.com.whattoreply.NSW");
    }

    /** A message in a chat; a group's ticker reads "sender @ group". */
    void post(String packageName, String chat, String ticker) {
        // Each message gets its own request code. With the same code and flags 0, getBroadcast
        // would return the first PendingIntent, and every reply would carry the first chat's
        // extra.
        PendingIntent replyIntent = PendingIntent.getBroadcast(context, ++id, new Intent("reply").putExtra("chat", chat), 0);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("reply").build()).build();
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(chat)
                .setTicker(ticker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Are you there?"))
                .extend(new NotificationCompat.WearableExtender().addAction(action))
                .build();
        // The notification id equals the request code, so ids start at 1 and never repeat within
        // one instance.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, id, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        // Lets the listener finish work it posted to the main thread before post returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the chat's last reply the given seconds back: the app reads the real clock. */
    void passTime(String chat, int seconds) {
        DB database = new DB(context, 4);
        // The long multiply keeps a large seconds value from overflowing int; 90 seconds moves the
        // time 90000 ms back.
        long time = database.getLastReplyTime(chat) - seconds * 1000L;
        database.updateChat(new ChatEntry(database.getChatId(chat), chat, time));
    }

    void post(String chat, String ticker) {
        post("com.whatsapp", chat, ticker);
    }
}
