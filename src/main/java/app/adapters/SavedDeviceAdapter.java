/*
 * Lists saved earphones with the model, the word Added before the stored date, a nickname and a
 * formatted address. All four are read by index from AppState's parallel lists at bind time. The
 * adapter handles every row's clicks and, once a listener is set, reports the position tagged on
 * the row at its last bind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;

public class SavedDeviceAdapter extends
        RecyclerView.Adapter<SavedDeviceAdapter.DeviceViewHolder> implements View.OnClickListener {

    private Context context;
    private OnItemClickListener listener = null;

    public SavedDeviceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount(){
        // Unlike MyDevicesAdapter, the count follows deviceDates rather than deviceModels.
        return AppState.deviceDates.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position was boxed when stored as the tag, so the cast unboxes it back to the
            // row index.
            listener.onItemClick(v, (Integer)v.getTag());
        }
    }

    /**
     * Reads four parallel AppState lists by the same index; all must be at least as long as
     * deviceDates, which sets the item count.
     */
    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        holder.deviceName.setText(AppState.deviceModels.get(position));
        // The prefix is fixed text joined to the stored date, not a string resource.
        holder.addedDate.setText("Added " + AppState.deviceDates.get(position));
        // The text "null" in deviceNicknames means no nickname and shows an empty field; a real
        // null here throws.
        if(AppState.deviceNicknames.get(position).equals("null")) {
            holder.nickname.setText("");
        }
        else
            holder.nickname.setText(AppState.deviceNicknames.get(position));
        // The stored address goes through EarphoneUtils.addColonSeparators and the result is
        // upper-cased, so lower-case letters show in capitals.
        holder.address.setText(EarphoneUtils.addColonSeparators(AppState.deviceMacAddresses.get(position)).toUpperCase());
        holder.itemView.setTag(position);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_find_device_item, parent, false);
        DeviceViewHolder holder = new DeviceViewHolder(itemView);
        // Each inflated row gets the adapter as its click handler, so onClick serves all rows.
        itemView.setOnClickListener(this);
        return holder;
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName;
        public TextView addedDate;
        public TextView nickname;
        public TextView address;

        public DeviceViewHolder(final View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            addedDate = itemView.findViewById(R.id.tv_added);
            nickname = itemView.findViewById(R.id.tv_nickname);
            address = itemView.findViewById(R.id.tv_address);
        }
    }

    public void setListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
