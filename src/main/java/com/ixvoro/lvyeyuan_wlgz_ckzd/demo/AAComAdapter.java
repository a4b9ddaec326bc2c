/*
 * Generic BaseAdapter backed by its own list. The data methods change that list and call
 * notifyDataSetChanged. getView gets a recycled or new AAViewHolder for layoutId and hands it,
 * with the row's item, to the subclass's convert.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.demo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行由 layoutId 填充，内容在 convert 中绑定
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

    private Context context;
    private int layoutId;
    /**
     * Owned copy: resetData and addData copy items in, so later changes to a caller's list show
     * only after another reset.
     */
    private List<T> list = new ArrayList<>();

    public AAComAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * 所有调用处都传 false，该标志不改变行为
     */
    public AAComAdapter(Context context, int layoutId, List<T> list, boolean isFlag) {
        this(context, layoutId);
        this.list.addAll(list);
    }

    public void resetData(List<T> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(T item) {
        this.list.add(item);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is ignored, but the view is still told to refresh.
     */
    public void removeData(int position) {
        if (position >= 0 && position < list.size()) {
            list.remove(position);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it skip notifyDataSetChanged.
     */
    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AAViewHolder holder = AAViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(AAViewHolder holder, T item);
}
