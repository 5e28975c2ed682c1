package obnonix.com.whattoreply;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

/**
 * A chat's notification as a wearable sees it: the action that replies to the chat, and the
 * chat's name.
 */
public class ReplyNotification {

    private NotificationCompat.Action action;
    private String identifier;

    public ReplyNotification(NotificationCompat.WearableExtender wearableExtender) {
        // The first action that has RemoteInputs wins. If none has any, action stays null.
        for (NotificationCompat.Action wearableAction : wearableExtender.getActions()) {
            if (wearableAction.getRemoteInputs() != null) {
                action = wearableAction;
                break;
            }
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The reply action's inputs; none when the notification has no reply action. */
    public RemoteInput[] getRemoteInputs() {
        // An empty array rather than null, so callers can loop without a null check.
        return action == null ? new RemoteInput[0] : action.getRemoteInputs();
    }

    /** The wearable action that carries RemoteInputs, or null. */
    public NotificationCompat.Action getAction() {
        return action;
    }
}
