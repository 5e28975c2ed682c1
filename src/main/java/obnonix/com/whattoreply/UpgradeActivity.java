package obnonix.com.whattoreply;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

/**
 * Shown while notification access is off: the NotificationPermissionFragment slide, whose policy
 * keeps Done from finishing until access is granted.
 */
public class UpgradeActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(NotificationPermissionFragment.newInstance());
        // With Skip hidden, Done is the only way out, and the slide policy guards it.
        showSkipButton(false);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Reached only when Done gets past the policy: the test shows Done with access off leaves
        // the intro open.
        finish();
    }
}
