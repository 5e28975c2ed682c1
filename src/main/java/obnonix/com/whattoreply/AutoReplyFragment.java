/*
 * Serves as the auto-reply settings screen and also decides whether to answer an incoming chat
 * notification. Settings live in the "Preferences" SharedPreferences: the reply text, the on/off
 * flag "Notification", the group flag "GroupChecked" and two minimum intervals stored in
 * milliseconds. A local "Msg" broadcast carrying a title and ticker reaches NotificationReceiver,
 * which picks sendPersonalReply or sendGroupReply from the ticker text. Those methods throttle
 * with the last reply time kept in DB and hand the message to ReplySender, which fires the reply
 * action of the notification held in NotificationStore. The receiver is registered from
 * onCreateView to onDestroyView, and the lifecycle callbacks keep an ongoing reminder notification
 * in step with the on/off flag.
 */
package obnonix.com.whattoreply;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.michael.easydialog.EasyDialog;

import java.text.DecimalFormat;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class AutoReplyFragment extends Fragment {

    /**
     * Created in onCreateView. Both send methods read the last reply time, chat id and custom
     * reply from it and write the new reply time back, so they need the view to have been created
     * first.
     */
    DB database;
    DiscreteSeekBar seekBar;
    DiscreteSeekBar groupSeekBar;
    private PermissionChecker permissionChecker;
    /**
     * Holds every setting this screen writes. The send methods and the receiver read the same
     * keys, so a change made through the UI applies to the next incoming message.
     */
    SharedPreferences preferences;
    /**
     * Shared singleton: ReplySender obtains the same instance, so the null check in the send
     * methods and the lookup inside sendReply see the same stored notifications.
     */
    private NotificationStore notificationStore = NotificationStore.getInstance();
    SwitchCompat autoReplySwitch;

    /**
     * Overwritten by NotificationReceiver on every broadcast; only the most recent values are
     * kept.
     */
    String title;
    String ticker;
    String conversationName;
    TextView yourReplyText;
    Toolbar toolbar;
    RelativeLayout innerContainer;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    RelativeLayout replyTextLayout;
    RelativeLayout replyTextLayoutTwo;
    ImageView replyTextInfoIcon;
    ImageView timeInfoIcon;
    NativeExpressAdView adView;
    /**
     * Refreshed in onCreateView and onResume, and passed to each new ReplySender.
     */
    Context context;
    String lastText = "";
    private static String exampleValue = "EXAMPLE";

    /**
     * A single instance is kept so that onDestroyView unregisters exactly the receiver that
     * onCreateView registered.
     */
    private BroadcastReceiver messageReceiver = new NotificationReceiver();
    /**
     * Called from each AdListener.onAdLoaded. It checks whichever ad the interstitialAd field
     * holds at callback time, which is the most recently created one.
     */
    private void showInterstitialIfLoaded() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    InterstitialAd interstitialAd;
    /**
     * Millisecond fallbacks for "timeselected" and "timegroupselected", derived in onCreateView
     * from the seek bars' initial progress.
     */
    int selectedTimeDefault;
    int groupTimeDefault;
    CheckBox groupSwitch;

    /**
     * Sends one automatic reply to a personal chat named conversationTitle, rate-limited by the
     * "timeselected" interval.
     */
    public void sendPersonalReply(String conversationTitle) {
        // Seconds since the last recorded reply to this chat, truncated by integer division; e.g.
        // a reply 25500 ms ago gives 25.
        long elapsedSeconds = ((System.currentTimeMillis() - database.getLastReplyTime(conversationTitle))/1000);

        // The stored interval is in milliseconds, so it is divided down to seconds before the
        // comparison. With "timeselected" at 30000 and 25 s elapsed the reply is skipped; at 30 s
        // it is sent. A true "firstrun" flag bypasses the interval entirely.
        if(((elapsedSeconds) >= (preferences.getInt("timeselected", 10 * 1000) /1000)) || (preferences.getBoolean("firstrun", true))){
            // The reply time is recorded before sending, so every attempt restarts the interval
            // whether or not the send succeeds.
            ChatEntry chatEntry = new ChatEntry(database.getChatId(conversationTitle), conversationTitle, System.currentTimeMillis());
            database.updateChat(chatEntry);

            // Fetched only for the null check; ReplySender repeats the lookup itself.
            ReplyNotification replyNotification = notificationStore.getNotificationByConverName(conversationTitle);
            ReplySender replySender = new ReplySender(context);
            String customReply = database.getCustomReply(conversationTitle);

            // A non-empty per-chat reply from DB takes priority over the global "YourReply" text.
            if ((customReply != null) && (!customReply.equals(""))) {
                if ((replyNotification != null) && (replySender.sendReply(conversationTitle, customReply))) {
                    // Success clears the flag, so later messages have to wait out the interval.
                    preferences.edit().putBoolean("firstrun",false).commit();
                } else {
                    Log.d("Error","Occured");
                    // Failure sets the flag again. It is a single key for all personal chats, so
                    // the next personal message from any chat ignores the interval.
                    preferences.edit().putBoolean("firstrun",true).commit();
                }
            } else {
                if ((replyNotification != null) && (replySender.sendReply(conversationTitle, preferences.getString("YourReply", "Hi there, I am busy right now ...")))) {
                    preferences.edit().putBoolean("firstrun",false).commit();
                } else {
                    Log.d("Error","Occured");
                    preferences.edit().putBoolean("firstrun",true).commit();
                }

            }
        }
    }
    /**
     * Group version of sendPersonalReply, throttled by "timegroupselected" (default 5 * 60 * 1000
     * ms, so 300 s) and tracked by its own "firstrungroup" flag.
     */
    public void sendGroupReply(String conversationTitle) {

        // Same computation as the personal path. With the default of 5 * 60 * 1000 ms the
        // threshold is 300 s, so a chat answered 299 s ago is skipped.
        long elapsedSeconds = ((System.currentTimeMillis() - database.getLastReplyTime(conversationTitle))/1000);

        if(((elapsedSeconds) >= (preferences.getInt("timegroupselected", 5 * 60 * 1000) /1000)) || (preferences.getBoolean("firstrungroup", true))) {

            // As on the personal path, the reply time is stored before the send is attempted.
            ChatEntry chatEntry = new ChatEntry(database.getChatId(conversationTitle), conversationTitle, System.currentTimeMillis());
            database.updateChat(chatEntry);
            ReplyNotification replyNotification = notificationStore.getNotificationByConverName(conversationTitle);
            ReplySender replySender = new ReplySender(context);
            String customReply = database.getCustomReply(conversationTitle);
            // As on the personal path, a null or empty custom reply falls back to the default.
            if ((customReply == null) || (customReply.equals(""))) {
                if ((replyNotification != null) && (replySender.sendReply(conversationTitle, preferences.getString("YourReply", "Hi there, I am busy right now ...")))) {
                    preferences.edit().putBoolean("firstrungroup",false).commit();
                } else {
                    Log.d("Error","Occured");
                    // The group flag is independent of "firstrun", so failures on one path never
                    // lift the throttle on the other.
                    preferences.edit().putBoolean("firstrungroup",true).commit();
                }

            } else {
                if ((replyNotification != null) && (replySender.sendReply(conversationTitle, customReply))) {
                    preferences.edit().putBoolean("firstrungroup", false).commit();
                } else {

                    Log.d("Error","Occured");
                    preferences.edit().putBoolean("firstrungroup",true).commit();
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getContext();
        View view = inflater.inflate(R.layout.activity_main, container,false);
        permissionChecker = new PermissionChecker(getActivity());
        database = new DB(this.getContext(),4);
        preferences = getActivity().getSharedPreferences("Preferences",
                Context.MODE_PRIVATE);
//      For showing an admob interstitial Ad at the first launch primarily
        if(preferences.getBoolean("firstrunad", true)) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

            AdRequest adRequest  =  new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            // The ad is shown from the load callback rather than right after loadAd, because it is
            // not ready until loading finishes.
            interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    showInterstitialIfLoaded();
                }
            });

            preferences.edit().putBoolean("firstrunad",false).apply();
        }

//      Group Chat Checkbox onClick Listener
        groupSwitch = (CheckBox) view.findViewById(R.id.mySwitchGroup);
        // An OnClickListener fires only on user clicks, so setChecked below restores the saved
        // state without writing it again.
        groupSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                if(checked){
                    preferences.edit().putBoolean("GroupChecked",true).apply();
                }
                else{

                    preferences.edit().putBoolean("GroupChecked",false).apply();
                }
            }
        });
        // Defaults to checked, so group replies stay on until the user turns them off.
        groupSwitch.setChecked(preferences.getBoolean("GroupChecked", true));
