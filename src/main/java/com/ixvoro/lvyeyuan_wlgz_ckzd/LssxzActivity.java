/*
 * Looks up retailers by an entered ID and returns the tapped one to the calling screen. The query
 * button requires an ID, then initData posts it with the logged-in account and user to
 * GetRetailerList_CK and replaces the list with the parsed RetailerInfo rows. Pull-to-refresh,
 * load-more and tapping the empty view repeat the same query. Tapping a row serialises the chosen
 * RetailerInfo to JSON under "xzlss", sets RESULT_OK and closes the screen.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.RetailerInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.List;

public class LssxzActivity extends BaseActivity {
    private EditText et_wd;
    private View view_lxdj_wnr;
    private Button btn_cx;
    private RefreshSwipeMenuListView lv_lss;
    private AAComAdapter<RetailerInfo> adapter;
    private RelativeLayout maintitle;
    private TextView title, title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lssxz);
        maintitle = (RelativeLayout) $(R.id.main_title);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        title = (TextView) $(R.id.title_text);
        title.setText("选择零售商");
        title_right = (TextView) $(R.id.title_you);
        // No save action here; the result is sent by tapping a row.
        title_right.setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        et_wd = (EditText) $(R.id.et_wd);
        btn_cx = (Button) $(R.id.btn_cx);
        view_lxdj_wnr = $(R.id.view_lxdj_wnr);
        lv_lss = (RefreshSwipeMenuListView) $(R.id.lv_lss);
        lv_lss.setListViewMode(1);
        lv_lss.setOnRefreshListener(refreshListener);
        // The empty view also acts as a retry target, handled in onClick.
        lv_lss.setEmptyView(view_lxdj_wnr);
        adapter = new AAComAdapter<RetailerInfo>(myActivity, R.layout.wdxz_item) {
            @Override
            public void convert(AAViewHolder holder, RetailerInfo retailerInfo) {
                // Each row shows ShopPhoto, Name and Tel on three lines.
                holder.getTextView(R.id.tv_wd, retailerInfo.ShopPhoto + "\n" + retailerInfo.Name + "\n" + retailerInfo.Tel);
            }
        };
        lv_lss.setAdapter(adapter);
        lv_lss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to index
                // the adapter: with one header, a tap at position 1 selects item 0.
                position -= lv_lss.getHeaderViewsCount();
                Intent intent = new Intent();
                intent.putExtra("xzlss", GsonUtil.GsonString(adapter.getItem(position)));
                setResult(RESULT_OK, intent);
                goback(null);
            }
        });
    }

    RefreshSwipeMenuListView.OnRefreshListener refreshListener = new RefreshSwipeMenuListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initData(false);
        }

        @Override
        public void onLoadMore() {
            initData(false);
        }
    };

    @Override
    public void onClick(View v) {
        if (btn_cx == v) {
            if (isText(getViewText(et_wd))) {
                showToast("请输入网点ID");
                return;
            }
            initData(true);
        }
        if (view_lxdj_wnr == v) {
            // Retrying from the empty view skips the blank-ID check that the button applies.
            initData(true);
        }
    }

    private void initData(boolean isprogress) {
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest request = new MessageRequest("WLGZ.asmx/GetRetailerList_CK");
        request.add("RetailerID", getViewText(et_wd));
        request.add("AccountID", loginInfo.AccountID);
        request.add("UserId", loginInfo.id);
        // isprogress is true for button-driven queries and false for refresh gestures.
        new MyHttp(myActivity).getHttpPost("正在获取数据，请稍等...", request, isprogress, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String result) {
                // complete() ends the refresh or load-more state on both success and failure, so
                // the list does not stay in its loading state.
                lv_lss.complete();
                List<RetailerInfo> cusInfoList = GsonUtil.GsonToList(result, RetailerInfo.class);
                adapter.resetData(cusInfoList);
            }

            @Override
            public void onFailure() {
                // A failed query keeps the previous rows.
                lv_lss.complete();
            }
        });
    }
}
