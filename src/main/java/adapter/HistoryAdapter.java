/*
 * Binds a list of saved records to history rows. Each row shows the record's title (or its start
 * time when it has none), its start time, its duration and its average level. The caller supplies
 * the list and can later swap it with setData. Colours are fixed at construction from the light or
 * dark theme. Each row's tap and long press go to the one listener, which must be set before rows
 * are touched.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.models.RecordModel;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.List;

import utils.DecibelFormatter;
import utils.TimeFormatter;

/**
 * The history list: a row per record. Positions reported to the listener are one past the
 * adapter position.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    /**
     * Kept by reference, not copied, and must be non-null, since getItemCount reads its size.
     */
    private List<RecordModel> records;
    private final int textColor;
    private final int describeColor;
    private OnItemActionListener listener;

    public HistoryAdapter(Context context, List<RecordModel> records, boolean isLight) {
        this.records = records;
        // Resolved once here so every holder can apply the colours when it is created instead of
        // at each bind.
        textColor = ContextCompat.getColor(context, isLight ? R.color.theme_02_default_text : R.color.theme_04_default_text);
        describeColor = ContextCompat.getColor(context, isLight ? R.color.theme_02_describe_text : R.color.theme_04_describe_text);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setData(List<RecordModel> records) {
        this.records = records;
        // Rebinds every row, since the new list may differ anywhere.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecordModel model = records.get(position);
        String title = model.getTitle();
        // TextUtils.isEmpty treats null and "" alike, so an untitled record shows its start time
        // both as the title and below it.
        holder.title.setText(TextUtils.isEmpty(title) ? TimeFormatter.formatDateTime(model.getStartTime()) : title);
        holder.startTime.setText(TimeFormatter.formatDateTime(model.getStartTime()));
        holder.duration.setText(TimeFormatter.formatDuration(model.getDuration()));
        holder.decibel.setText(DecibelFormatter.formatDecibel(model.getAvgDecibel()));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView startTime;
        final TextView duration;
        final TextView decibel;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_history_tv_title);
            startTime = view.findViewById(R.id.item_history_tv_start_time);
            duration = view.findViewById(R.id.item_history_tv_duration);
            decibel = view.findViewById(R.id.item_history_tv_decibel);
            // Colours are set once per holder because they are the same for every row and stay
            // through recycling.
            title.setTextColor(textColor);
            decibel.setTextColor(textColor);
            startTime.setTextColor(describeColor);
            duration.setTextColor(describeColor);
            // Adding 1 makes the reported positions 1-based: the first row reports 1 and the third
            // reports 3.
            view.setOnClickListener(v -> listener.openRecordDetail(getAdapterPosition() + 1));
            view.setOnLongClickListener(v -> {
                // Returning true consumes the long press, so it is not also handled as a tap.
                listener.onDeleteItem(getAdapterPosition() + 1);
                return true;
            });
        }
    }

    public interface OnItemActionListener {
        void onDeleteItem(int position);

        void openRecordDetail(int position);
    }
}
