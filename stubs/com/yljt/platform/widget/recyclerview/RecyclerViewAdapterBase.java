/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) RecyclerViewAdapterBase: a RecyclerView adapter over a list, rows made by onCreateContentViewHolder/onBindContentViewHolder. */
package com.yljt.platform.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapterBase<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    protected ArrayList<T> mList = new ArrayList<>();
    protected PtrRecyclerView.Mode mode = PtrRecyclerView.Mode.DISABLED;
    private final LayoutInflater inflater;

    public RecyclerViewAdapterBase(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public void setMode(PtrRecyclerView.Mode mode) {
        this.mode = mode;
    }

    public ArrayList<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public void clear() {
        mList.clear();
    }

    public void appendList(List<T> list) {
        mList.addAll(list);
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindContentViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
