package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.R;

import java.util.ArrayList;

/**
 * A switch per control row; toggles are reported with their row index and new state.
 */
public class EarphoneControlsAdapter extends
        RecyclerView.Adapter<EarphoneControlsAdapter.SwitchViewHolder> implements CompoundButton.OnCheckedChangeListener {

    private Context context;
    private OnSwitchChangeListener listener = null;
    private String[] items;
    private ArrayList<Boolean> states = new ArrayList<>();

    public EarphoneControlsAdapter(Context context, ArrayList<Boolean> checkedStates) {
        this.context = context;
        // Device value 1, also the default when unset, picks the m1 labels; any other value picks
        // the touch labels.
        int selectedDevice = context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE).getInt("Select Device", 1);
        Resources res = context.getResources();
        //get button mapping for specific earphone
        if (selectedDevice == 1){
            items = res.getStringArray(R.array.earphone_controls_item_m1);
        }else{
            items = res.getStringArray(R.array.earphone_controls_item_touch);
        }
        // The caller's list is kept by reference and must have an entry for every label, or
        // binding throws.
        this.states = checkedStates;
    }

    @Override
    public int getItemCount(){
        return items.length;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onItemCheckedChanged(buttonView, (int)buttonView.getTag(), isChecked);
        }
    }

    @Override
    public void onBindViewHolder(final SwitchViewHolder holder, int position) {
        holder.label.setText(items[position]);
        // The listener is attached only after setChecked, so restoring the saved state does not
        // fire a change; a recycled switch's old listener is taken off first.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(states.get(position));
        holder.toggle.setTag(position);
        holder.toggle.setOnCheckedChangeListener(this);

               //check if it m1 or touch selected by user
        boolean status;

        // Enabling reads AppState.selectedDevice, not the preference used for the labels, so the
        // two can differ. A missing key means enabled.
        if (AppState.selectedDevice == 1) {
            //enable or disable the switch for m1 earphone
            status = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE).getBoolean("earphone_control_m1", true);
        } else {

            //enable or disable the switch for touch earphone
                status = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE).getBoolean("earphone_control_mtouch", true);
         }

        holder.toggle.setEnabled(status);
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_item_touch_controls, parent, false);
        return new SwitchViewHolder(itemView);
    }

    class SwitchViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public Switch toggle;

        public SwitchViewHolder(final View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_touch_controls_item);
            toggle = itemView.findViewById(R.id.sw_bt);
        }
    }

    public void setListener(final OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchChangeListener {
        void onItemCheckedChanged(CompoundButton buttonView, final int position, final boolean isChecked);
    }
}
