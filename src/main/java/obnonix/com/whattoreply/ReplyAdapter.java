/*
 * Binds a list of contact names to RecyclerView rows and lets the user store a custom reply for
 * each contact. Each row's button opens a dialog with a live character counter. Set rejects empty
 * text and otherwise saves it through a DB opened with version 4 and closed right away. The list
 * is held by reference, so changes the caller makes appear after a notify call.
 */
package obnonix.com.whattoreply;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Lists contact names; every row's button reads "Message" and sets that contact's own reply.
 */
public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {
    private List<String> contacts;
    private Context context;
    public ReplyAdapter(Context context, List<String> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_stack, parent, false);
        return new ReplyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ReplyViewHolder holder, int position) {
        // contact is final so the click listener captures this row's name; rebinding a recycled
        // holder replaces the old listener.
        final String contact = contacts.get(position);
        holder.nameText.setText(contact);
        holder.replyButton.setText("Message");
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDialog(contact);
            }
        });
    }

    /**
     * The General tab's reply dialog, whose Set saves the text as this contact's own reply.
     */
    void showReplyDialog(final String contact) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        final EditText text = (EditText) dialogView.findViewById(R.id.edit1);
        final TextView counter = (TextView) dialogView.findViewById(R.id.mTextView);
        // The counter's initial text serves as a template, and everything from its first "/"
        // onward is kept: with "0/100" and 5 typed characters the counter shows "5/100". The
        // layout text must contain "/".
        final String template = counter.getText().toString();
        text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counter.setText(s.length() + template.substring(template.indexOf("/")));
            }
        });
        new AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // For empty text only a toast appears; the dialog still closes, because
                        // AlertDialog buttons dismiss it after onClick by default.
                        if (text.getText().toString().equals("")) {
                            Toast.makeText(context, "You Cannot send Empty Text", Toast.LENGTH_LONG).show();
                        } else {
                            // Opened for each save and closed straight after, so no connection
                            // outlives the click.
                            DB database = new DB(context, 4);
                            database.setCustomReply(contact, text.getText().toString());
                            database.close();
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    /**
     * Static so holders keep no reference to the adapter; the views are looked up once here and
     * reused on each bind.
     */
    static class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        Button replyButton;


        public ReplyViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.name);
            replyButton = (Button) v.findViewById(R.id.replyButton);

        }
    }


}
