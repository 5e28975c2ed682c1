/*
 * Shows every chat that DB holds as a list of names, built in code as a RecyclerView. loadChats
 * reads DB.getAllChats, which returns chats in id order, and refills the one list handed to
 * ReplyAdapter before telling the adapter it changed. A receiver for the local "Default" action
 * calls loadChats. That receiver is registered in onCreateView and unregistered in onDestroyView,
 * so each created view holds exactly one registration.
 */
package obnonix.com.whattoreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Specific Reply" tab: the chats in DB, each with a button to set its own reply. Reloads on
 * the local "Default" broadcast, sent on every new message and on Restore.
 */
public class SpecificReplyFragment extends Fragment {

    /**
     * Refilled in place and never replaced, so the list the adapter was built with is the one that
     * loadChats changes.
     */
    private final List<String> contacts = new ArrayList<>();
    private ReplyAdapter adapter;
    private DB database;

    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Version 4 matches the other users of DB. A higher number would run onUpgrade, which
        // drops every stored chat.
        database = new DB(getContext(), 4);
        adapter = new ReplyAdapter(getContext(), contacts);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Must come after database and adapter are set. It also reads the current chats before the
        // receiver starts listening.
        loadChats();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(reloadReceiver, new IntentFilter("Default"));
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. Without it, a rebuilt view would leave the
        // old receiver still reloading a list nobody shows.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reloadReceiver);
    }

    /**
     * Names keep DB's id order, so chats appear in the order they were first stored, and a name
     * stored twice shows twice. After Anna and then Bob are added, contacts is [Anna, Bob].
     */
    void loadChats() {
        contacts.clear();
        for (ChatEntry chatEntry : database.getAllChats()) {
            contacts.add(chatEntry.name);
        }
        adapter.notifyDataSetChanged();
    }
}
