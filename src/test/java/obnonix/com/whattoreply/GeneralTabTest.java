/*
 * Drives the General tab of a started MainActivity through its first fragment, an
 * AutoReplyFragment. The tests check that the switch, dialogs and seek bars write the
 * "Preferences" shared preferences and change the views, the reminder notification, the ads and
 * the replies that WhatsApp sees. find reads views from the fragment's own view. clickSet presses
 * a dialog's positive button and then runs the main looper, so that work posted by the click is
 * done before any assertion.
 */
package obnonix.com.whattoreply;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The General tab's controls. */
@RunWith(RobolectricTestRunner.class)
public class GeneralTabTest {
    private WhatsApp whatsApp;
    private ActivityController<MainActivity> controller;
    private AutoReplyFragment fragment;
    private SharedPreferences preferences;

    @Before
    public void startApp() {
        WhatsApp.grantAccess();
        whatsApp = new WhatsApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Fragment 0 is the General tab; SpecificReplyTest uses fragment 1 for the other tab.
        fragment = (AutoReplyFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        preferences = controller.get().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    private <T extends View> T find(int id) {
        // The unchecked cast lets each call site pick the view type it needs; a wrong id or type
        // fails at the use site.
        return (T) fragment.getView().findViewById(id);
    }

    private String latestDialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void clickSet(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted, such as saving and refreshing, before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchTurnsAutoReplyAndItsReminderOnAndOff() {
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The switch starts on, with the reminder notification posted under id 12.
        assertNotNull(shadowOf(notifications).getNotification(12));
        InterstitialAd firstAd = fragment.interstitialAd;

        ((SwitchCompat) find(R.id.mySwitch)).setChecked(false);
        assertEquals("Auto-Reply is currently OFF", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.getBoolean("Notification", true));
        // Turning the switch off is expected to load a new interstitial, not reuse the first one.
        assertNotSame(firstAd, fragment.interstitialAd);
        // The reminder is expected to go only once the screen pauses, not at the moment of the
        // switch.
        controller.pause();
        assertNull(shadowOf(notifications).getNotification(12));

        ((SwitchCompat) find(R.id.mySwitch)).setChecked(true);
        assertEquals("Auto-Reply is currently ON", ShadowToast.getTextOfLatestToast());
        controller.resume();
        assertNotNull(shadowOf(notifications).getNotification(12));
    }

    @Test
    public void replyTextDialogSetsTheReplyThatIsSent() {
        find(R.id.innerContainer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String reply = "I am driving and will answer you later today";
        ((EditText) dialog.findViewById(R.id.edit1)).setText(reply);
        // The counter shows the current length out of 100 as the text is typed.
        assertEquals(reply.length() + "/100", latestDialogText(R.id.mTextView));
        clickSet(dialog);

        assertEquals(reply, preferences.getString("YourReply", null));
        // The 44-character reply is shown cut to its first 32 characters followed by " ...".
        assertEquals(reply.substring(0, 32) + " ...", ((TextView) find(R.id.yourReplyText)).getText().toString());
        find(R.id.innerContainer).performLongClick();
        // A long click shows the full, uncut reply.
        assertEquals(reply, ShadowToast.getTextOfLatestToast());
        whatsApp.post("Anna", "Message from Anna");
        assertEquals(asList("Anna: " + reply), whatsApp.replies);
    }

    @Test
    public void emptyReplyIsRefused() {
        find(R.id.innerContainer).performClick();
        // Nothing is typed, so Set is pressed with empty text; the refusal must leave "YourReply"
        // unset.
        clickSet((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("You Cannot send Empty Text", ShadowToast.getTextOfLatestToast());
        assertNull(preferences.getString("YourReply", null));
    }

    @Test
    public void intervalsGroupsAndTips() {
        // The personal interval starts at 10 seconds.
        assertEquals("10", ((TextView) find(R.id.seekBarValue)).getText().toString());
        ((DiscreteSeekBar) find(R.id.seekBar)).setProgress(90);
        // Progress is in seconds and is stored in ms: 90 becomes 90000.
        assertEquals(90000, preferences.getInt("timeselected", 0));
        ((DiscreteSeekBar) find(R.id.seekBar)).setProgress(150);
        // Past a certain value the label switches to minutes; 150 is expected to read "2:5" with
        // the unit "Minutes".
        assertEquals("2:5", ((TextView) find(R.id.seekBarValue)).getText().toString());
        assertEquals("Minutes", ((TextView) find(R.id.seekseconds)).getText().toString());

        // The group interval starts at 5, which AutoReplyTest treats as minutes.
        assertEquals("5", ((TextView) find(R.id.seekBarValueGroup)).getText().toString());
        ((DiscreteSeekBar) find(R.id.seekBarGroup)).setProgress(600);
        // 600 is stored as 600000 ms and shown as 10, the whole minutes in 600 s.
        assertEquals(600000, preferences.getInt("timegroupselected", 0));
        assertEquals("10", ((TextView) find(R.id.seekBarValueGroup)).getText().toString());
        find(R.id.mySwitchGroup).performClick();
        // The group switch starts checked, so a single click turns it off.
        assertFalse(preferences.getBoolean("GroupChecked", true));

        find(R.id.infoReplyTextLayout).performClick();
        assertEquals(controller.get().getString(R.string.Reply_text_info), latestDialogText(R.id.tvInfoText));
        find(R.id.infoReplyTextLayoutTwo).performClick();
        assertEquals(controller.get().getString(R.string.Reply_text_info_two), latestDialogText(R.id.tvInfoText));
    }

    @Test
    public void adsAreRequestedAndFollowTheLifecycle() {
        String interstitial = controller.get().getString(R.string.interstitial_full_screen);
        assertEquals(interstitial, fragment.interstitialAd.getAdUnitId());
        assertEquals(controller.get().getString(R.string.banner_ad_unit_id), ((NativeExpressAdView) find(R.id.adView)).getAdUnitId());
        // Takes the screen through its full teardown, then runs pending work; the test passes as
        // long as nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
