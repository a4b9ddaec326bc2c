/*
 * Shows the logged-in account's feedback records in a paged, refreshable list, ten records per
 * request. The page field is shared by the refresh listener, the empty-view tap and the response
 * callbacks. Refresh and the tap reset it to 1, and load-more increments it before requesting. The
 * callbacks roll it back when a later page fails or comes back empty. Page 1 replaces the
 * adapter's rows while later pages are appended, and each row has a phone button that asks for
 * confirmation before opening the dialer.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.JhfkInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;

public class JieHuoFanKuiActivity extends BaseActivity {

    private TextView title;
    private TextView title_right;
    private RelativeLayout maintitle;

    private RefreshSwipeMenuListView rslv;
    private AAComAdapter<JhfkInfo.jhfkInfo> adapter;
    private View jhfk_wnr;

    /**
     * Both callbacks change page before calling initData, because initData reads the field to
     * build the request; they pass false so no loading dialog is shown.
     */
    RefreshSwipeMenuListView.OnRefreshListener refreshListener = new RefreshSwipeMenuListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page=1;
            initData(false);
        }

        @Override
        public void onLoadMore() {
            page++;
            initData(false);
        }
    };

    /**
     * 1-based page index sent to the server; onSuccess and onFailure also read it to choose
     * between replacing and appending rows.
     */
    private int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qian_shou);
        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);

        title.setText("接货反馈");
        title_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        initView();
        // Passing true shows the loading message for the first fetch only.
        initData(true);
    }

    private void initView() {

        rslv = (RefreshSwipeMenuListView) findViewById(R.id.rslv_jhfk);
        jhfk_wnr = $(R.id.view_jhfk_wnr);

        // The empty view is displayed while the adapter holds no rows.
        rslv.setEmptyView(jhfk_wnr);
        rslv.setListViewMode(3);
        rslv.setOnRefreshListener(refreshListener);

        // Starts with an empty list; rows arrive only through resetData and addData in initData.
        adapter=new AAComAdapter<JhfkInfo.jhfkInfo>(myActivity, R.layout.jhfk_item, new ArrayList<JhfkInfo.jhfkInfo>(),false) {
            @Override
            public void convert(AAViewHolder holder, final JhfkInfo.jhfkInfo t) {

                holder.getTextView(R.id.tv_name,"编　号："+t.LX_No+"\n网　点："+t.WangDianName+"\n姓　名："+t.OperatorName+"\n时　间："+t.AddTime);
                holder.getTextView(R.id.tv_dh,"电　话："+t.OperatorTel);
                holder.getTextView(R.id.tv_text,t.Content);

                holder.getImage(R.id.img_dh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping does nothing when isText(t.OperatorTel) is true, so a row
                        // without a usable number opens no dialog.
                        if (!isText(t.OperatorTel)) {
                            ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定联系该反馈人员吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                                @Override
                                public void Clickpos() {
                                    Intent intent=new Intent();
                                    // ACTION_DIAL only fills the dialer with the number; the user
                                    // still places the call.
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:"+t.OperatorTel));
                                    startActivity(intent);
                                }

                                @Override
                                public void Clickneg() {

                                }
                            });
                        }
                    }
                });
            }

        };

        rslv.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // Tapping the empty view reloads from page 1, this time with the loading dialog.
        if (jhfk_wnr==v){
            page=1;
            initData(true);
        }
    }


    private void initData(boolean isloading) {
        // AccountID and UserID from the saved login go with every page request.
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);

        MessageRequest messageRequest = new MessageRequest("WLGZ.asmx/GetFeedbackList_ByStore");
        messageRequest.add("limit", "10");
        messageRequest.add("page", page + "");
        messageRequest.add("AccountID", loginInfo.AccountID);
        messageRequest.add("UserID", loginInfo.id);
        new MyHttp(myActivity).getHttpPost("正在获取数据，请稍等...", messageRequest, isloading, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String s) {
                // complete() is called in both callbacks, so the list is told the request finished
                // on success and failure alike.
                rslv.complete();
                JhfkInfo info = GsonUtil.GsonToBean(s, JhfkInfo.class);

                if (page==1){
                    adapter.resetData(info.result);
                }else{
                    // An empty later page undoes the increment. For example, if page 3 returns no
                    // rows, page goes back to 2, so the next load-more asks for page 3 again
                    // rather than 4.
                    if (info.result.size()==0)page--;
                    adapter.addData(info.result);
                }

            }

            @Override
            public void onFailure() {
                rslv.complete();
                // A failed load-more rolls back the same way; page 1 is never lowered.
                if (page>1)page--;
            }
        });
    }
}
