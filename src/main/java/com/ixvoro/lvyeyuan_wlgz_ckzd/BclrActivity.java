/*
 * Adds logistics codes to a record that arrives as JSON in the "info" extra, then uploads the
 * enlarged record. Codes come from three sources: the hardware scanner callback, the camera
 * screen's list result and the typed box. All three go through addCode, which rejects codes
 * already in the record or in wllist. Saving copies the record, appends wllist, posts the copy to
 * UpdateLXInfo_ByStore and, on success, returns it as "info" with RESULT_OK and finishes the
 * screen.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.CodeType;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.InitIscan;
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

/**
 * 补充录入：向已保存的流向记录追加物流码，保存后把更新后的记录返回给上一页
 */
public class BclrActivity extends BaseActivity {
    private EditText zet_srwlm;
    private Button btn_tj;
    private ImageView Img_sm;
    private TextView tv_ylr, title, title_right;
    private RelativeLayout maintitle;
    private RefreshSwipeMenuListView rslv_ylr;
    private AAComAdapter<String> adapter;
    private View wnr;
    private InitIscan initIscan;
    // 新录入的物流码
    private List<String> wllist = new ArrayList<>();
    /**
     * Used as it is when the "info" extra is missing or empty.
     */
    private LX_Info_Main lx_info_main = new LX_Info_Main();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bclr);
        // $ also registers this screen as click listener, which is how title_right works as the
        // save button.
        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);
        title.setText("补充录入");
        title_right.setText("保存");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        // isText is true for empty text, so the negation parses only a non-empty extra.
        if (!isText(getIntstr("info"))) {
            lx_info_main = GsonUtil.GsonToBean(getIntstr("info"), LX_Info_Main.class);
        }
        // myActivity is already this screen, because BaseActivity.onCreate set it above.
        initIscan = new InitIscan(myActivity, new InitIscan.onIcanclick() {
            @Override
            public void onScan(String code) {
                // A duplicate plays the error sound and shows a toast instead of being added.
                if (addCode(code)) {
                    initIscan.play(CodeType.code_success);
                } else {
                    showToast("该物流码已存在，请勿重复添加！");
                    initIscan.play(CodeType.code_error);
                }
            }
        });
        initView();
        initSxadapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the scanner set up in onCreate.
        initIscan.finishScanner();
    }

    private void initView() {
        tv_ylr = (TextView) $(R.id.tv_lxdj_ylr);
        zet_srwlm = (EditText) $(R.id.et_lxdj_srwlm);
        Img_sm = (ImageView) $(R.id.Img_sm);
        btn_tj = (Button) $(R.id.btn_tj);
        wnr = $(R.id.view_lxdj_wnr);
        rslv_ylr = (RefreshSwipeMenuListView) $(R.id.lv_lxdj);
        rslv_ylr.setListViewMode(2);
        rslv_ylr.setEmptyView(wnr);
        // With a hardware scanner the camera button is hidden, so only scans and typing add codes.
        if (Appli_Child.getInstance().isIScan) {
            Img_sm.setVisibility(View.GONE);
        }
        adapter = new AAComAdapter<String>(myActivity, R.layout.lxdj_item) {
            @Override
            public void convert(AAViewHolder holder, final String wlm) {
                holder.getTextView(R.id.tv_wd, "物流码：" + wlm);
                // Each bind sets a new listener, so a recycled row deletes the code it shows now,
                // not one it showed earlier.
                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定删除该物流码吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickpos() {
                                // Removes by value; wlm is a String, so List.remove(Object) is
                                // chosen, and addCode keeps codes unique in wllist.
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
    }

    @Override
    public void onClick(View v) {
        if (v == Img_sm) {
            Map<String, String> map = new HashMap<>();
            // "list" asks the capture screen for several codes; its "result" extra is parsed here
            // as a JSON list of strings.
            map.put("type", "list");
            openIntent(MipcaActivityCapture.class, map, false, new ActivityResultAction() {
                @Override
                void onSuccess(Intent data) {
                    if (data != null && !isText(data.getStringExtra("result"))) {
                        // Collects rejected codes as "code," pieces; for example, scanning A, B, A
                        // where B is already in the record gives "B,A,", and the alert lists both.
                        String str = "";
                        for (String code : GsonUtil.GsonToList(data.getStringExtra("result"), String.class)) {
                            if (!addCode(code)) {
                                str += code + ",";
                            }
                        }
                        if (!isText(str)) {
                            ShowDialog.showAlert(BclrActivity.this, "温馨提示：", "重复物流码：" + str + "系统已自动去除重复物流码！");
                        }
                    }
                }

                @Override
                void onCancel() {

                }
            });
        }
        if (v == btn_tj) {
            // Uppercased before validation and the duplicate check, so typed "ab1" is compared as
            // "AB1".
            String wlm = getViewText(zet_srwlm).toUpperCase();
            if (CommonClass.getQRCodeMatches(myActivity, wlm, true)) {
                if (addCode(wlm)) {
                    // The box is cleared only when the code was added, so a rejected code stays
                    // there for editing.
                    zet_srwlm.getText().clear();
                } else {
                    showToast("该物流码已存在，请勿重复添加！");
                }
            }
        }
        if (v == title_right) {
            // With no new codes, nothing is sent.
            if (wllist.size() == 0) {
                showToast("请添加物流码！");
            } else {
                initSCData();
            }
        }
    }

    /**
     * 物流码不在本次录入和原记录中时加入列表
     */
    private boolean addCode(String code) {
        // Checks the codes already saved in the record first, then those added on this screen; the
        // comparison is exact, with no case folding.
        for (LX_Info_Sub sub : lx_info_main.lstSubInfo) {
            if (sub.WLM.equals(code)) {
                return false;
            }
        }
        if (wllist.contains(code)) {
            return false;
        }
        wllist.add(code);
        initSxadapter();
        return true;
    }

    private void initSxadapter() {
        adapter.resetData(wllist);
        // fromHtml renders the count in red inside the label.
        tv_ylr.setText(Html.fromHtml("已录入( <font color=red>" + wllist.size() + "</font> )件"));
    }

    private void initSCData() {
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        // The Gson round trip makes a deep copy, so a failed upload leaves lx_info_main and wllist
        // as they were and the user can save again.
        final LX_Info_Main info = GsonUtil.GsonToBean(GsonUtil.GsonString(lx_info_main), LX_Info_Main.class);
        for (String code : wllist) {
            LX_Info_Sub sub = new LX_Info_Sub();
            sub.WLM = code;
            info.lstSubInfo.add(sub);
        }
        // LX_Number becomes the total code count; for example, 3 saved codes plus 2 new ones give
        // "5".
        info.LX_Number = String.valueOf(info.lstSubInfo.size());
        MessageRequest request = new MessageRequest("WLGZ.asmx/UpdateLXInfo_ByStore");
        request.add("UserID", loginInfo.id);
        request.add("AccountID", loginInfo.AccountID);
        request.add("jsonInfo", GsonUtil.GsonString(info));
        // onFailure does nothing here, so after a failed upload the screen stays open with its
        // codes.
        new MyHttp(myActivity).getHttpPost("正在上传数据，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String result) {
                showToast("补充录入成功！");
                Intent intent = new Intent();
                // The copy, not lx_info_main, is returned, so the caller gets the record exactly
                // as uploaded.
                intent.putExtra("info", GsonUtil.GsonString(info));
                setResult(RESULT_OK, intent);
                goback(null);
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