//      Group Chat Checkbox onClick Listener

//      Seekbar Feature for setting the minimum time Intervals for group notifications
        groupSeekBar = (DiscreteSeekBar) view.findViewById(R.id.seekBarGroup);

        // The layout's initial progress is treated as seconds and converted to milliseconds when
        // it is below 1000, e.g. 300 becomes 300000. Larger values are taken as already in
        // milliseconds.
        groupTimeDefault = groupSeekBar.getProgress();
        if (groupTimeDefault < 1000)
        {
            groupTimeDefault = (groupSeekBar.getProgress() * 1000);
        }
        else
        {
            groupTimeDefault = groupSeekBar.getProgress();
        }

        TextView groupIntervalText = (TextView) view.findViewById(R.id.seekBarValueGroup);
        // Integer division by 1000 drops leftover milliseconds before the division by 60.00; e.g.
        // 150000 ms gives 150 s, which is 2.5 minutes and is shown as "2:5".
        double groupMinutes = (preferences.getInt("timegroupselected", groupTimeDefault)/1000)/60.00;
        groupIntervalText.setText(new DecimalFormat("##.##").format(groupMinutes).replace(".", ":"));
        // The bar works in seconds. Its progress is set before the listener is attached, so this
        // restore does not write back to preferences.
        groupSeekBar.setProgress(preferences.getInt("timegroupselected",groupTimeDefault) /1000);
        groupSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                groupIntervalText.setText(new DecimalFormat("##.##").format(value/60.00).replace(".", ":"));
                // Stored in milliseconds, the unit that sendGroupReply divides by 1000.
                preferences.edit().putInt("timegroupselected", value * 1000).apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
