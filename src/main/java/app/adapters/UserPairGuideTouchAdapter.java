/*
 * Shows the user_pair_guide_touch_item strings with the shared guide row layout and reports taps
 * by position. onCreateViewHolder inflates a row and makes the adapter its click handler.
 * onBindViewHolder sets the text and tags the row with its index. onClick reads the tag and calls
 * the listener, if one is set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.R;

public class UserPairGuideTouchAdapter extends
        RecyclerView.Adapter<UserPairGuideTouchAdapter.TextViewHolder> implements View.OnClickListener {

    private Context context;
    private UserPairGuideTouchAdapter.OnItemClickListener listener = null;
    private String[] items;

    public UserPairGuideTouchAdapter(Context context) {
        this.context = context;
        // The array is read once, so its length fixes the item count.
        this.items = context.getResources().getStringArray(R.array.user_pair_guide_touch_item);
    }

    @Override
    public int getItemCount(){
        return items.length;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The cast unboxes the Integer tag written at bind time back to the position.
            listener.onItemClick(v, (int)v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(final UserPairGuideTouchAdapter.TextViewHolder holder, int position) {
        holder.text.setText(items[position]);
        holder.itemView.setTag(position);
    }

    @Override
    public UserPairGuideTouchAdapter.TextViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_userguide_item, parent, false);
        // The holder type is named with its outer class, which resolves to the same inner class as
        // the short name.
        UserPairGuideTouchAdapter.TextViewHolder holder = new UserPairGuideTouchAdapter.TextViewHolder(itemView);
        itemView.setOnClickListener(this);
        return holder;
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public TextViewHolder(final View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_userguide_item);
        }
    }

    public void setListener(UserPairGuideTouchAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
