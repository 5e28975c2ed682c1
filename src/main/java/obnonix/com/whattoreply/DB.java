package obnonix.com.whattoreply;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The chats that NSW has seen: each chat's name, the time of its last automatic reply, and its
 * own reply, null while the default "YourReply" is sent.
 */
public class DB extends SQLiteOpenHelper {

    public DB(Context context, int version) {
        // Only keeps the context: NSW builds this in a field initializer, before it has one.
        super(context, "chats.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id comes from AUTOINCREMENT. Nothing makes name unique, so a repeated name is a second
        // row.
        db.execSQL("CREATE TABLE chats (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time INTEGER, reply TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every chat and its own reply. The callers shown all pass
        // version 4.
        db.execSQL("DROP TABLE IF EXISTS chats");
        onCreate(db);
    }

    public void addChat(ChatEntry chatEntry) {
        // Only name and time are written: the entry's id is ignored, and reply stays NULL, which
        // means the default.
        getWritableDatabase().insert("chats", null, nameAndTime(chatEntry));
    }

    public ArrayList<ChatEntry> getAllChats() {
        ArrayList<ChatEntry> chats = new ArrayList<>();
        // Rows come back in id order, which is insertion order. The reply column is not read, so
        // these entries carry no reply.
        Cursor cursor = getReadableDatabase().query("chats", new String[]{"id", "name", "time"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            chats.add(new ChatEntry(cursor.getInt(0), cursor.getString(1), cursor.getLong(2)));
        }
        cursor.close();
        return chats;
    }

    /** The chat's id, or -1 when the chat is not held. */
    public int getChatId(String name) {
        String id = read("id", name);
        // The value is the text of an INTEGER column, so parseInt reads it back.
        return id == null ? -1 : Integer.parseInt(id);
    }

    /** Stores the entry's name and time under its id. */
    public void updateChat(ChatEntry chatEntry) {
        // Matches on id alone. An entry from the two-argument constructor has id 0, which
        // AUTOINCREMENT never hands out, so it updates no row.
        getWritableDatabase().update("chats", nameAndTime(chatEntry), "id = ?", new String[]{String.valueOf(chatEntry.id)});
    }

    /** The time of the chat's last reply in ms, 0 when the chat is not held. */
    public long getLastReplyTime(String name) {
        String time = read("time", name);
        return time == null ? 0 : Long.parseLong(time);
    }

    /** The chat's own reply, or null when the default is to be sent. */
    public String getCustomReply(String name) {
        return read("reply", name);
    }

    public void setCustomReply(String name, String reply) {
        ContentValues values = new ContentValues();
        values.put("reply", reply);
        // Every row with this name gets the reply. An unknown name matches no row, and nothing is
        // stored.
        getWritableDatabase().update("chats", values, "name = ?", new String[]{name});
    }

    /** Every chat goes back to the default reply. */
    public void restoreDefaultReplies() {
        ContentValues values = new ContentValues();
        values.putNull("reply");
        // A null where clause updates every row.
        getWritableDatabase().update("chats", values, null, null);
    }

    private static ContentValues nameAndTime(ChatEntry chatEntry) {
        ContentValues values = new ContentValues();
        values.put("name", chatEntry.name);
        values.put("time", chatEntry.time);
        return values;
    }

    private String read(String column, String name) {
        Cursor cursor = getReadableDatabase().query("chats", new String[]{column}, "name = ?", new String[]{name}, null, null, null);
        // For a repeated name, only one matching row is read, with no order given. A NULL column
        // comes back as null.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
