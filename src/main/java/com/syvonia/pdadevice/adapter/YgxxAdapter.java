/*
 * Lists employees in ygxx_item rows with id, Chinese name, role and an on-duty label derived from
 * isFlag. One highlighted row is tracked by position in selection and changes only through
 * setSelection, which rebinds all rows. Clicks and long clicks go to the registered
 * OnItemClickListener with the row's position at the moment of the tap.
 */
package com.syvonia.pdadevice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.bean.T_user;

import java.util.Collection;
import java.util.List;

/**
 * 员工信息列表适配器，单选（选中行高亮）
 */
public class YgxxAdapter extends RecyclerView.Adapter<YgxxAdapter.ViewHolder> {
    private List<T_user> mData;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private InputMethodManager imm;
    /**
     * Starts at NO_POSITION (-1), which matches no row, so nothing is highlighted until
     * setSelection is called.
     */
    private int selection = RecyclerView.NO_POSITION;

    public YgxxAdapter(Context context, List<T_user> data, InputMethodManager imm) {
        this.mData = data;
        this.context = context;
        this.imm = imm;
    }

    public YgxxAdapter loadMore(Collection<T_user> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
        return this;
    }

    /** 标记选中行 */
    public void setSelection(int position) {
        // Accepts any int without a range check; a position past the list simply highlights
        // nothing. Rebinding every row clears the old highlight as well as drawing the new one.
        selection = position;
        notifyDataSetChanged();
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
        View v = LayoutInflater.from(context).inflate(R.layout.ygxx_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        T_user u = mData.get(position);
        holder.tv1.setText(u.getUserId());
        holder.tv2.setText(u.getUserCnName());
        holder.tv3.setText(u.getRoleName());
        // Only the exact string "Y" shows 在职; null, "N" or any other value shows 离职.
        holder.tv4.setText("Y".equals(u.getIsFlag()) ? "在职" : "离职");
        // Set in both branches because holders are recycled; otherwise a reused view would keep a
        // stale highlight.
        holder.itemView.setBackgroundColor(position == selection ? Color.parseColor("#CCF0E3") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Uses getLayoutPosition at tap time rather than the bound position, so the
                    // index stays correct after rows shift.
                    onItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(v, holder.getLayoutPosition());
                }
                // Consumes the long press so no click fires after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4;

        public ViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
        }
    }
}
