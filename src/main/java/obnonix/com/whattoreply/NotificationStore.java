package obnonix.com.whattoreply;

import java.util.HashMap;
import java.util.Map;

/**
 * The one store of the newest WhatsApp notification of each chat, kept under the chat's name, so
 * that ReplySender can answer through it.
 */
public class NotificationStore {

    /**
     * One instance for the whole process, built when the class loads.
     */
    private static final NotificationStore instance = new NotificationStore();

    /**
     * A plain HashMap with no locking: callers are expected to stay on one thread.
     */
    private final Map<String, ReplyNotification> notifications = new HashMap<>();

    public static NotificationStore getInstance() {
        return instance;
    }

    /**
     * Keyed by whatever getIdentifier returns now, so the identifier must be set first. A later
     * notification for the same chat replaces the earlier one.
     */
    public void addNotificationWear(ReplyNotification replyNotification) {
        notifications.put(replyNotification.getIdentifier(), replyNotification);
    }

    /** The chat's newest notification, or null. */
    public ReplyNotification getNotificationByConverName(String conversationName) {
        return notifications.get(conversationName);
    }
}