//      Seekbar Feature for setting the minimum time Intervals for group notifications
//      Seekbar for setting the minimum time Intervals for personal notification

        seekBar = (DiscreteSeekBar) view.findViewById(R.id.seekBar);

        // Same seconds-to-milliseconds rule as for the group bar.
        selectedTimeDefault = seekBar.getProgress();
        if (selectedTimeDefault < 1000)
        {
            selectedTimeDefault = (seekBar.getProgress() * 1000);
        }
        else
        {
            selectedTimeDefault = seekBar.getProgress();
        }
        final TextView intervalText = (TextView) view.findViewById(R.id.seekBarValue);
        final TextView intervalUnitText = (TextView) view.findViewById(R.id.seekseconds);
        // As with the group bar, the progress is restored before the listener exists.
        seekBar.setProgress(preferences.getInt("timeselected",selectedTimeDefault) /1000);

//      For getting time in minutes when crossed 60 seconds
        if(preferences.getInt("timeselected",selectedTimeDefault) /1000 > 60) {

            double minutes = (preferences.getInt("timeselected",selectedTimeDefault) /1000)/60.00;
            intervalText.setText(new DecimalFormat("##.##").format(minutes).replace(".", ":"));
            intervalUnitText.setText("Minutes");
        } else {
            intervalText.setText(String.valueOf(preferences.getInt("timeselected",selectedTimeDefault) /1000));
            intervalUnitText.setText("Seconds");
        }
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

