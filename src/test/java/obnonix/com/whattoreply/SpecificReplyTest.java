/*
 * Follows one chat's own reply from the Specific Reply tab to WhatsApp and back to the default.
 * Anna and Bob first get the default reply. Anna then gets "Call me at home" through her row's
 * button. After Restore is confirmed, every chat goes back to the default. The final list of
 * replies records each step in order.
 */
package obnonix.com.whattoreply;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Specific Reply tab sets a chat's own reply, and Restore sets it back. */
@RunWith(RobolectricTestRunner.class)
public class SpecificReplyTest {
    private static final String DEFAULT = "Hi there, I am busy right now ...";

    /**
     * Presses the open dialog's positive button, then runs the work it posted before the test goes
     * on.
     */
    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatsOwnReplyIsSentUntilRestore() {
        WhatsApp.grantAccess();
        WhatsApp whatsApp = new WhatsApp();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // These first replies store Anna and Bob in DB, and the "Default" broadcast reloads the
        // tab's list.
        whatsApp.post("Anna", "Message from Anna");
        whatsApp.post("Bob", "Message from Bob");

        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(1).getView();
        // A RecyclerView creates no view holders until it is laid out.
        list.layout(0, 0, 480, 800);
        ReplyAdapter.ReplyViewHolder anna = (ReplyAdapter.ReplyViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Anna", anna.nameText.getText().toString());
        anna.replyButton.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit1)).setText("Call me at home");
        clickYes();

        // Both chats are moved past the 10 s interval, so each new message is answered.
        whatsApp.passTime("Anna", 11);
        whatsApp.passTime("Bob", 11);
        whatsApp.post("Anna", "Message from Anna");
        whatsApp.post("Bob", "Message from Bob");
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_default));
        // Confirming Restore clears every chat's own reply, so Anna's next reply is the default
        // again.
        clickYes();
        whatsApp.passTime("Anna", 11);
        whatsApp.post("Anna", "Message from Anna");
        // In order: the first two defaults, Anna's own reply with Bob still on the default, and
        // Anna's default after Restore.
        assertEquals(asList("Anna: " + DEFAULT, "Bob: " + DEFAULT, "Anna: Call me at home", "Bob: " + DEFAULT,
                "Anna: " + DEFAULT), whatsApp.replies);
    }
}
