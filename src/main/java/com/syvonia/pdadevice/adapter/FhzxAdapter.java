/*
 * Binds sort-label check records to fhzx_item rows, showing asn, sortLocNo, checkStatus and
 * boxLabel, and ticks each row's checkbox from isSelected. Taps and long taps on a row go to the
 * one registered OnItemClickListener with the row's current layout position. loadMore appends to
 * the same list the adapter was given and rebinds every row.
 */
package com.syvonia.pdadevice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.bean.T_pdaCmxCheckBox;

import java.util.Collection;
import java.util.List;

/**
 * 分拣标签复核明细适配器，isSelected 记录每行是否选中（未设置的行为未选中）
 */
public class FhzxAdapter extends RecyclerView.Adapter<FhzxAdapter.ViewHolder> {
    private List<T_pdaCmxCheckBox> mData;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private InputMethodManager imm;
    /**
     * Keyed by adapter position, not by record, and positions never put read as false. Nothing in
     * this adapter writes it when the checkbox is tapped, so whoever writes it must keep it in
     * step with mData.
     */
    public SparseBooleanArray isSelected = new SparseBooleanArray();

    public FhzxAdapter(Context context, List<T_pdaCmxCheckBox> data, InputMethodManager imm) {
        this.mData = data;
        this.context = context;
        this.imm = imm;
    }

    /**
     * Appends to the list passed to the constructor, so the caller's list grows too, then rebinds
     * every row; returns this for chaining.
     */
    public FhzxAdapter loadMore(Collection<T_pdaCmxCheckBox> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.fhzx_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        T_pdaCmxCheckBox d = mData.get(position);
        // Set on every bind because holders are reused; without it a recycled row would keep the
        // previous row's tick.
        holder.cb_xz.setChecked(isSelected.get(position));
        holder.tv1.setText(d.getAsn());
        holder.tv2.setText(d.getSortLocNo());
        holder.tv3.setText(d.getCheckStatus());
        holder.tv4.setText(d.getBoxLabel());
        // The row and tv2 share one listener, so a tap on the tv2 cell reports the same row click
        // even if that view takes clicks itself. The position is read at click time through
        // getLayoutPosition rather than taken from the bind argument, so it stays correct after
        // rows move.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.tv2.setOnClickListener(click);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                }
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_xz;
        TextView tv1, tv2, tv3, tv4;

        public ViewHolder(View itemView) {
            super(itemView);
            cb_xz = itemView.findViewById(R.id.cb_xz);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
        }
    }
}
