/*
 * Presents the user_guide_m1_item strings as a tappable list for the listener set through
 * setListener. Binding fills the row text and tags the row with its position. The adapter,
 * installed as each row's click handler, reads the tag back on a tap and passes it on, or drops
 * the tap when no listener is set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.R;

public class UserGuideAdapter extends
        RecyclerView.Adapter<UserGuideAdapter.TextViewHolder> implements View.OnClickListener {

    private Context context;
    private UserGuideAdapter.OnItemClickListener listener = null;
    private String[] items;

    public UserGuideAdapter(Context context) {
        this.context = context;
        // The array is loaded once in the constructor and fixes the item count.
        this.items = context.getResources().getStringArray(R.array.user_guide_m1_item);
    }

    @Override
    public int getItemCount(){
        return items.length;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (int)v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(final TextViewHolder holder, int position) {
        holder.text.setText(items[position]);
        // The tag is set on every bind because onClick has no other way to tell rows apart.
        holder.itemView.setTag(position);
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Same layout and text id as the touch guide adapter, so only the string array differs.
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_userguide_item, parent, false);
        TextViewHolder holder = new TextViewHolder(itemView);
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

    public void setListener(final UserGuideAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
