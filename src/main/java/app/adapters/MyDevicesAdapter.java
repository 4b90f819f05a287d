/*
 * Lists the stored earphones from AppState's parallel lists, one row per entry of deviceModels.
 * Each row shows the model, an optional nickname in parentheses and a date from the same index.
 * The lists are read at bind time rather than copied, so the rows change only when the
 * RecyclerView rebinds. Taps pass the row's tagged position to a listener set through setListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.R;

public class MyDevicesAdapter extends
        RecyclerView.Adapter<MyDevicesAdapter.MyDeviceViewHolder> implements View.OnClickListener {

    private Context context;
    private MyDevicesAdapter.OnItemClickListener listener = null;
    int index = 0;

    public MyDevicesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount(){
        // Count follows deviceModels; deviceNicknames and deviceDates must be at least as long.
        return AppState.deviceModels.size();
    }

    @Override
    public void onClick(View v) {
        // A view that was never bound has no tag and its tap is dropped, as is any tap while no
        // listener is set.
        if (listener != null && v.getTag() != null) {
            listener.onItemClick(v, (int)v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(final MyDeviceViewHolder holder, int position) {
        // A null entry, "null" text and an empty string all show the bare name.
        if (AppState.deviceNicknames.get(position) == null || AppState.deviceNicknames.get(position).equals("null")
                || AppState.deviceNicknames.get(position).equals("")) {
            holder.deviceName.setText(AppState.deviceModels.get(position));
        } else {
            // A model "X" with nickname "Y" shows as "X (Y)".
            holder.deviceName.setText(AppState.deviceModels.get(position) + " (" + AppState.deviceNicknames.get(position) + ")");
        }
        // The date text comes unchanged from deviceDates at the same index.
        holder.date.setText(AppState.deviceDates.get(position));
        holder.itemView.setTag(position);
    }

    @Override
    public MyDeviceViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_my_devices_item, parent, false);
        MyDeviceViewHolder holder = new MyDeviceViewHolder(itemView);
        // Every row shares the adapter as click handler; the position is recovered from the tag
        // set in onBindViewHolder.
        itemView.setOnClickListener(this);
        return holder;
    }

    class MyDeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName;
        public TextView date;

        public MyDeviceViewHolder(final View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            date = itemView.findViewById(R.id.tv_date);
        }
    }

    public void setListener(final MyDevicesAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
