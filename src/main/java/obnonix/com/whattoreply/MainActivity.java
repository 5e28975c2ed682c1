/*
 * Runs the app's main screen. onCreate opens the DB helper with version 4 and the private
 * "Preferences" store, then wires a toolbar, a ViewPager holding two tab fragments, and a
 * TabLayout that takes its tabs from that pager. TabPagerAdapter keeps two parallel lists, so one
 * position maps to both a fragment and its title. The options menu can open the store listing,
 * share a store link, or ask for confirmation before restoring default replies. On Yes, the dialog
 * broadcasts a local "Default" intent and calls restoreDefaultReplies on the DB created in
 * onCreate.
 */
package obnonix.com.whattoreply;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Assigned in onCreate; the restore dialog's Yes listener calls it, which is safe because the
     * menu only exists after onCreate has run.
     */
    DB database;
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.afrag);
        // The same version argument 4 is passed by the listener service, the alarm receiver and
        // the reply adapter, each of which opens its own DB object.
        database = new DB(this,4);
        preferences = this.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        if (getPackageName().equals(getPackageName())) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // The pager gets its adapter here, before the TabLayout is linked to it below, so the
            // tabs are built from the titles returned by getPageTitle.
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }

    }

    private void setupViewPager(ViewPager viewPager) {
        // Tab order follows the order of addFragment calls below: position 0 is AutoReplyFragment,
        // position 1 is SpecificReplyFragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AutoReplyFragment(), "General");
        adapter.addFragment(new SpecificReplyFragment(), "Specific Reply");
        viewPager.setAdapter(adapter);
        // The first argument asks for reverse drawing order, so pages are drawn last to first
        // while the depth animation runs.
        viewPager.setPageTransformer(true, new DepthPageTransformer());

    }

    /**
     * Non-static inner adapter; addFragment fills both lists together, so index i in fragments
     * always matches index i in titles.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, so get stays in range as long as
            // both lists grow in step.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * add the title and the fragment to hold the tab
         */
        public void addFragment(Fragment fragment, String title) {
            // Both adds must stay paired; adding to only one list would make getItem and
            // getPageTitle disagree or throw IndexOutOfBoundsException.
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // onCreateOptionsMenu runs once for the menu, so option_menu's items are added once.
        getMenuInflater().inflate(R.menu.option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so the three handled items report the click as consumed; only the default
        // branch defers to the superclass.
        boolean consumed = true;
        switch (item.getItemId()){
            case R.id.action_rate:
                // First tries the store app's market scheme for this package.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it;
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task in recents.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // If no app handles the market scheme, the same details page opens over HTTP
                    // in whatever handles web links; a failure here is not caught.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case R.id.action_share:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared link names the package literally instead of using getPackageName as
                // the rate branch does.
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=obnonix.com.whattoreply");
                // createChooser shows the app picker with this title every time, instead of
                // reusing a default sharing app.
                startActivity(Intent.createChooser(i, "What2Reply"));
                break;
            case R.id.action_default:
                showAlertDialog(this);
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;


    }
    /**
     * Builds and shows a two-button confirmation; the menu handler passes the activity itself as
     * the context.
     */
    public void showAlertDialog(Context context)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // LocalBroadcastManager.sendBroadcast queues delivery to the main thread, and this
                // listener runs on that thread, so "Default" receivers only run after
                // restoreDefaultReplies below has returned.
                Intent intent = new Intent("Default");
                intent.putExtra("toto", "hello");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                database.restoreDefaultReplies();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener clickListener=new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };

        // setCancelable(false) blocks dismissal by the back key or an outside touch, so the two
        // buttons are the only way out.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage("You Want to restore All specific reply to their default reply value.")
                .setTitle("Restore")
                .setPositiveButton("Yes",dialogClickListener)
                .setNegativeButton("No",clickListener)
                .create();
        alertDialog.show();
    }
}
