/*
 * Shows receipt detail lines in rkjs_item rows with two editable quantities: received (flag 1) and
 * consigned delivery (flag 2). Each holder owns one TextWatcher per field. onBindViewHolder
 * detaches them while it refills the text, and every later edit goes through onQtyEdited. That
 * method passes the parsed number to the hosting Context as a SaveEditListener, redraws this row's
 * difference from mData and rebinds the last row, which is treated as the total and has both
 * fields disabled.
 */
package com.syvonia.pdadevice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.bean.T_detail;

import java.util.Collection;
import java.util.List;

/**
 * 入库接收明细适配器。实收、委托配送数量可编辑，修改后回调界面的 SaveEdit；
 * 最后一行为服务端给出的合计行（不可编辑），随修改刷新。
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private List<T_detail> mData;
    private Context context;
    private InputMethodManager imm;

    public MyAdapter(Context context, List<T_detail> data, InputMethodManager imm) {
        this.mData = data;
        this.context = context;
        this.imm = imm;
    }

    /**
     * Mutates the list passed to the constructor and rebinds every row; returns this for chaining.
     */
    public MyAdapter loadMore(Collection<T_detail> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
        return this;
    }

    /**
     * 保存修改的数量：flag 1-实收数量 2-委托配送数量
     */
    public interface SaveEditListener {
        void SaveEdit(int position, int quty, int flag);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.rkjs_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T_detail d = mData.get(position);
        // The last position is the total row whatever its data holds; with a single item, that one
        // row is the total and cannot be edited.
        boolean total = position == mData.size() - 1;
        holder.tv1.setText(d.getItem());
        holder.tv2.setText(d.getItemDescSecondary());
        holder.tv3.setText(d.getlColor());
        holder.tv4.setText(d.getlSize());
        holder.tv5.setText(text(d.getQtyExpected()));
        holder.tv6.setText(text(d.getQtyDiff()));
        // 绑定时先移除监听，避免回填数字触发保存
        holder.et_jssl.removeTextChangedListener(holder.jsslWatcher);
        holder.et_wtps.removeTextChangedListener(holder.wtpsWatcher);
        holder.et_jssl.setText(text(d.getQtyReceived()));
        holder.et_wtps.setText(text(d.getQtyTiepai()));
        holder.et_jssl.setEnabled(!total);
        holder.et_wtps.setEnabled(!total);
        // The watchers are attached only after setText and setEnabled, so refilling the fields
        // never calls SaveEdit; from here on, user edits reach onQtyEdited.
        holder.et_jssl.addTextChangedListener(holder.jsslWatcher);
        holder.et_wtps.addTextChangedListener(holder.wtpsWatcher);
    }

    private static String text(Integer i) {
        // Null quantities show as an empty field; a field the user empties is later saved as 0,
        // not null.
        return i == null ? "" : String.valueOf(i);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /** 数量修改后回调界面并刷新本行差异与合计行 */
    private void onQtyEdited(ViewHolder holder, Editable s, int flag) {
        // The position is looked up from the holder at edit time, because the holder may now show
        // a different row than when its watcher was created.
        int position = holder.getAdapterPosition();
        // Skips holders not bound to any position and skips the total row, so the disabled total
        // fields never trigger a save.
        if (position == RecyclerView.NO_POSITION || position == mData.size() - 1) return;
        // Empty text is saved as 0; for example, clearing et_wtps on row 2 calls SaveEdit(2, 0,
        // 2).
        int quty = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.toString());
        ((SaveEditListener) context).SaveEdit(position, quty, flag);
        // Reads qtyDiff back from mData so the shown difference reflects what SaveEdit stored.
        // Only tv6 is set here, which leaves the EditText being typed in untouched.
        holder.tv6.setText(text(mData.get(position).getQtyDiff()));
        // Rebinds the total row; with 5 items that is position 4.
        notifyItemChanged(mData.size() - 1);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6;
        EditText et_jssl, et_wtps;
        TextWatcher jsslWatcher, wtpsWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            tv5 = itemView.findViewById(R.id.tv5);
            tv6 = itemView.findViewById(R.id.tv6);
            et_jssl = itemView.findViewById(R.id.et_jssl);
            et_wtps = itemView.findViewById(R.id.et_wtps);
            // Created once per holder and reused across binds, so the remove and add calls in
            // onBindViewHolder always refer to the same watcher objects.
            jsslWatcher = new QtyWatcher(this, 1);
            wtpsWatcher = new QtyWatcher(this, 2);
        }
    }

    /**
     * Acts only on the finished text; flag tells onQtyEdited which field changed.
     */
    private class QtyWatcher implements TextWatcher {
        private final ViewHolder holder;
        private final int flag;

        QtyWatcher(ViewHolder holder, int flag) {
            this.holder = holder;
            this.flag = flag;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            onQtyEdited(holder, s, flag);
        }
    }
}
