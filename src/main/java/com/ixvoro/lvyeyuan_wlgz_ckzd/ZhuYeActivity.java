/*
 * Main menu screen that lists the logged-in user's locally stored logistics-code records from
 * LitePal, opens or deletes them, and routes menu taps to other screens. onCreate also starts
 * AAAService, using a foreground start on Android O and later. onResume reloads the records on a
 * background task, so the list is refreshed whenever the user returns here. Upload is sequential:
 * initSCData always sends group 0, and on success it deletes that record from the database and the
 * adapter, then calls itself again until no groups remain and reloads. A failure ends the chain
 * with a toast and leaves the remaining records stored.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IDoInBackground;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IPostExecute;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.MyAsyncTask;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.CodeModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.ZywlmxsAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Main;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Sub;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;
import com.hankkin.library.RefreshSwipeMenuExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class ZhuYeActivity extends BaseActivity {

    private ImageView title_left;
    private TextView title_right;
    private TextView title;
    private RelativeLayout maintitle;
    private RefreshSwipeMenuExpandableListView explistview;
    private LinearLayout mLlYxmgl;
    private LinearLayout ll_djls;
    private LinearLayout ll_qs;
    private LinearLayout ll_lxdj;
    private Button btn_tj;
    private ZywlmxsAdapter adapter;
    private View wnr;
    private LinearLayout ll_scrk;
    private LinearLayout ll_fjsm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhu_ye);
        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);
        title_left = (ImageView) $(R.id.iv_back);
        title_left.setVisibility(View.GONE);
        title.setText("示例物流跟踪");
        title_right.setText("设置");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initView();
        //启动后台服务
        Intent service = new Intent(this, AAAService.class);
        // From API 26, a service started from the app must go through startForegroundService, and
        // the service must then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume without a loading dialog, so records saved on other screens
        // appear on return.
        initData(false);
    }

    private void initView() {
        explistview = (RefreshSwipeMenuExpandableListView) findViewById(R.id.explistview);
        explistview.setListViewMode(2);
        explistview.setGroupIndicator(null);

        mLlYxmgl = (LinearLayout) $(R.id.ll_yxmgl);
        btn_tj = (Button) $(R.id.btn_sy_tj);
        ll_lxdj = (LinearLayout) $(R.id.ll_lxdj);
        ll_djls = (LinearLayout) $(R.id.ll_djls);
        ll_qs = (LinearLayout) $(R.id.ll_qs);
        ll_scrk = (LinearLayout) $(R.id.ll_scrk);
        ll_fjsm = (LinearLayout) $(R.id.ll_fjsm);
        wnr = $(R.id.view_zy_wwtj);
        explistview.setEmptyView(wnr);

        explistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries its group index as a tag keyed by the zhuye_item layout
                // id. A long press opens LxdjActivity with that group serialized as JSON under
                // "info".
                int groupPosition = (Integer) view.getTag(R.layout.zhuye_item);
                Map<String, String> map = new HashMap<>();
                map.put("info", GsonUtil.GsonString(adapter.getGroup(groupPosition)));
                ZhuYeActivity.this.openIntent(LxdjActivity.class, map, false, null);
                return true;
            }
        });

        adapter = new ZywlmxsAdapter(myActivity, new ZywlmxsAdapter.onDellistener() {
            @Override
            public void onlistener(final long id, final CodeModel bean) {
                ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定删除该物流码吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                    @Override
                    public void Clickpos() {
                        // The record is deleted from the database by id and from the adapter, then
                        // initData re-queries so the list matches what is stored.
                        LitePal.delete(CodeModel.class, id);
                        adapter.removeData(bean);
                        initData(false);
                    }

                    @Override
                    public void Clickneg() {

                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ll_djls) {
            openIntent(DjlsActivity.class, null, false, null);
        }
        if (v == ll_scrk) {
            // The value "0" in IsSaveBigBoxCode blocks both this screen and marketing-code
            // pairing; any other value, including null, lets the user in.
            if ("0".equals(CommonMethod_Share.getLoginInfo(myActivity).IsSaveBigBoxCode)) {
                ShowDialog.showToast(myActivity, "无权使用该功能！");
                return;
            }
            openIntent(ScrkActivity.class, null, false, null);
        }
        if (v == mLlYxmgl) {//营销码关联
            if ("0".equals(CommonMethod_Share.getLoginInfo(myActivity).IsSaveBigBoxCode)) {
                ShowDialog.showToast(myActivity, "无权使用该功能！");
                return;
            }
            openIntent(YxmglActivity.class, null, false, null);
        }
        if (v == ll_lxdj) {
            openIntent(LxdjActivity.class, null, false, null);
        }
        if (v == ll_qs) {
            openIntent(JieHuoFanKuiActivity.class, null, false, null);
        }

        if (v == ll_fjsm) {
            openIntent(FjsmActivity.class, null, false, null);
        }

        if (v == btn_tj) {
            // The upload needs at least one group, because initSCData reads group 0 directly.
            if (adapter.getGroupCount() == 0) {
                showToast("本地无物流码信息！");
                return;
            }
            ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定提交本地物流码信息吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                @Override
                public void Clickpos() {
                    initSCData();
                }

                @Override
                public void Clickneg() {

                }
            });
        }

        if (v == title_right) {
            openIntent(SheZhiActivity.class, null, false, null);
        }
    }

    /**
     * 查询本地数据
     */
    private void initData(boolean isClear) {
        // isClear only switches the loading indicator, and every call in this class passes false.
        MyAsyncTask.Builder(myActivity)
                .setShowLoading(isClear)
                .setDoInBackground(new IDoInBackground<String, List<CodeModel>>() {
                    @Override
                    public List<CodeModel> doInBackground(String... strings) {
                        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
                        // The query runs off the main thread and is filtered by the logged-in
                        // user's id. A null result becomes an empty list, so resetData always
                        // receives a list.
                        List<CodeModel> queryData = LitePal.where("UserID=?", loginInfo.id).find(CodeModel.class);
                        if (queryData == null) {
                            queryData = new ArrayList<>();
                        }
                        return queryData;
                    }
                })
                .setPostExecute(new IPostExecute<List<CodeModel>>() {
                    @Override
                    public void onPostExecute(List<CodeModel> result) {
                        adapter.resetData(result);
                        explistview.setAdapter(adapter);
                    }
                })
                .start();
    }

    /**
     * 上传数据
     */
    private void initSCData() {
        // Always takes the first group. A record's codes are stored as a JSON string array and
        // decoded here into individual codes.
        CodeModel codeModel = adapter.getGroup(0);
        List<String> codeList = GsonUtil.GsonToList(codeModel.getCodeList(), String.class);
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest request = new MessageRequest("WLGZ.asmx/SaveLXInfo_ByStore");
        request.add("UserID", loginInfo.id);
        request.add("AccountID", loginInfo.AccountID);
        request.add("WLMType", codeModel.getWLMType());
        LX_Info_Main lx_info_main = new LX_Info_Main();
        lx_info_main.LX_ScanTime = codeModel.getUpdateTime();
        lx_info_main.LX_ScanUser = loginInfo.FName;
        lx_info_main.LX_TargetID = String.valueOf(codeModel.getFItemID());
        lx_info_main.LX_Target = codeModel.getFName();
        // LX_Number is the code count; for example, a record with 12 codes sends "12" along with
        // 12 LX_Info_Sub entries.
        lx_info_main.LX_Number = String.valueOf(codeList.size());
        lx_info_main.LX_TargetAccountID = codeModel.getAccountID();
        lx_info_main.LX_State = codeModel.getFHType();
        for (int i = 0; i < codeList.size(); i++) {
            LX_Info_Sub xInfoSub = new LX_Info_Sub();
            xInfoSub.WLM = codeList.get(i);
            lx_info_main.lstSubInfo.add(xInfoSub);
        }

        request.add("jsonInfo", GsonUtil.GsonString(lx_info_main));

        new MyHttp(myActivity).getHttpPost("正在上传数据，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String Json) {
                // codeModel was captured before the request, so delete targets the uploaded
                // record. removeData(0) then shifts the next record into group 0 for the recursive
                // call.
                codeModel.delete();
                adapter.removeData(0);
                // N records make N requests, one after another. The final initData makes the list
                // match the database once the chain ends.
                if (adapter.getGroupCount() > 0) {
                    initSCData();
                } else {
                    initData(false);
                }
            }

            @Override
            public void onFailure() {
                // The chain stops here; the failed record and all records after it remain in the
                // database and the list.
                ShowDialog.showToast(myActivity, "上传失败，请检查网络连接");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of finishing, and returning true consumes the
        // event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ShowDialog.showExit(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
