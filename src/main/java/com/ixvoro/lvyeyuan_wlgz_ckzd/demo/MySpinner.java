/*
 * Compound view that shows a selected value and opens a drop-down list of choices beneath itself.
 * Tapping the main area when there is data turns the arrow image, copies the items into a
 * PopupWindowList (leaving out the selected entry when the remove flag is on) and shows it;
 * dismissing the popup turns the arrow back. A picked item goes to the SpinnerItemClick callback
 * if one is set, otherwise to setItemClick, which closes the popup, shows the item's text, records
 * the selection and calls the position listener. Text for both the box and the list rows comes
 * from SpinnerTextView when one is set, otherwise from toString.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下拉列表
 */
public class MySpinner<T> extends LinearLayout {
    public TextView mTvText;
    public RelativeLayout mRelMain;
    public ImageView mImgSpinner;

    /**
     * One instance serves every opening of the drop-down, and its two callbacks are the only route
     * by which list taps and row text reach this view.
     */
    private PopupWindowList<T> popupWindowList;
    /**
     * List的数据
     */
    private List<T> datalist = new ArrayList<>();
    /**
     * 删除重复的数据  false=不删除 ， true=删除
     */
    private boolean isRemoveDuplicates = false;
    /**
     * 当前选中的第几个
     */
    private int selectionPosition;
    private boolean isSelection = true;
    private SpinnerItemClickListener spinnerItemClickListener;
    private SpinnerTextView spinnerTextView;
    /**
     * 当前选中的Data
     */
    private T selectionData;
    private SpinnerItemClick spinnerItemClick;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_myspinner, this, true);
        mRelMain = (RelativeLayout) findViewById(R.id.rel_main);
        mTvText = (TextView) findViewById(R.id.tv_text);
        mImgSpinner = (ImageView) findViewById(R.id.img_spinner);
        popupWindowList = new PopupWindowList<T>(context) {
            @Override
            public void ItemClick(T itemData) {
                // When an outside SpinnerItemClick is set, the popup stays open and no selection
                // is recorded unless that callback itself calls setItemClick.
                if (spinnerItemClick == null) {
                    setItemClick(itemData);
                } else {
                    spinnerItemClick.ItemClick(itemData);
                }
            }

            @Override
            public void Convert(TextView tv, T data) {
                if (spinnerTextView != null) {
                    tv.setText(spinnerTextView.getItemViewText(data));
                } else {
                    tv.setText(data.toString());
                }
            }
        };
        mRelMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list opens no popup and leaves the arrow as it is.
                if (datalist.size() == 0) {
                    return;
                }
                // Turned back to 0 by the dismiss listener below.
                mImgSpinner.animate().rotation(180);
                if (isRemoveDuplicates) {
                    // Works on a copy so that datalist keeps the selected entry. With [A, B, C]
                    // and position 1, the popup lists [A, C].
                    List<T> temp = new ArrayList<>();
                    temp.addAll(datalist);
                    temp.remove(selectionPosition);
                    popupWindowList.setData(temp);
                } else {
                    popupWindowList.setData(datalist);
                }
                popupWindowList.showPopWindow(mRelMain).setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mImgSpinner.animate().rotation(0);
                    }
                });
            }
        });

    }

    /**
     * 列表选中的内容
     */
    public void setItemClick(T itemData) {
        popupWindowList.closePopWindow();
        if (spinnerTextView != null) {
            mTvText.setText(spinnerTextView.getItemViewText(itemData));
        } else {
            mTvText.setText(itemData.toString());
        }

        selectionData = itemData;
        // indexOf searches the full datalist, not the shortened popup list, so picking C from [A,
        // C] above gives position 2. It returns the first entry that is equal by equals, or -1
        // when the item is absent.
        selectionPosition = datalist.indexOf(itemData);
        if (spinnerItemClickListener != null) {
            spinnerItemClickListener.ItemClick(selectionPosition, selectionData);
        }
    }

    /**
     * 添加Items数据
     */
    public void setItemsData(List<T> data) {
        // A null list counts as empty. The selected position goes back to 0; the first entry is
        // preselected only when there are more than one entry and setSelection(true) is in effect.
        // No listener is called.
        datalist.clear();
        selectionPosition = 0;
        if (data != null) {
            datalist.addAll(data);
        }
        // With one entry or none, the text box and selectionData keep whatever they held before.
        if (datalist.size() > 1 && isSelection) {
            selectionData = datalist.get(0);
            if (spinnerTextView != null) {
                mTvText.setText(spinnerTextView.getItemViewText(selectionData));
            } else {
                mTvText.setText(selectionData.toString());
            }
        }
    }

    /**
     * 添加Items数据
     */
    public void setItemsData(T... data) {
        // Follows the same steps as the list overload; a null array counts as empty.
        datalist.clear();
        selectionPosition = 0;
        if (data != null) {
            datalist.addAll(Arrays.asList(data));
        }
        if (datalist.size() > 1 && isSelection) {
            selectionData = datalist.get(0);
            if (spinnerTextView != null) {
                mTvText.setText(spinnerTextView.getItemViewText(selectionData));
            } else {
                mTvText.setText(selectionData.toString());
            }
        }
    }

    public List<T> getDatalist() {
        return datalist;
    }

    public void setTextGravity(int gravity) {
        // Vertical centring is always kept, and gravity adds only the horizontal part, for example
        // Gravity.RIGHT.
        mTvText.setGravity(Gravity.CENTER_VERTICAL | gravity);
    }

    /**
     * 是否默认显示第一个数据
     */
    public void setSelection(boolean selection) {
        // The flag is read only by setItemsData, so it must be set before the data for it to take
        // effect.
        isSelection = selection;
    }

    public void setSpinnerItemClickListener(SpinnerItemClickListener onSpinnerItemClickListener) {
        this.spinnerItemClickListener = onSpinnerItemClickListener;
    }

    public void setSpinnerTextView(SpinnerTextView spinnerTextView) {
        this.spinnerTextView = spinnerTextView;
    }

    public void setSpinnerItemClick(SpinnerItemClick spinnerItemClick) {
        this.spinnerItemClick = spinnerItemClick;
    }

    /**
     * 获取选中的Data
     */
    public T getSelectionData(Class<T> clazz) {
        // With nothing selected, builds a new T through its no-argument constructor and keeps it
        // as the selection. If that fails, the stack trace is printed and null is returned.
        if (selectionData == null) {
            try {
                selectionData = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selectionData;
    }

    public void setSelectionPosition(int mSelectionPosition) {
        // The position is stored even when it is out of range. Data and listener change only when
        // the list size is greater than the position, and the text box is not updated here.
        this.selectionPosition = mSelectionPosition;
        if (datalist != null && datalist.size() > selectionPosition) {
            selectionData = datalist.get(selectionPosition);
            if (spinnerItemClickListener != null) {
                spinnerItemClickListener.ItemClick(selectionPosition, selectionData);
            }
        }
    }

    public void setRemoveDuplicates(boolean mRemoveDuplicates) {
        // When true, the drop-down leaves out the entry at the selected position.
        isRemoveDuplicates = mRemoveDuplicates;
    }

    public int getSelectionPosition() {
        return selectionPosition;
    }

    /**
     * text内容转换
     *
     * @param <T>
     */
    public interface SpinnerTextView<T> {
        String getItemViewText(T t);
    }

    /**
     * 选中的位置的监听
     */
    public interface SpinnerItemClickListener<T> {
        void ItemClick(int position, T data);
    }

    /**
     * 选中的内容的监听
     */
    public interface SpinnerItemClick<T> {
        void ItemClick(T data);
    }
}
