/*
 * Shows upload history for a date range in an expandable list, with a total count of the child
 * records. The range defaults to the last seven days through today. The date fields open pickers,
 * and the query button clears the list and fetches again. Pull-to-refresh calls initJLData with
 * false, while the first load and the query button pass true. Each response replaces the adapter
 * and recomputes the total.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.FjsmlsAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.PrizeRetailerMain;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.hankkin.library.RefreshSwipeMenuExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Fjsm_list extends BaseActivity {
    private TextView title, title_right;
    private View inc_wnr;
    private EditText et_awdsj_kssj, et_awdsj_jssj;
    private RefreshSwipeMenuExpandableListView explistview;
    private Button btn_awdsj_cx;
    private TextView tv_sl;
    private FjsmlsAdapter fjsmlsAdapter;
    /**
     * One Calendar is shared by both date pickers, so either picker opens at whichever date was
     * picked last, in either field.
     */
    Calendar c = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fjsm_list);
        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        title.setText("历史记录");
        title_right.setVisibility(View.GONE);
        initView();
        initListener();
        initJLData(true);
    }

    private void initView() {
        et_awdsj_kssj = (EditText) $(R.id.et_awdsj_kssj);
        et_awdsj_jssj = (EditText) $(R.id.et_awdsj_jssj);
        btn_awdsj_cx = (Button) $(R.id.btn_awdsj_cx);
        tv_sl = (TextView) findViewById(R.id.tv_sl);
        explistview = (RefreshSwipeMenuExpandableListView) findViewById(R.id.explistview);
        explistview.setListViewMode(0);
        // A null indicator removes the default expand arrow from group rows.
        explistview.setGroupIndicator(null);
        inc_wnr = findViewById(R.id.inc_wnr);
        explistview.setEmptyView(inc_wnr);
        // Start date is seven days back and end date is today, so the first load covers the last
        // week.
        et_awdsj_kssj.setText(CommonClass.getDayFromToday(-7));
        et_awdsj_jssj.setText(CommonClass.getToday());

    }

    private void initListener() {
        explistview.setOnRefreshListener(new RefreshSwipeMenuExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initJLData(false);
            }

            @Override
            public void onLoadMore() {

            }
        });


    }

    /**
     * The dates are sent exactly as the fields show them; b is passed unchanged to getHttpPost.
     */
    private void initJLData(boolean b) {
        LoginInfo info = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest request = new MessageRequest("WLGZ.asmx/GetRetailerPrizeList");
        request.add("AccountID", info.AccountID);
        request.add("StartDate", getViewText(et_awdsj_kssj));
        request.add("EndDate", getViewText(et_awdsj_jssj));
        request.add("UserID", info.id);
        new MyHttp(myActivity).getHttpPost("正在获取数据，请稍等...", request, b, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String object) {
                // complete is called on both success and failure, so the pull-to-refresh state
                // always ends.
                explistview.complete();
                List<PrizeRetailerMain> mlist = GsonUtil.GsonToList(object, PrizeRetailerMain.class);
                initSxadapter(mlist);
            }

            @Override
            public void onFailure() {
                explistview.complete();
            }
        });
    }

    private void initSxadapter(List<PrizeRetailerMain> mlist) {
        // Each result gets a new adapter instead of updating the old one.
        fjsmlsAdapter = new FjsmlsAdapter(myActivity);
        fjsmlsAdapter.resetData(mlist);
        explistview.setAdapter(fjsmlsAdapter);
        if (mlist.size() > 0) {
            // Adds up the lstSub sizes of every group; for example, groups with 3 and 2 children
            // show 5.
            int sl = 0;
            for (PrizeRetailerMain retailerMain : mlist) {
                sl = sl + retailerMain.lstSub.size();
            }
            tv_sl.setText(Html.fromHtml("条形码总条数：<font color=red>" + sl + "</font>条"));
            tv_sl.setVisibility(View.VISIBLE);
        } else {
            tv_sl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View V) {
        super.onClick(V);
        if (V == et_awdsj_kssj) {
            new DatePickerDialog(myActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    c.set(year, monthOfYear, dayOfMonth);
                    // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, so
                    // month index 2 and day 5 give "-3-5" after the year.
                    int month = c.get(Calendar.MONTH) + 1;
                    et_awdsj_kssj.setText(c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }
        if (V == et_awdsj_jssj) {
            new DatePickerDialog(myActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Writes to the same Calendar as the start picker, moving the start picker's
                    // initial date too.
                    c.set(year, monthOfYear, dayOfMonth);
                    int month = c.get(Calendar.MONTH) + 1;
                    et_awdsj_jssj.setText(c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }

        if (V == btn_awdsj_cx) {
            // Clears the list and hides the total first, so old results are not shown while the
            // new request runs or if it fails.
            initSxadapter(new ArrayList<PrizeRetailerMain>());
            initJLData(true);
        }
    }
}
