/*
 * RecyclerView adapter for T_printloc rows, each showing a 1-based row number in tv0 and six text
 * fields in tv1 to tv6. It keeps the caller's list directly and lets callers replace,
 * clear-and-fill, append to or prepend to it, or add and drop a blank row at the top, each
 * followed by a change notice. A click on any of tv1 to tv6 reports onItemClick with the row's
 * current layout position and makes that text a focused marquee; a long press anywhere on the row
 * reports onItemLongClick.
 */
package com.syvonia.pdadevice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.bean.T_printloc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BzrwAdapter extends RecyclerView.Adapter<BzrwAdapter.ViewHolder> {
    /**
     * The list passed in is stored as is, not copied, so refresh, loadMore and insert change the
     * caller's list too.
     */
    private List<T_printloc> mData;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private InputMethodManager imm;

    /**
     * data may be null; the adapter then starts with an empty list of its own.
     */
    public BzrwAdapter(Context context, List<T_printloc> data, InputMethodManager imm) {
        this.mData = data == null ? new ArrayList<T_printloc>() : data;
        this.context = context;
        this.imm = imm;
    }

    /**
     * Returns this so calls can be chained; newData must not be null, since addAll would then
     * throw.
     */
    public BzrwAdapter refresh(Collection<T_printloc> newData) {
        mData.clear();
        mData.addAll(newData);
        notifyDataSetChanged();//通知数据已经改变
        return this;
    }

    public BzrwAdapter loadMore(Collection<T_printloc> newData) {
        mData.addAll(newData);//添加新的数据
        notifyDataSetChanged();//通知数据已经改变
        return this;
    }

    /**
     * Puts the new rows before the old ones: with [A, B] and newData [X, Y] the list becomes [X,
     * Y, A, B], so A moves from row 1 to row 3.
     */
    public BzrwAdapter insert(Collection<T_printloc> newData) {
        mData.addAll(0, newData);//在头部添加数据
        notifyDataSetChanged();//通知数据已经改变
        return this;
    }

    /**
     * May set the list to null; getItemCount then reports 0 and addNewItem starts a fresh list.
     */
    public void updateData(List<T_printloc> data) {
        mData = data;
        notifyDataSetChanged();//通知数据已经改变
    }

    /**
     * Adds a blank T_printloc at the top; every row's number then moves up by one, so the old row
     * 1 now shows 2.
     */
    public void addNewItem() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.add(0, new T_printloc());
        notifyItemInserted(0);//通知演示插入动画
        notifyItemRangeChanged(0, mData.size());//行号随位置变，其余行重新绑定
    }

    public void deleteItem() {
        // Null or empty list is a no-op, so calling this with nothing to remove is harmless.
        if (mData == null || mData.isEmpty()) {
            return;
        }
        mData.remove(0);
        notifyItemRemoved(0);//通知演示删除动画
        notifyItemRangeChanged(0, mData.size());//行号随位置变，其余行重新绑定
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the RecyclerView does the attaching and
        // the row still gets its layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.bzrw_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(final  ViewHolder holder, int position) {
        // The row number comes from the bound position, which is why inserts and removals at the
        // top rebind the whole range.
        holder.setdata(mData.get(position), position);
        holder.tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Read at click time, because the position given to onBindViewHolder goes
                    // stale once rows are inserted or removed above this one.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
                    // A marquee only scrolls while the TextView has focus, so the view is made
                    // focusable and asks for focus right after.
                    holder.tv1.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.tv1.setFocusable(true);
                    holder.tv1.setFocusableInTouchMode(true);
                    holder.tv1.requestFocus();
            }
        });
        holder.tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
                holder.tv2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.tv2.setFocusable(true);
                holder.tv2.setFocusableInTouchMode(true);
                holder.tv2.requestFocus();
            }
        });
        holder.tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
                holder.tv3.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.tv3.setFocusable(true);
                holder.tv3.setFocusableInTouchMode(true);
                holder.tv3.requestFocus();
            }
        });
        holder.tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
                holder.tv4.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.tv4.setFocusable(true);
                holder.tv4.setFocusableInTouchMode(true);
                holder.tv4.requestFocus();
            }
        });
        holder.tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
                holder.tv5.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.tv5.setFocusable(true);
                holder.tv5.setFocusableInTouchMode(true);
                holder.tv5.requestFocus();
            }
        });
        holder.tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(v, pos);
                }
                    holder.tv6.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.tv6.setFocusable(true);
                    holder.tv6.setFocusableInTouchMode(true);
                    holder.tv6.requestFocus();
            }
        });
        // Returning true consumes the long press, so no plain click fires after it on the row
        // view.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, pos);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list left by updateData.
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6;

        public ViewHolder(View itemView) {
            super(itemView);
            tv0 = itemView.findViewById(R.id.tv0);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tv3 = itemView.findViewById(R.id.tv3);
            tv4 = itemView.findViewById(R.id.tv4);
            tv5 = itemView.findViewById(R.id.tv5);
            tv6 = itemView.findViewById(R.id.tv6);
        }

        public void setdata(T_printloc row, int position) {
            // Position 0 is shown as "1".
            tv0.setText(String.valueOf(position + 1));
            tv1.setText(row.getSortLocNoParent());
            tv2.setText(row.getSortStatus());
            tv3.setText(row.getSortCreateid());
            tv4.setText(row.getStartDate());
            tv5.setText(row.getEndDate());
            tv6.setText(row.getYs());
        }
    }
}
