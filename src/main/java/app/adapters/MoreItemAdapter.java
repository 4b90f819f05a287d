/*
 * Lists the entries of the more_item string array and reports taps by position. Each row is tagged
 * with its position at bind time. The adapter is every row's click handler and passes that tag to
 * the listener when one is set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.R;

public class MoreItemAdapter extends
        RecyclerView.Adapter<MoreItemAdapter.MoreItemViewHolder> implements View.OnClickListener {

    private Context context;
    private MoreItemAdapter.OnItemClickListener listener = null;
    private String[] items;

    public MoreItemAdapter(Context context) {
        this.context = context;
        this.items = context.getResources().getStringArray(R.array.more_item);
    }

    @Override
    public int getItemCount(){
        return items.length;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the position from the last bind, so a recycled row reports the item it
            // now shows.
            listener.onItemClick(v, (int)v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(final MoreItemViewHolder holder, int position) {
        holder.text.setText(items[position]);
        holder.itemView.setTag(position);
        // Indexes 0 and 1 get no image call here; from index 2 onward, e.g. index 3, the launch
        // icon is set.
        if (position >= 2) {
            holder.icon.setImageResource(R.drawable.ic_launch_black_24dp);
        }
    }

    @Override
    public MoreItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_more_item, parent, false);
        MoreItemViewHolder holder = new MoreItemViewHolder(itemView);
        // One handler serves all rows; which item was tapped comes only from the view's tag.
        itemView.setOnClickListener(this);
        return holder;
    }

    class MoreItemViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView icon;

        public MoreItemViewHolder(final View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_more_item);
            icon = itemView.findViewById(R.id.iv_more_item);
        }
    }

    public void setListener(final MoreItemAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
