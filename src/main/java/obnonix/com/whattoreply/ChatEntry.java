package obnonix.com.whattoreply;

/**
 * One chat as DB keeps it: its name and the time of its last automatic reply, in ms.
 */
public class ChatEntry {
    int id;
    String name;
    long time;

    public ChatEntry(int id, String name, long time) {
        this.id = id;
        this.name = name;
        this.time = time;
    }

    /**
     * Id 0 is a placeholder: addChat ignores it.
     */
    public ChatEntry(String name, long time) {
        this(0, name, time);
    }
}