//              For getting time in minutes when crossed 60 seconds
                if(value > 60) {

                    intervalText.setText(new DecimalFormat("##.##").format(value/60.00).replace(".", ":"));
                    intervalUnitText.setText("Minutes");
                    // Both branches store value * 1000, so the saved interval is the same
                    // whichever unit is displayed.
                    preferences.edit().putInt("timeselected", value * 1000).apply();

                } else {
                    intervalText.setText(String.valueOf(value));
                    preferences.edit().putInt("timeselected", value * 1000).apply();
                    intervalUnitText.setText("Seconds");
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
//      Seekbar for setting the minimum time Intervals for personal notification
//      For setting the default message for personal chats

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        String yourReply = preferences.getString("YourReply", "Hi there, I am busy right now ...");
        // The views wired up below are looked up only inside this branch, which runs when the
        // package name matches.
        if (getActivity().getPackageName().equals("obnonix.com.whattoreply"))
        {
            yourReplyText = (TextView) view.findViewById(R.id.yourReplyText);
            // Only the first 32 characters are previewed, with " ..." appended. The full text
            // stays in preferences and is shown by the long-press toast.
            if (yourReply.length()> 32)
            {
                yourReplyText.setText(yourReply.substring(0, 32) + " ...");
            }
            else {
                yourReplyText.setText(yourReply);
            }

            innerContainer = (RelativeLayout) view.findViewById(R.id.innerContainer);
            autoReplySwitch = (SwitchCompat) view.findViewById(R.id.mySwitch);
            replyTextLayout = (RelativeLayout) view.findViewById(R.id.infoReplyTextLayout);
            replyTextLayoutTwo = (RelativeLayout) view.findViewById(R.id.infoReplyTextLayoutTwo);
            replyTextInfoIcon = (ImageView) view.findViewById(R.id.infoReplyText);
            timeInfoIcon = (ImageView) view.findViewById(R.id.infoTime);
        }

        // Shows the second info tip, anchored to the interval info icon.
        replyTextLayoutTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View contentView = getActivity().getLayoutInflater().inflate(R.layout.tips_info, null);
                TextView tvInfoText = (TextView)contentView.findViewById(R.id.tvInfoText);
                tvInfoText.setText(getString(R.string.Reply_text_info_two));
                new EasyDialog(getActivity())
                        .setLayout(contentView)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                        .setGravity(1)
                        .setLocationByAttachedView(timeInfoIcon)
                        .setAnimationTranslationShow(1, 1000, -600, 100, -50, 50, 0)
                        .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                        .setAnimationTranslationDismiss(1, 500, -50, 800)
                        .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                        .setMatchParent(false)
                        .setTouchOutsideDismiss(true)
                        .setMarginLeftAndRight(24, 24)
                        .show();
            }
        });

        // Shows the reply-text info tip, anchored to its own info icon.
        replyTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View contentView = getActivity().getLayoutInflater().inflate(R.layout.tips_info, null);
                TextView tvInfoText = (TextView)contentView.findViewById(R.id.tvInfoText);
                tvInfoText.setText(getString(R.string.Reply_text_info));
                new EasyDialog(getActivity())
                        .setLayout(contentView)
                        .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                        .setGravity(1)
                        .setLocationByAttachedView(replyTextInfoIcon)
                        .setAnimationTranslationShow(1, 1000, -600, 100, -50, 50, 0)
                        .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                        .setAnimationTranslationDismiss(1, 500, -50, 800)
                        .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                        .setMatchParent(false)
                        .setTouchOutsideDismiss(true)
                        .setMarginLeftAndRight(24, 24)
                        .show();
            }
        });
        // A tap opens showDialog so the reply text can be edited.
        innerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        innerContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                Toast.makeText(getContext(),preferences.getString("YourReply", "Hi there, I am busy right now ..."),Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // The saved state is applied before the listener is attached, so opening the screen shows
        // no toast.
        autoReplySwitch.setChecked(preferences.getBoolean("Notification", true));
        autoReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(getActivity(), "Auto-Reply is currently ON", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("Notification", true).apply();
                    // Sets the value that was just stored. CompoundButton notifies listeners only
                    // on an actual change, so this does not re-enter the listener.
                    autoReplySwitch.setChecked(preferences.getBoolean("Notification", true));
                    // Each toggle creates a fresh InterstitialAd in the field and shows it once
                    // loaded. The reminder notification is not touched here; it changes on the
                    // next onPause or onResume.
                    interstitialAd = new InterstitialAd(getActivity());
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                    AdRequest adRequest  =  new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitialIfLoaded();
                        }});

//                    Interstitial AdMob Code
                } else{
                    Toast.makeText(getActivity(), "Auto-Reply is currently OFF", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("Notification", false).apply();
                    autoReplySwitch.setChecked(preferences.getBoolean("Notification", false));
                    interstitialAd = new InterstitialAd(getActivity());
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                    AdRequest adRequest  =  new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            showInterstitialIfLoaded();
                        }});
