/*
 * Shows colour swatches in a RecyclerView and keeps the selected index in the adapter itself.
 * Binding scales each swatch from that index. A tap moves the index, rebinds the old and new
 * swatches so their scales swap, then reports the new position to the listener.
 */
package com.cydania.trendingsms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One swatch per colour; the selected swatch is drawn full size and the others smaller. A tap
 * selects the swatch and hands its position to the ColorSelectListener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.SwatchHolder> {

    public interface ColorSelectListener {
        void onColorSelected(int position);
    }

    Context context;
    int[] colors;
    /**
     * Index into colors of the full-size swatch; it is not checked against the array, so a value
     * outside it leaves every swatch small.
     */
    int selected;
    ColorSelectListener listener;

    public ColorPickerAdapter(Context context, int[] colors, int selected, ColorSelectListener listener) {
        this.context = context;
        this.colors = colors;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SwatchHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors[position]);
        // E.g. with selected 2, position 2 binds at scale 1 and every other position at 0.7.
        float scale = position == selected ? 1f : 0.7f;
        holder.itemView.setScaleX(scale);
        holder.itemView.setScaleY(scale);
        holder.itemView.setOnClickListener(v -> {
            int previous = selected;
            // The position is read when the tap happens, not captured at bind time, because the
            // holder can be rebound to another item before it is tapped.
            selected = holder.getAdapterPosition();
            // Both items are rebound so onBindViewHolder recomputes their scales; tapping the
            // already selected swatch rebinds that one item twice.
            notifyItemChanged(previous);
            notifyItemChanged(selected);
            listener.onColorSelected(selected);
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(View itemView) {
            super(itemView);
        }
    }
}
