/*
 * Sends a chat reply by filling in the RemoteInput fields of a notification stored in
 * NotificationStore and firing that notification's reply action.
 */
package obnonix.com.whattoreply;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

public class ReplySender {

    private Context context;

    private NotificationStore notificationStore;

    public ReplySender(Context context) {
        this.context = context;
        this.notificationStore = NotificationStore.getInstance();
    }

    /**
     * Returns true only when the action's PendingIntent was sent. A missing notification, a null
     * action or a canceled intent gives false.
     */
    public boolean sendReply(String conversationTitle, String message) {
        ReplyNotification replyNotification = notificationStore.getNotificationByConverName(conversationTitle);
        if (replyNotification != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle results = new Bundle();
            RemoteInput[] remoteInputs = replyNotification.getRemoteInputs();
            // Every remote input receives the same message under its own result key.
            for (RemoteInput remoteInput : remoteInputs) {
                results.putCharSequence(remoteInput.getResultKey(), message);
            }
            RemoteInput.addResultsToIntent(remoteInputs, intent, results);
            try {
                NotificationCompat.Action action = replyNotification.getAction();
                if (action != null) {
                    // The filled intent is merged into the action's PendingIntent, so the
                    // receiving app gets the message as typed reply text.
                    action.actionIntent.send(context, 0, intent);
                    return true;
                }
            } catch (PendingIntent.CanceledException e) {
                // ignore this exception
            }
        }
        return false;
    }
}