//                    Interstitial AdMob Code
                }
            }
        });

        adView =  (NativeExpressAdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The receiver is registered each time the view is created, and onDestroyView
        // unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter("Msg"));
        return view;
    }

    /**
     * Does the same as the group checkbox's click listener, keyed on the clicked view's id. Any
     * view other than mySwitchGroup is ignored.
     */
    public void itemClicked(View view) {

        switch (view.getId()){
            case R.id.mySwitchGroup:{
                boolean checked = ((CheckBox) view).isChecked();
                if(checked){
                    preferences.edit().putBoolean("GroupChecked",true).apply();
                }
                else{

                    preferences.edit().putBoolean("GroupChecked",false).apply();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens a dialog for editing the default reply; the text is saved only through the Set button.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        builder.setView(dialogView);

        final EditText text = (EditText) dialogView.findViewById(R.id.edit1);

        final TextView counter=(TextView)dialogView.findViewById(R.id.mTextView);
        // Captured once, so each keystroke rebuilds the counter from the original text rather than
        // from the previous update.
        final String template = counter.getText().toString();


        text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s)
            {

            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after)
            {

            }
            // Keeps everything from index 1 onward and drops the characters before indexOf("/") -
            // 1. With a counter text such as "0/50" and 7 typed characters, this yields "" + "7" +
            // "/50", i.e. "7/50".
            public void onTextChanged(CharSequence s, int start,int before, int count)   {

                // Replaces the character counter in front of the "/" with the current length
                counter.setText(template.substring(0,template.indexOf("/")-1) +
                        String.valueOf(s.length())+
                        template.substring(1,template.length()));
            }
        });

        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Empty input only shows a toast and saves nothing; any non-empty text, including
                // whitespace, is accepted.
                if (text.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "You Cannot send Empty Text", Toast.LENGTH_LONG).show();
                }
                else{
                    // Truncated above 32 characters, as in onCreateView.
                    if (text.getText().length() > 32)
                    {
                        yourReplyText.setText(text.getText().toString().substring(0, 32) + " ...");
                    }
                    else{
                        yourReplyText.setText(text.getText().toString());
                    }
                    // The full text is saved under "YourReply", the fallback that both send
                    // methods use when a chat has no custom reply.
                    preferences.edit().putString("YourReply", text.getText().toString()).apply();
                    dialog.dismiss();
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Handles "Msg" broadcasts whose extras "title" and "ticker" describe an incoming chat
     * notification.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A "Default" local broadcast is sent for every received message, before any
            // filtering.
            Intent local = new Intent("Default");
            intent.putExtra("toto", "hello");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(local);

            // The title is used as the conversation name for both the DB and the NotificationStore
            // lookups.
            title = intent.getStringExtra("title");
            ticker = intent.getStringExtra("ticker");


            Log.v("jkl", ticker);
            // A non-empty ticker without "@" counts as a personal chat, except for tickers
            // containing "added you", which get no reply.
            if(!ticker.equals("") && !ticker.contains("@") && !ticker.contains("added you")) {
                conversationName = title;
                if (preferences.getBoolean("Notification", true)) {
                    sendPersonalReply(conversationName);
                }
            }

            // A ticker containing "@" counts as a group message. This excludes the personal
            // branch, so at most one reply method runs per broadcast. Group replies need both the
            // on/off flag and "GroupChecked".
            if(!ticker.equals("") && ticker.contains("@")) {

                conversationName = title;
                if (preferences.getBoolean("Notification", true) && preferences.getBoolean("GroupChecked",true)) {
                    sendGroupReply(conversationName);
                }
            }

        }
    }

    /**
     * Posts an ongoing reminder while "Notification" is true and cancels it otherwise. Both cases
     * use id 12, so repeated calls replace or remove the same notification. The context argument
     * is used only to load the large icon.
     */
    private void updateNotification(Context context) {
        if(preferences.getBoolean("Notification", true)) {
            notificationBuilder = new NotificationCompat.Builder(getActivity())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle("WhatReply is On")
                    .setContentText("Just a Reminder")
                    .setAutoCancel(false)
                    .setOngoing(true);
            Intent resultIntent = new Intent(getActivity(), MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
            // Tapping the reminder opens MainActivity with its declared parent activities placed
            // beneath it on the back stack.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(resultPendingIntent);
            Notification notification = notificationBuilder.build();
            // FLAG_NO_CLEAR keeps the reminder from being removed by the clear-all action.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            notificationManager = (NotificationManager) (getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
            notificationManager.notify(12, notification);
        }
        else {
            notificationManager = (NotificationManager) (getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
            notificationManager.cancel(12);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        context = this.getContext();
        // Re-syncs the reminder with the on/off flag, which the switch may have changed while the
        // screen was visible.
        updateNotification(getActivity());
        if (adView != null) {
            adView.resume();
        }

        // While the permission checker reports the listener as disabled, UpgradeActivity is opened
        // on every resume.
        if(!permissionChecker.isListenerEnabled()) {
            startActivity(new Intent(getActivity(), UpgradeActivity.class));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The reminder is also refreshed on pause and on destroy, so it reflects the latest switch
        // state when the screen goes away.
        updateNotification(getActivity());
        if (adView != null) {
            adView.pause();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view does not leave the
        // receiver registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        updateNotification(getActivity());
        if (adView != null) {
            adView.destroy();
        }
    }
}
