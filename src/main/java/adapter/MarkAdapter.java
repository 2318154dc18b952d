/*
 * Shows a record's marks as rows of time, level and note, from a list the caller owns and replaces
 * through setMarks or updateMark. In clickable mode, each row reports taps and edit-icon taps to
 * the listener, using the mark looked up at click time. Otherwise the edit icon is hidden and
 * nothing is reported. Colours come from the light or dark theme once, at construction.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.models.MarkItem;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.List;

import utils.DecibelFormatter;

/**
 * The marks of a record: time, dB and note per row. When clickable, a row tap and its edit icon
 * report to the listener.
 */
public class MarkAdapter extends RecyclerView.Adapter<MarkAdapter.Holder> {
    private List<MarkItem> marks;
    private final boolean clickable;
    /**
     * Used only when clickable is true.
     */
    private final MarkAdapterListener listener;
    private final int textColor;
    private final int describeColor;

    public MarkAdapter(Context context, boolean isLight, boolean clickable, List<MarkItem> marks, MarkAdapterListener listener) {
        this.clickable = clickable;
        this.marks = marks;
        this.listener = listener;
        textColor = ContextCompat.getColor(context, isLight ? R.color.theme_02_default_text : R.color.theme_04_default_text);
        describeColor = ContextCompat.getColor(context, isLight ? R.color.theme_02_describe_text : R.color.theme_04_describe_text);
    }

    /**
     * Takes the caller's list as it is and rebinds all rows.
     */
    public void setMarks(List<MarkItem> marks) {
        this.marks = marks;
        notifyDataSetChanged();
    }

    public void updateMark(List<MarkItem> marks, int index) {
        this.marks = marks;
        // Only the row at index rebinds, so the caller must keep the other rows of the new list
        // unchanged, or they go on showing their old values.
        notifyItemChanged(index);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MarkItem mark = marks.get(position);
        // Integer division by 10 turns 100 ms units into whole seconds: position 127 (12.7 s)
        // passes 12.
        holder.time.setText(DecibelFormatter.formatSeconds(mark.getPosition() / 10));
        holder.decibel.setText(mark.getDecibel() + " dB");
        // A null note is written as empty text, so a recycled row does not keep a previous mark's
        // note.
        holder.note.setText(mark.getNote() == null ? "" : mark.getNote());
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView decibel;
        final TextView note;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.item_mark_tv_time);
            decibel = view.findViewById(R.id.item_mark_tv_decibel);
            note = view.findViewById(R.id.item_mark_tv_note);
            ImageView edit = view.findViewById(R.id.item_mark_iv_edit);
            time.setTextColor(textColor);
            decibel.setTextColor(textColor);
            note.setTextColor(describeColor);
            if (clickable) {
                // The mark is fetched from marks at tap time, so it comes from the list last set,
                // not the one present when the holder was created.
                view.setOnClickListener(v -> listener.onMarkClick(marks.get(getAdapterPosition())));
                edit.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    listener.onMarkEdit(marks.get(position), position);
                });
            } else {
                edit.setVisibility(View.GONE);
            }
        }
    }

    public interface MarkAdapterListener {
        void onMarkClick(MarkItem mark);

        void onMarkEdit(MarkItem mark, int position);
    }
}
