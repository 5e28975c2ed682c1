/*
 * Drives the whole auto-reply path. Each test grants access, builds a WhatsApp fake, which resets
 * the local broadcast manager and creates NSW, and starts MainActivity. It then posts
 * notifications and compares the "chat: text" replies that come back. The cases are the per-chat
 * interval, a recreated screen, the group switch, the master switch, and a package other than
 * WhatsApp.
 */
package obnonix.com.whattoreply;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

/** A WhatsApp notification posted to NSW ends in its reply action fired with the reply. */
@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {
    /**
     * The reply expected while "YourReply" has never been set.
     */
    private static final String DEFAULT = "Hi there, I am busy right now ...";
    private WhatsApp whatsApp;
    private SharedPreferences preferences;
    private ActivityController<MainActivity> controller;

    @Before
    public void startApp() {
        // Granted before the activity starts, so it does not open the intro.
        WhatsApp.grantAccess();
        whatsApp = new WhatsApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        preferences = controller.get().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void personalChatIsAnsweredOncePerInterval() {
        whatsApp.post("Anna", "Message from Anna");
        // Comes within the interval, so it must not add a second reply.
        whatsApp.post("Anna", "Message from Anna");
        assertEquals(asList("Anna: " + DEFAULT), whatsApp.replies);

        // Moves Anna's last reply 11 s back, past the default personal interval of 10 s shown on
        // the General tab.
        whatsApp.passTime("Anna", 11);
        whatsApp.post("Anna", "Message from Anna");
        assertEquals(asList("Anna: " + DEFAULT, "Anna: " + DEFAULT), whatsApp.replies);
    }

    @Test
    public void aRecreatedScreenAnswersOnce() {
        controller.recreate();
        // With no interval, each screen still listening would answer the message once more.
        preferences.edit().putInt("timeselected", 0).commit();
        // With the interval at 0, a second listener left over from the old screen would show as a
        // second reply.
        whatsApp.post("Anna", "Message from Anna");
        assertEquals(asList("Anna: " + DEFAULT), whatsApp.replies);
    }

    @Test
    public void groupChatIsAnsweredOnlyWhileGroupsAreChecked() {
        // The ticker's "sender @ group" form marks this chat as a group.
        whatsApp.post("Family", "Bob @ Family");
        assertEquals(asList("Family: " + DEFAULT), whatsApp.replies);

        preferences.edit().putBoolean("GroupChecked", false).commit();
        // Six minutes is past the group default of 5, so only the unchecked switch can stop the
        // reply.
        whatsApp.passTime("Family", 6 * 60);
        whatsApp.post("Family", "Bob @ Family");
        assertEquals(1, whatsApp.replies.size());
    }

    @Test
    public void nothingIsSentWhileSwitchedOffOrForAnotherApp() {
        preferences.edit().putBoolean("Notification", false).commit();
        whatsApp.post("Anna", "Message from Anna");
        // Turned back on, so that only the package name can be what keeps Carl's message
        // unanswered.
        preferences.edit().putBoolean("Notification", true).commit();
        whatsApp.post("com.example.chat", "Carl", "Message from Carl");
        assertEquals(emptyList(), whatsApp.replies);
    }
}
