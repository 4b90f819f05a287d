/*
 * Shows the voice-guidance languages from a string array as a list with a check icon on one row,
 * and moves that icon when a row is tapped. onCreateViewHolder makes the adapter every row's click
 * handler. onBindViewHolder records the holder, tags its row with the position and shows the icon
 * only when the position equals AppState.voiceLanguage. On a tap, with a listener set, selectItem
 * sweeps the recorded holders so only rows tagged with the tapped position keep the icon, then the
 * position goes to the listener. Nothing here writes AppState.voiceLanguage, so a later rebind
 * marks whatever that value then holds.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.R;

import java.util.ArrayList;

public class LanguageAdapter extends
        RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> implements View.OnClickListener {

    private Context context;
    private LanguageAdapter.OnItemClickListener listener = null;
    private String[] languages;
    /**
     * Every bound holder is appended and never removed, so it grows with each rebind; a holder's
     * row is the position tagged on its view at its last bind, not its index here.
     */
    private ArrayList<LanguageViewHolder> holders = new ArrayList<>();

    public LanguageAdapter(Context context) {
        this.context = context;
        // The array is read once, so getItemCount stays at its length for the adapter's life.
        this.languages = context.getResources().getStringArray(R.array.voice_guidance_item);
    }

    @Override
    public int getItemCount(){
        return languages.length;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Without a listener a tap does nothing at all, not even moving the icon.
            selectItem((int)v.getTag());
            // The tapped row's icon is also shown directly through its own view.
            v.findViewById(R.id.iv_done).setVisibility(View.VISIBLE);
            listener.onItemClick(v, (int)v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, int position) {
        // A recycled holder is added again on each rebind; in selectItem the repeats get the same
        // visibility, so they do not change the result.
        holders.add(holder);
        // The preselected row is whichever index equals AppState.voiceLanguage.
        if (position == AppState.voiceLanguage){
            holder.doneIcon.setVisibility(View.VISIBLE);
        } else {
            holder.doneIcon.setVisibility(View.GONE);
        }
        holder.languageName.setText(languages[position]);
        holder.itemView.setTag(position);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycleview_item, parent, false);
        LanguageViewHolder holder = new LanguageViewHolder(itemView);
        // One handler serves every row; the tapped position comes only from the tag set in
        // onBindViewHolder.
        itemView.setOnClickListener(this);
        return holder;
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView languageName;
        public ImageView doneIcon;

        public LanguageViewHolder(final View itemView) {
            super(itemView);
            languageName = itemView.findViewById(R.id.tv_language_item);
            doneIcon = itemView.findViewById(R.id.iv_done);
        }
    }

    /**
     * Shows the icon of the holder bound to position and hides every other tracked icon.
     */
    public void selectItem(int position){
        for (LanguageViewHolder holder : holders){
            holder.doneIcon.setVisibility((int) holder.itemView.getTag() == position ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(final LanguageAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final View view, final int position);
    }
}
