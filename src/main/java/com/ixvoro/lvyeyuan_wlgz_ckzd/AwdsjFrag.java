/*
 * Fragment that queries records by a start date, an end date and an optional item chosen in
 * WdxzActivity, and pages the results into an expandable list ten at a time through
 * GetLXHistoryByDate_ByStore. The fields page and wdid are shared by every path. The query button,
 * pull-to-refresh, a successful return from the edit screen and a successful delete all reset page
 * to 1, which makes initJLData replace the adapter. Load-more increments page, and the response
 * callbacks step it back when nothing arrives. Long press opens LsjlxgActivity to edit a record;
 * the adapter's delete callback confirms first and then calls initDelData.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.WlmxsAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.CusInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;
import com.hankkin.library.RefreshSwipeMenuExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AwdsjFrag extends Fragment {
    private EditText et_jssj;
    private EditText et_kssj;
    private TextView tv_sl;
    private EditText sp_wd;
    private Button btn_cx;
    private RefreshSwipeMenuExpandableListView explistview;
    private WlmxsAdapter wlmxsAdapter;
    /**
     * Empty means no item chosen, and it is then sent as an empty WangDianID; onActivityResult
     * sets or clears it together with the sp_wd text.
     */
    private String wdid = "";
    /**
     * One-based page number sent with limit 10; page 1 means "replace the list" in initJLData, any
     * higher page means "append".
     */
    private int page = 1;
    private View inc_wnr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.awdsjfrag, container, false);
        et_jssj = (EditText) mView.findViewById(R.id.et_awdsj_jssj);
        et_kssj = (EditText) mView.findViewById(R.id.et_awdsj_kssj);
        tv_sl = (TextView) mView.findViewById(R.id.tv_sl);
        sp_wd = (EditText) mView.findViewById(R.id.sp_awdsjfrag_wd);
        sp_wd.setOnClickListener(onClick);
        btn_cx = (Button) mView.findViewById(R.id.btn_awdsj_cx);
        btn_cx.setOnClickListener(onClick);
        explistview = (RefreshSwipeMenuExpandableListView) mView.findViewById(R.id.explistview);
        explistview.setListViewMode(3);
        explistview.setGroupIndicator(null);
        inc_wnr = mView.findViewById(R.id.inc_wnr);
        // Both dates start as today, so a query works before any date is picked.
        et_kssj.setText(CommonClass.getToday());
        et_jssj.setText(CommonClass.getToday());
        et_kssj.setOnClickListener(onClick);
        et_jssj.setOnClickListener(onClick);
        initListener();
        return mView;
    }

    /**
     * 监听
     */
    private void initListener() {
        explistview.setOnRefreshListener(new RefreshSwipeMenuExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes onSuccess rebuild the adapter instead of appending;
                // false is passed for the flag that button queries pass as true.
                page = 1;
                initJLData(false);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; if the page comes back empty or fails, the
                // callbacks decrement it. For example, if page 3 is empty, page drops back to 2,
                // so the next load-more asks for page 3 again.
                page++;
                initJLData(false);
            }
        });
        explistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The group position comes from the row view's tag stored under the item layout
                // id, not from the flat position i.
                int parentPosition = (int) view.getTag(R.layout.wlmxs_item1);
                LX_Info lx_info = wlmxsAdapter.getGroup(parentPosition);
                // Long press is ignored once the record is more than 30 days old; getDaysBetween
                // gives minutes. Returning true still consumes the event.
                if (CommonClass.getDaysBetween(lx_info.LX_ScanTime, CommonClass.getTime()) > 30 * 24 * 60) {
                    return true;
                }
                Intent intent = new Intent(getActivity(), LsjlxgActivity.class);
                // The record travels as JSON; request code 0x242 makes onActivityResult reload
                // page 1 when the edit screen returns RESULT_OK.
                intent.putExtra("lsinfo", GsonUtil.GsonString(lx_info));
                startActivityForResult(intent, 0x242);
                return true;
            }
        });
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == et_kssj) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // c is one Calendar shared by both pickers, so each dialog opens on the
                        // last date picked in either field. Calendar months are zero-based, so
                        // monthOfYear 0 is written as month 1; day and month get no zero padding.
                        c.set(year, monthOfYear, dayOfMonth);
                        int monthNum = c.get(Calendar.MONTH);// 当前月份
                        int month = monthNum + 1;
                        et_kssj.setText(c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
            if (view == et_jssj) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        c.set(year, monthOfYear, dayOfMonth);
                        int monthNum = c.get(Calendar.MONTH);// 当前月份
                        int month = monthNum + 1;
                        et_jssj.setText(c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
            // The list is cleared first, so the empty view shows at once and stale rows never mix
            // with the new query.
            if (view == btn_cx) {
                initSxadapter(new ArrayList<LX_Info>());
                page = 1;
                initJLData(true);
            }
            // The chosen item comes back under request code 0x35b in onActivityResult.
            if (view == sp_wd) {
                Intent intent = new Intent(getActivity(), WdxzActivity.class);
                startActivityForResult(intent, 0x35b);
            }
        }
    };
    Calendar c = Calendar.getInstance();

    /**
     * Reads the dates from the text fields as they stand, so a hand-typed value is sent unchanged;
     * isShape is passed straight to getHttpPost with the progress message.
     */
    private void initJLData(boolean isShape) {
        LoginInfo info = CommonMethod_Share.getLoginInfo(getActivity());
        MessageRequest request = new MessageRequest("WLGZ.asmx/GetLXHistoryByDate_ByStore");
        request.add("limit", "10");
        request.add("page", String.valueOf(page));
        request.add("AccountID", info.AccountID);
        request.add("WangDianID", wdid);
        request.add("StartDate", BaseActivity.getViewText(et_kssj));
        request.add("EndDate", BaseActivity.getViewText(et_jssj));
        request.add("UserID", info.id);
        MyHttp myHttp = new MyHttp(getActivity());
        myHttp.getHttpPost("正在获取数据，请稍等...", request, isShape, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String message) {
                // Ends the list's refresh or load-more state on both success and failure.
                explistview.complete();
                List<LX_Info> info = GsonUtil.GsonToList(message, LX_Info.class);
                // On page 1 the whole adapter is rebuilt; otherwise rows are appended to the
                // existing one.
                if (page == 1) {
                    initSxadapter(info);
                } else {
                    // An empty later page undoes the increment and shows a toast; addData is still
                    // called, with the empty list.
                    if (info.size() <= 0 && page > 1) {
                        page--;
                        ShowDialog.showToast(getActivity(), "无更多内容!");
                    }
                    wlmxsAdapter.addData(info);
                }
            }

            @Override
            public void onFailure() {
                explistview.complete();
                // Only pages above 1 are rolled back, so page never drops below 1.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Builds a fresh adapter on every call, so any rows appended by earlier load-mores are
     * dropped; its delete callback asks for confirmation before calling initDelData.
     */
    private void initSxadapter(List<LX_Info> info) {
        wlmxsAdapter = new WlmxsAdapter(getActivity(), new WlmxsAdapter.onDellistener() {
            @Override
            public void onlistener(final String id) {
                ShowDialog.showTwoBtn(getActivity(), "温馨提示：", "确定删除该条流向记录吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                    @Override
                    public void Clickpos() {
                        initDelData(id);
                    }

                    @Override
                    public void Clickneg() {
                    }
                });
            }
        });
        wlmxsAdapter.resetData(info);
        explistview.setAdapter(wlmxsAdapter);
        if (info.size() > 0) {
            // The total is taken from the first record's LX_AllNumber, so only page-1 loads update
            // it; appended pages leave it unchanged.
            tv_sl.setText(Html.fromHtml("物流码总条数：<font color=red>" + info.get(0).LX_AllNumber + "</font>件"));
            inc_wnr.setVisibility(View.GONE);
            tv_sl.setVisibility(View.VISIBLE);
            explistview.setVisibility(View.VISIBLE);
        } else {
            explistview.setVisibility(View.GONE);
            tv_sl.setVisibility(View.GONE);
            inc_wnr.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled return changes neither the selection nor the
        // list.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 0x35b:
                        if (data != null) {
                            String json = data.getStringExtra("xzwd");
                            // When isText(json) is false, the JSON is parsed, and FName and
                            // FItemID fill the field and wdid; otherwise both are cleared, so
                            // later queries run without an item.
                            if (!BaseActivity.isText(json)) {
                                CusInfo.Cus info = GsonUtil.GsonToBean(json, CusInfo.Cus.class);
                                sp_wd.setText(info.FName);
                                wdid = String.valueOf(info.FItemID);
                            } else {
                                sp_wd.getText().clear();
                                wdid = "";
                            }
                        } else {
                            // With no returned Intent, the previous selection is kept and only a
                            // toast is shown.
                            BaseActivity.showToast("选择网点失败！");
                        }
                        break;
                    case 0x242:
                        // After an edit, the list reloads from page 1 so the changed record is
                        // shown.
                        page = 1;
                        initJLData(true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除流向记录
     *
     * @param lx_no 流向编号
     */
    private void initDelData(final String lx_no) {
        // Sends the record number with the user and account ids to DeleteLXInfo_ByStore.
        LoginInfo info = CommonMethod_Share.getLoginInfo(getActivity());
        MessageRequest request = new MessageRequest("WLGZ.asmx/DeleteLXInfo_ByStore");
        request.add("UserID", info.id);
        request.add("AccountID", info.AccountID);
        request.add("LX_No", lx_no);
        MyHttp myHttp = new MyHttp(getActivity());
        myHttp.getHttpPost("正在上传数据，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String message) {
                // On success the list reloads from page 1 with the progress flag on; on failure
                // nothing changes.
                ShowDialog.showToast(getActivity(), "编号：" + lx_no + "，删除成功！");
                page = 1;
                initJLData(true);
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
