/*
 * Abstract helper for a drop-down list shown in a PopupWindow below an anchor view, where
 * subclasses supply ItemClick for taps and Convert to fill each row's text. setData copies items
 * into listdata, and each showPopWindow call builds a fresh window and adapter from that list, so
 * data should be set before showing. closePopWindow dismisses the current window and drops it.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.demo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹框List
 */
public abstract class PopupWindowList<T> {
    private List<T> listdata = new ArrayList<>();
    private ListView mListview;
    private PopupWindow popupWindow;
    private Context context;
    private int mBackground;
    private AAComAdapter<T> adapter;
    /**
     * Chooses between the mBackground drawable resource and plain white.
     */
    private boolean isBackground = true;

    public PopupWindowList(Context context) {
        this.context = context;
        mBackground = R.drawable.base_spinner_radian_line;
    }

    public PopupWindow showPopWindow(View mView) {
        View view = LayoutInflater.from(context).inflate(R.layout.base_listpopupwindow, null, false);
        if (isBackground) {
            view.setBackgroundResource(mBackground);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
        // The width matches the anchor so the list lines up under it.
        popupWindow = new PopupWindow(view, mView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.top_dialog);
        // A non-null background drawable together with setFocusable lets a touch outside the
        // window or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        mListview = (ListView) view.findViewById(R.id.listview);
        adapter = new AAComAdapter<T>(context, R.layout.base_listpopupwindow_item) {
            @Override
            public void convert(AAViewHolder holder, T item) {
                Convert((TextView) holder.getView(R.id.tv_item), item);
            }
        };
        adapter.resetData(listdata);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's item from the adapter is handed to the subclass.
                ItemClick(adapter.getItem(i));
            }
        });
        popupWindow.showAsDropDown(mView);
        return popupWindow;
    }

    public void closePopWindow() {
        // Requires a prior showPopWindow, because popupWindow is null before that call and after
        // this one.
        popupWindow.dismiss();
        popupWindow = null;
    }

    public void setData(List<T> data) {
        listdata.clear();
        listdata.addAll(data);
    }

    /**
     * Takes a drawable resource id, not a colour, and it is used only while isBackground is true.
     */
    public void setBackgroundColor(int mBackground) {
        this.mBackground = mBackground;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    public abstract void ItemClick(T data);

    public abstract void Convert(TextView tv, T data);
}
