/*
 * Listens to posted notifications and acts only on those from the WhatsApp package. For each one,
 * it trims the title to a chat name, wraps the notification in a ReplyNotification and hands it to
 * the shared NotificationStore singleton. It then works out the sender from the last text line,
 * the ticker or the title. A name not yet returned by database.getAllChats is stored as a new
 * ChatEntry, and first-run flags are set in the "Preferences" store that the activity and the
 * alarm receiver also open. Each such notification that has extras and raises no exception ends
 * with a local "Msg" broadcast carrying the ticker text and the derived name.
 */
package obnonix.com.whattoreply;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;

public class NSW extends NotificationListenerService {
    /**
     * Singleton from getInstance, so entries added here are visible to any other code that calls
     * getInstance.
     */
    private NotificationStore notificationStore = NotificationStore.getInstance();
    private NotificationStore unusedWearManager = NotificationStore.getInstance();
    ReplyNotification wearableNotification;
    ArrayList<ChatEntry> chats;
    SharedPreferences preferences;
    /**
     * Set in onCreate; the first name pass below runs only for notifications stamped at or after
     * this time.
     */
    long startTime;
    Context context;
    String contactName;
    String bigTextTitle;
    /**
     * Built in a field initializer, before onCreate runs, with the service itself as the context.
     */
    DB database = new DB(this,4);


    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        startTime = System.currentTimeMillis();

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
            try
            {
                boolean contains = false;
                // Above API 23 this uses the post time; at 23 and below it falls back to the
                // notification's when field, which the posting app sets.
                long postOn= Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? sbn.getPostTime():sbn.getNotification().when;
                Log.e("BUNDLE2:::::","FETTTTTT");
                contactName = "";
                // Only WhatsApp notifications are processed; every other package falls through
                // with nothing stored or broadcast.
                if (sbn.getPackageName().equals("com.whatsapp"))
                {
                    Bundle extras = sbn.getNotification().extras;
                    if (extras != null)
                    {

                        // textLines appears on notifications that bundle several message lines and
                        // may be null, which the length checks below allow for.
                        CharSequence[] lines = extras.getCharSequenceArray("android.textLines");
                        String title = extras.getString("android.title");
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        {
                            // above API 23 the title format is different.
                            if(title.contains("("))
                            {
                                // Cuts just before the character ahead of "(", e.g. "Family (3
                                // messages)" has "(" at 7, so the end index is 6 and the title
                                // becomes "Family".
                                int index = title.indexOf("(") -1;
                                title = title.substring(0,index);

                            }
                            if(title.contains(":")){
                                // Then keeps only the text before the first colon, so "Family:
                                // Ann" becomes "Family".
                                int index = title.indexOf(":");
                                title = title.substring(0,index);

                            }
                            if(title.equals("WhatsApp"))
                            {
                                //to discard the notifications that come from WhatsApp itself
                            }
                            else
                            {
                                // Wraps the notification's wearable extender, tags it with the
                                // trimmed title and adds it to the shared store.
                                wearableNotification = toWearNotification(sbn);
                                wearableNotification.setIdentifier(title);
                                notificationStore.addNotificationWear(wearableNotification);
                                Log.e("BUNDLE2:::::",wearableNotification +" SBN " +title + " T");
                            }

                        }
                        else
                        {
                            // A title containing "@" keeps the text from two characters after it,
                            // e.g. "Ann @ Family" has "@" at 4, so substring(6) gives "Family".
                            if(title.contains("@"))
                            {
                                int index = title.indexOf("@");
                                title = title.substring(index+2);
                            }
                            if(title.equals("WhatsApp"))
                            {
                                //to discard the notifications that come from WhatsApp itself
                            }
                            else {
                                wearableNotification = toWearNotification(sbn);
                                wearableNotification.setIdentifier(title);
                                notificationStore.addNotificationWear(wearableNotification);
                                Log.e("BUNDLE2:::::", wearableNotification + " SBN " + title + " T");
                            }

                        }



                        // This first pass only runs for notifications posted at or after the
                        // service started.
                        if (postOn >= startTime)
                        {
                            if(lines != null && lines.length > 0)
                            {
                                // Reads only the last line; a line in "name: text" form yields the
                                // text before the first colon as the name.
                                String str = lines[lines.length-1].toString();
                                if(str.contains(": "))
                                {
                                    contactName = str.substring(0,str.indexOf(":"));
                                    if(contactName.contains("@"))
                                    {
                                        // Skips "@" and the character after it, so "Ann @ Family"
                                        // becomes "Family".
                                        contactName = contactName.substring(contactName.indexOf("@")+2);
                                        //for a group msg keep only the part after "@"
                                        //and remember in the preferences that this chat is a group chat
                                        preferences.edit().putBoolean("isGroup", true).apply();

                                    }
                                    String str1 = "";
                                    if(str1.contains("@"))
                                    {
                                        str1 = str1.substring(str1.indexOf("@")+2);
                                        contactName = str1;
                                        //for a group msg keep only the part after "@"
                                        //and remember in the preferences that this chat is a group chat
                                        preferences.edit().putBoolean("isGroup", true).apply();
                                        System.out.println(contactName +"Num2");

                                    }
                                }
                                else
                                {
                                    // A last line without ": " is not in name-and-text form, so
                                    // the title is used as the name.
                                    contactName = extras.getString("android.title");
                                }

                            }
                            else if(extras.getCharSequence("android.bigText")!=null)
                            {
                                bigTextTitle = extras.getString("android.title");

                            }
                            else
                            {
                                extras.getString("android.title");
                            }

                        }
                        // Stays an empty string when there is no ticker text, so the contains
                        // check and the broadcast extra never get null.
                        String ticker = "";
                        if(sbn.getNotification().tickerText != null)
                            ticker = sbn.getNotification().tickerText.toString();
                        // Title and lines are re-read from extras, which discards the trimming
                        // done above; this second pass runs whatever the post time and overwrites
                        // contactName from the first pass.
                        title = extras.getString("android.title");
                        lines = extras.getCharSequenceArray("android.textLines");


                        // checking if we have to read from the lines or rather from the ticker text
                        if(lines!= null && lines.length > 0)
                        {
                            // As in the first pass, only the last line is checked for a "name:
                            // text" prefix.
                            String str = lines[lines.length-1].toString();
                            if(str.contains(": "))
                            {
                                contactName = str.substring(0,str.indexOf(":"));
                                if(contactName.contains("@"))
                                {
                                    contactName = contactName.substring(contactName.indexOf("@")+2);
                                    preferences.edit().putBoolean("isGroup", true).apply();
                                }
                                // When the ticker contains "@", the text from two characters after
                                // it replaces the name taken from the line.
                                if(ticker.contains("@"))
                                {
                                    contactName = ticker.substring(ticker.indexOf("@")+2);
                                    //for a group msg keep only the part after "@"
                                    //and remember in the preferences that this chat is a group chat
                                    preferences.edit().putBoolean("isGroup", true).apply();
                                    System.out.println(contactName +"Num2");

                                }
                            }
                            else
                            {
                                // The raw, untrimmed title becomes the name here.
                                contactName = title;
                            }
                        }
                        else if(extras.getCharSequence("android.bigText")!=null)
                        {
                            // A big-text notification without lines takes its title as the name.
                            contactName = extras.getString("android.title");

                        }
                        else if(Build.VERSION.SDK_INT ==  Build.VERSION_CODES.KITKAT)
                        {
                            // Only on KITKAT does a notification with neither lines nor big text
                            // take its title; on other versions contactName keeps its earlier
                            // value, which may be the "" set at the top.
                            contactName = extras.getString("android.title");

                        }


                        Intent intent = new Intent("Msg");
                        // Loads every stored chat on each notification; the loop below does a
                        // linear name match over them.
                        chats = database.getAllChats();


                        // An empty name skips the lookup and insert, but the broadcast below still
                        // goes out with an empty title.
                        if(!contactName.equals(""))
                        {
                            if (chats.size() != 0)
                            {
                                for(ChatEntry e : chats)
                                {
                                    // Exact, case-sensitive comparison against stored names; one
                                    // match is enough to set contains.
                                    if(e.name.equals(contactName))
                                    {
                                        // the chat already exists in our db
                                        contains = true;

                                    }

                                }
                            }
                            if(!contains)
                            {
                                //the chat is not in the database yet
                                ChatEntry chatEntry = new ChatEntry(contactName, System.currentTimeMillis());
                                // The new entry is stamped with the current time, not the
                                // notification's post time.
                                database.addChat(chatEntry);
                                // commit writes synchronously on this thread, unlike the apply
                                // calls above.
                                preferences.edit().putBoolean("firstrun", true).commit();
                                // isGroup is read with a default of true, so if that key was never
                                // written the group first-run flag is set as well.
                                if(preferences.getBoolean("isGroup",true))
                                {
                                    preferences.edit().putBoolean("firstrungroup", true).commit();

                                }
                            }

                        }
                        intent.putExtra("ticker",ticker);
                        intent.putExtra("title", contactName);
                        Log.e("FE",contactName + " titlensw");
                        // Sent through the application context; any local receiver registered for
                        // "Msg" gets the ticker and title extras.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
            catch(Exception e)
            {
            // Any exception, such as a null title from extras hitting contains, ends processing of
            // this notification with no broadcast.
            e.printStackTrace();
            }
    }
    private ReplyNotification toWearNotification(StatusBarNotification notification)
    {
        // WearableExtender reads the wearable extras of the posted notification, which
        // ReplyNotification then holds.
        return new ReplyNotification(new NotificationCompat.WearableExtender(notification.getNotification()));
    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Delegates to the base class, which the system uses to bind the listener.
        return super.onBind(arg0);
    }
    
}
