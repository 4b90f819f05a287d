/*
 * Lists the entries of the settings_item string array, one text row each, and reports taps by
 * position. onBindViewHolder writes the text and tags the row with its position. onClick, the
 * handler set on every row in onCreateViewHolder, hands that tag to the listener if one is set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.R;

public class SettingsAdapter extends
        RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> implements View.OnClickListener {

    private Context context;
    private SettingsAdapter.OnItemClickListener listener = null;
    private String[] items;

    public SettingsAdapter(Context context) {
        this.context = context;
        // The item count is fixed at the length of the array read here.
        this.items = context.getResources().getStringArray(R.array.settings_item);
    }

    @Override
    public int getItemCount(){
        return items.length;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // With no listener set the tap is ignored; setListener can be called before or after
            // rows are bound.
            listener.onItemClick(v, (Integer)v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(final SettingsViewHolder holder, int position) {
        holder.text.setText(items[position]);
        // Rebinding a recycled row overwrites the tag, so it names the item shown.
        holder.itemView.setTag(position);
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_settings_item, parent, false);
        SettingsViewHolder holder = new SettingsViewHolder(itemView);
        itemView.setOnClickListener(this);
        return holder;
    }

    class SettingsViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public SettingsViewHolder(final View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_setttings_item);
        }
    }

    public void setListener(SettingsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
