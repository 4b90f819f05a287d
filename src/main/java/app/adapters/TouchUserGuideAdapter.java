/*
 * Shows the user_guide_touch_item strings as a list and tells a listener which one was tapped. It
 * uses the same row layout and text view as the other guide adapters here. Each row is tagged with
 * its position when bound, and onClick forwards that tag if a listener is set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.R;

public class TouchUserGuideAdapter extends
        RecyclerView.Adapter<TouchUserGuideAdapter.TextViewHolder> implements View.OnClickListener {

    private Context context;
    private OnItemClickListener listener = null;
    private String[] items;

    public TouchUserGuideAdapter(Context context) {
        this.context = context;
        // The row count equals this array's length and does not change later.
        this.items = context.getResources().getStringArray(R.array.user_guide_touch_item);
    }

    @Override
    public int getItemCount(){
        return items.length;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is the tag from the row's latest bind; a tap with no listener does
            // nothing.
            listener.onItemClick(v, (int)v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(final TextViewHolder holder, int position) {
        holder.text.setText(items[position]);
        holder.itemView.setTag(position);
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_userguide_item, parent, false);
        TextViewHolder holder = new TextViewHolder(itemView);
        // Every row shares this adapter as its click handler.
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

    public void setListener(TouchUserGuideAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
