/*
 * Builds an intro slide that asks the user to enable this app as a notification listener. The
 * grant button opens the system listener settings, and the info icon shows an animated tooltip
 * anchored to itself. onResume asks PermissionChecker and switches between the grant overlay and
 * an already-granted label. As an ISlidePolicy, the slide blocks moving on until the listener is
 * enabled and shows a toast when the user tries anyway. permissionChecker is created in
 * onCreateView, so isPolicyRespected and onResume need the view to exist first.
 */
package obnonix.com.whattoreply;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.michael.easydialog.EasyDialog;

public class NotificationPermissionFragment extends Fragment implements ISlidePolicy {

    private Button grantButton;
    private ImageView infoImage;
    private PermissionChecker permissionChecker;
    private RelativeLayout overlayLayout;
    private TextView alreadyGrantedText;

    /**
     * Factory with no arguments; the fragment keeps nothing in an arguments bundle.
     */
    public static NotificationPermissionFragment newInstance() {
        return new NotificationPermissionFragment();
    }

    /**
     * Request code 15 reaches onActivityResult, which only calls super; the granted state is
     * refreshed in onResume when the user comes back from settings.
     */
    void openNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivityForResult(intent,15);
        } else {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivityForResult(intent,15);
        }
    }

    void showPermissionInfo() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because EasyDialog hosts the view itself.
        View view = layoutInflater.inflate(R.layout.tips_info, null);
        TextView textView = (TextView) view.findViewById(R.id.tvInfoText);
        textView.setText(getString(R.string.permissions_info));
        // Only reached from infoImage's click listener, so the anchor view below is already laid
        // out.
        EasyDialog easyDialog = new EasyDialog(getActivity());
        easyDialog.setLayout(view)
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_color_black))
                .setGravity(1)
                .setLocationByAttachedView(infoImage)
                .setAnimationTranslationShow(1, 1000, -600, 100, -50, 50, 0)
                .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                .setAnimationTranslationDismiss(1, 500, -50, 800)
                .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                .setMatchParent(false)
                .setTouchOutsideDismiss(true)
                .setMarginLeftAndRight(24, 24)
                .show();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Called by the intro library when isPolicyRespected returns false and the user tries to
        // advance.
        Toast.makeText(getActivity(), "Please you should grant \"Read Notification Permission\"", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isPolicyRespected() {
        // Reads the secure setting on every call rather than caching it, so a later change in
        // settings is seen right away.
        return permissionChecker.isListenerEnabled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_slide, container, false);
        // Created here because it needs the activity; isPolicyRespected and onResume depend on
        // this assignment.
        permissionChecker = new PermissionChecker(getActivity());
        grantButton = (Button) view.findViewById(R.id.btGrantReadNotifications);
        infoImage = (ImageView) view.findViewById(R.id.ivReadNotificationsInfo);
        overlayLayout = (RelativeLayout) view.findViewById(R.id.overlayGrantStuff);
        alreadyGrantedText = (TextView) view.findViewById(R.id.tvAlreadyGranted);

        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
            }
        });
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionInfo();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the settings screen, so the overlay
        // reflects a grant made there.
        if (permissionChecker.isListenerEnabled()) {
            overlayLayout.setVisibility(View.GONE);
            alreadyGrantedText.setVisibility(View.VISIBLE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
            alreadyGrantedText.setVisibility(View.GONE);
        }
    }
}
