/*
 * Edits an existing flow-direction record, passed in as JSON under the "lsinfo" extra, and uploads
 * the revised record. The user can change the branch account, the target outlet and the list of
 * logistics codes. onCreate reads the extra, then initData fetches the account list from the
 * server and falls back to local LitePal rows if that fails; both paths build the spinner and
 * prefill the form from the parsed record. Codes are added by scanning or typing and removed
 * through a confirm dialog, all through wllist and initSxadapter. Saving needs a chosen outlet and
 * at least one code.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IDoInBackground;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IPostExecute;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.MyAsyncTask;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.GongSiModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.AccountInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.CusInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Main;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Sub;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class LsjlxgActivity extends BaseActivity {
    private EditText zet_srwlm,ed_lxdj_wd;
    private Button btn_tj;
    private RefreshSwipeMenuListView rslv_ylr;
    private AAComAdapter<String> adapter;
    /**
     * Logistics codes now in the record, kept free of duplicates by every add path; the adapter is
     * reset from this list rather than keeping its own copy.
     */
    private List<String> wllist = new ArrayList<String>();
    private ImageView Img_sm;
    private TextView tv_ylr;
    private View wnr;
    private Spinner sp_fgs;
    /**
     * time is the scan time sent on save, set by initSxadapter or initSXspin. info holds the raw
     * record JSON from the launching screen and is empty when none was passed.
     */
    private String time = "", info;
    private RelativeLayout maintitle;
    private TextView title, title_right;
    private static final int SCANNING_REQUEST_CODE = 1;
    /**
     * Target outlet. FName is shown in ed_lxdj_wd and FItemID is sent as LX_TargetID; both reset
     * when the user picks another account.
     */
    private CusInfo.Cus cus = new CusInfo.Cus();
    /**
     * Accounts behind the spinner, in the same order as its entries, so the selected position
     * picks an AccountID.
     */
    List<AccountInfo> accountInfos = new ArrayList<AccountInfo>();
    /**
     * Record being edited; its LX_No tells the server which record the update overwrites.
     */
    LX_Info lx_Info = new LX_Info();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lsjlxg);
        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);
        title.setText("修改流向记录");
        title_right.setText("保存");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        // Read before initView and initData because initSXspin, reached from either load path,
        // parses it to prefill the form.
        info = getIntstr("lsinfo");
        initView();
        initData();
    }

    private void initView() {
        tv_ylr = (TextView) $(R.id.tv_lxdj_ylr);
        sp_fgs = (Spinner) $(R.id.sp_lxdj_fgs);
        sp_fgs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only user-driven selections clear the outlet, since outlets belong to an
                // account. The programmatic setSelection in initSXspin runs with pressed set to
                // false, so the prefilled outlet survives.
                if (sp_fgs.isPressed()) {
                    ed_lxdj_wd.getText().clear();
                    cus = new CusInfo.Cus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ed_lxdj_wd = (EditText) $(R.id.ed_lxdj_wd);
        zet_srwlm = (EditText) $(R.id.et_lxdj_srwlm);
        Img_sm = (ImageView) $(R.id.Img_sm);
        btn_tj = (Button) $(R.id.btn_tj);
        rslv_ylr = (RefreshSwipeMenuListView) $(R.id.lv_lxdj);
        rslv_ylr.setListViewMode(2);
        // Starts empty; rows come only from initSxadapter pushing wllist.
        adapter = new AAComAdapter<String>(myActivity, R.layout.lxdj_item, new ArrayList<String>(), false) {
            @Override
            public void convert(AAViewHolder holder, String wlm) {
                holder.getTextView(R.id.tv_wd, "物流码：" + wlm);
                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定删除该物流码吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickpos() {
                                // Removes by value, which is unambiguous because wllist never
                                // holds duplicates.
                                wllist.remove(wlm);
                                initSxadapter();
                            }

                            @Override
                            public void Clickneg() {

                            }
                        });
                    }
                });
            }
        };
        rslv_ylr.setAdapter(adapter);
        wnr = $(R.id.view_lxdj_wnr);
    }

    @Override
    public void onClick(View v) {
        if (v == Img_sm) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "list");
            openIntent(MipcaActivityCapture.class, map, false, new ActivityResultAction() {
                @Override
                void onSuccess(Intent data) {
                    // The scanner returns a JSON array of codes under "result". Each new code is
                    // appended and repeats are gathered into a comma-joined message: scanning A
                    // and B when A is already listed adds B and reports "A,".
                    if (data != null && !isText(data.getStringExtra("result"))) {
                        List<String> strings = GsonUtil.GsonToList(data.getStringExtra("result"), String.class);
                        String chfwlm = "";
                        for (int i = 0; i < strings.size(); i++) {
                            if (!wllist.contains(strings.get(i))) {
                                wllist.add(strings.get(i));
                                initSxadapter();
                                zet_srwlm.getText().clear();
                            } else {
                                chfwlm = chfwlm + strings.get(i) + ",";
                            }
                        }
                        if (!isText(chfwlm))
                            ShowDialog.showAlert(LsjlxgActivity.this, "温馨提示：", "重复物流码：" + chfwlm + "系统已自动去除重复物流码！");
                    }
                }

                @Override
                void onCancel() {

                }
            });
        }
        if (ed_lxdj_wd == v) {
            Map<String, String> map = new HashMap<String, String>();
            // The outlet picker is filtered by the AccountID of the account selected in the
            // spinner, which relies on accountInfos matching the spinner's order.
            map.put("id", accountInfos.get(sp_fgs.getSelectedItemPosition()).AccountID);
            openIntent(WdxzActivity.class, map, false, new ActivityResultAction() {
                @Override
                void onSuccess(Intent data) {
                    if (data != null) {
                        String xzwd = data.getStringExtra("xzwd");
                        if (!isText(xzwd)) {
                            // The picker returns the chosen outlet as JSON under "xzwd"; a blank
                            // value leaves the current outlet unchanged.
                            cus = GsonUtil.GsonToBean(xzwd, CusInfo.Cus.class);
                            ed_lxdj_wd.setText(cus.FName);
                        }
                    } else {
                        showToast("选择网点失败！");
                    }
                }

                @Override
                void onCancel() {

                }
            });
        }
        if (v == btn_tj) {
            // A typed code is added only if CommonClass.getQRCodeMatches accepts it.
            if (CommonClass.getQRCodeMatches(myActivity, getViewText(zet_srwlm), true)) {
                if (!wllist.contains(getViewText(zet_srwlm))) {
                    wllist.add(getViewText(zet_srwlm));
                    initSxadapter();
                    zet_srwlm.getText().clear();
                } else {
                    showToast("该物流码已存在，请勿重复添加！");
                }
            }
        }
        if (v == title_right) {
            // Save checks the outlet text and a non-empty code list before it builds the upload.
            if (isText(getViewText(ed_lxdj_wd))) {
                showToast("请选择网点！");
                return;
            }
            if (wllist.size() == 0) {
                showToast("请添加物流码！");
                return;
            }
            initSCData();
        }
    }

    private void initSxadapter() {
        // Single refresh point after any change to wllist: it rebinds the rows, updates the red
        // count and swaps between the list and the empty-state view.
        adapter.resetData(wllist);
        tv_ylr.setText(Html.fromHtml("已录入( <font color=red>" + wllist.size() + "</font> )件"));
        // Sets the scan time only when the list is empty and no time is set yet. With no record
        // passed in, this runs on the first load; the prefill path sets the time in initSXspin
        // instead.
        if (wllist.size() == 0 && isText(time))
            time = CommonClass.getTime();
        if (wllist.size() > 0) {
            wnr.setVisibility(View.GONE);
            rslv_ylr.setVisibility(View.VISIBLE);
        } else {
            wnr.setVisibility(View.VISIBLE);
            rslv_ylr.setVisibility(View.GONE);
        }
    }

    private void initData() {
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest request = new MessageRequest("WLGZ.asmx/GetAccountList_ByStore");
        request.add("AccountID", loginInfo.AccountID);
        request.add("UserID", loginInfo.id);
        new MyHttp(myActivity).getHttpPost("正在获取数据，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String result) {
                // Both load paths call initSXspin before initSxadapter, so the spinner has its
                // entries before the record prefill selects one.
                accountInfos = GsonUtil.GsonToList(result, AccountInfo.class);
                initSXspin();
                initSxadapter();
            }

            @Override
            public void onFailure() {
                // A network failure falls back to the branch list stored locally.
                initLxData();
            }
        });
    }

    private void initLxData() {
        MyAsyncTask.Builder(myActivity).setDoInBackground(new IDoInBackground<String, String>() {
            @Override
            public String doInBackground(String... strings) {
                // Cleared first so the list holds only the local rows; only AccountID and
                // AccountName are copied from each row.
                accountInfos.clear();
                LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
                List<GongSiModel> models = LitePal.where("UserID=?", loginInfo.id).find(GongSiModel.class);
                if (models != null) {
                    for (GongSiModel model : models) {
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.AccountID = model.getAccountID();
                        accountInfo.AccountName = model.getAccountName();
                        accountInfos.add(accountInfo);
                    }
                }
                return "";
            }
        }).setPostExecute(new IPostExecute<String>() {
            @Override
            public void onPostExecute(String s) {
                initSXspin();
                initSxadapter();
            }
        }).start();
    }

    private void initSXspin() {
        List<String> list_sp = new ArrayList<String>();
        for (int i = 0; i < accountInfos.size(); i++) {
            list_sp.add(accountInfos.get(i).AccountName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list_sp);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fgs.setAdapter(adapter);
        // With a single account there is nothing to choose, so the spinner is locked.
        if (accountInfos.size() == 1)
            sp_fgs.setEnabled(false);
        if (!isText(info)) {
            lx_Info = GsonUtil.GsonToBean(info,LX_Info.class);
            // Prefill: every sub-record's WLM goes into wllist before the first refresh, so the
            // count and the list show them.
            for (int i = 0; i < lx_Info.lstSub.size(); i++) {
                wllist.add(lx_Info.lstSub.get(i).WLM);
            }
            initSxadapter();
            for (int i = 0; i < accountInfos.size(); i++) {
                // Selects the account the record was made under; if none matches, the spinner
                // keeps its first entry.
                if (accountInfos.get(i).AccountID.equals(lx_Info.AccountID)) {
                    sp_fgs.setPressed(false);
                    sp_fgs.setSelection(i);
                    break;
                }
            }
            cus.FName = lx_Info.LX_Target;
            // LX_TargetID arrives as a string. An empty one leaves FItemID unchanged, and that
            // value is what save sends back.
            if (!TextUtils.isEmpty(lx_Info.LX_TargetID))
                cus.FItemID = Integer.valueOf(lx_Info.LX_TargetID);
            ed_lxdj_wd.setText(cus.FName);
            // The edit is stamped with the current time when the record loads.
            time = CommonClass.getTime();
        }
    }

    private void initSCData() {
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest request = new MessageRequest("WLGZ.asmx/UpdateLXInfo_ByStore");
        request.add("UserID", loginInfo.id);
        // The request's AccountID is the logged-in one, not the spinner selection; the spinner
        // only scopes the outlet picker.
        request.add("AccountID", loginInfo.AccountID);
        LX_Info_Main lx_info = new LX_Info_Main();
        // Reuses the original record number so the server updates that record rather than creating
        // a new one.
        lx_info.LX_No = lx_Info.LX_No;
        lx_info.LX_ScanTime = time;
        lx_info.LX_ScanUser = loginInfo.FName;
        lx_info.LX_TargetID = String.valueOf(cus.FItemID);
        lx_info.LX_Target = cus.FName;
        // LX_Number is the code count as text, so three codes give "3", matching the lstSubInfo
        // entries built below.
        lx_info.LX_Number = String.valueOf(wllist.size());
        for (int i = 0; i < wllist.size(); i++) {
            LX_Info_Sub lx_info_sub = new LX_Info_Sub();
            lx_info_sub.WLM = wllist.get(i);
            lx_info.lstSubInfo.add(lx_info_sub);
        }
        request.add("jsonInfo", GsonUtil.GsonString(lx_info));
        new MyHttp(myActivity).getHttpPost("正在上传数据，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String result) {
                showToast("记录修改成功！");
                // Returns RESULT_OK to the launching screen before closing; on failure the screen
                // stays open for another save.
                setResult(RESULT_OK);
                goback(null);
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
