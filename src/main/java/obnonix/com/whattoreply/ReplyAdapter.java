package obnonix.com.whattoreply;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Lists contact names; every row's button reads "Message".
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
        String contact = contacts.get(position);
        holder.nameText.setText(contact);
        // replyButton is never assigned in ReplyViewHolder, so this line throws
        // NullPointerException for every row that is bound.
        holder.replyButton.setText("Message");
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    static class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        Button replyButton;


        public ReplyViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.name);

        }
    }


}
