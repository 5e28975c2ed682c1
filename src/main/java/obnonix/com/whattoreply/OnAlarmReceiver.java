/*
 * Schedules, cancels and handles a one-shot wake-up alarm that sends a broadcast back to this
 * receiver. setAlarm reads the delay in seconds from "timeselected" (default 10) and picks the
 * alarm call by API level. cancelAlarm builds a matching PendingIntent so AlarmManager can find
 * and remove the pending alarm. When the alarm fires, onReceive holds a partial wake lock while it
 * looks up the chat named by the "title" preference and writes it back through DB.updateChat.
 */
package obnonix.com.whattoreply;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This class is the Broadcast Receiver that handles the alarm triggered for each msg reply
 * that have a specific waiting value
 */
public class OnAlarmReceiver extends WakefulBroadcastReceiver {
    SharedPreferences preferences;
    int timeSelected;
    DB database;
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running, with the screen allowed off, until release
        // below.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
        preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        database = new DB(context,4);
        // once the alarm fires, the stored chat entry is updated with a time of 0
        ChatEntry chatEntry = new ChatEntry(database.getChatId(preferences.getString("title","test")),preferences.getString("title","test"),0L);
        database.updateChat(chatEntry);
        wl.release();

    }

    public void setAlarm(Context context) {
        preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        timeSelected = preferences.getInt("timeselected",10);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, OnAlarmReceiver.class);

        // Request code 0 with no flags yields the same PendingIntent on every call, so a new
        // setAlarm replaces a pending alarm rather than adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The delay is timeSelected*1000 ms on the elapsed-realtime clock, which counts
                // time asleep; the default 10 gives 10000 ms from now.
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + timeSelected*1000, pi);
            } else {
                // Before KITKAT, set fires at the exact time given.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeSelected*1000, pi);
            }
        }
        // API 23
        else{
            // From API 23 this variant also fires while the device is in Doze idle.
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + timeSelected* 1000, pi);
        }

    }

    public void cancelAlarm(Context context) {
        Intent i = new Intent(context,OnAlarmReceiver.class);
        // Must match setAlarm's target class and request code for cancel to find the alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context,0,i,0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
