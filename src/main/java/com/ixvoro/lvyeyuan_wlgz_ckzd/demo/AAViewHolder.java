/*
 * Caches one inflated row and its child views for AAComAdapter; get reuses the holder stored in a
 * recycled row's tag or inflates a new row.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.demo;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * AAComAdapter 的行视图缓存
 */
public class AAViewHolder {

    /**
     * Maps a view id to its child view, so findViewById runs once per id per row.
     */
    private SparseArray<View> views = new SparseArray<>();
    private View convertView;
    private int position;

    private AAViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because the ListView attaches the row itself; the parent still
        // supplies the layout params.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // Expects any convertView to come from this class, since its tag must be an AAViewHolder.
        AAViewHolder holder = convertView == null ? new AAViewHolder(context, parent, layoutId) : (AAViewHolder) convertView.getTag();
        // Updated on every bind, because a recycled holder may have shown a different row.
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTV(int id) {
        return (TextView) getView(id);
    }

    public TextView getTextView(int id, String text) {
        TextView tv = getTV(id);
        tv.setText(text);
        return tv;
    }

    public void setText(int id, String text) {
        getTV(id).setText(text);
    }

    public ImageView getImage(int id) {
        return (ImageView) getView(id);
    }
}
