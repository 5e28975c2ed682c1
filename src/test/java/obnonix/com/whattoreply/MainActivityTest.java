/*
 * Checks the main screen once access is granted: the toolbar title, the two tabs, and that no
 * intro is started. It then checks the options menu. Preparing it again must not add duplicate
 * items. Rate opens the store app, or the web page when no store app resolves. Share wraps the web
 * link in a chooser, and Restore asks for confirmation first.
 */
package obnonix.com.whattoreply;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The web page Rate falls back to; it uses http, while Share sends the https link.
     */
    private static final String WEB = "http://play.google.com/store/apps/details?id=obnonix.com.whattoreply";
    private MainActivity activity;
    private Menu menu;

    @Before
    public void start() {
        WhatsApp.grantAccess();
        // Access is granted first, so the activity stays on its own screen and starts nothing.
        activity = Robolectric.setupActivity(MainActivity.class);
        menu = shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void showsToolbarAndTabs() {
        assertEquals("What2Reply", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("General", tabs.getTabAt(0).getText());
        assertEquals("Specific Reply", tabs.getTabAt(1).getText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuShowsEachItemOnceEveryTimeItOpens() {
        activity.onPrepareOptionsMenu(menu);
        // A second prepare must not add the items again; the menu keeps its 3 items.
        activity.onPrepareOptionsMenu(menu);
        assertEquals(3, menu.size());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        // By default Robolectric does not check whether an intent resolves, so the store intent is
        // simply started.
        assertEquals("market://details?id=obnonix.com.whattoreply", shadowOf(activity).getNextStartedActivity().getDataString());

        // From here, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only the browser is registered for the web URL, so the store
        // intent fails and the fallback runs.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAndRestore() {
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=obnonix.com.whattoreply", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_default));
        // Restore only opens a dialog here; nothing is reset until it is confirmed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
