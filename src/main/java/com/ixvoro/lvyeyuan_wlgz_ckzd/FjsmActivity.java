/*
 * Collects 14-character barcodes into wllist from three sources and uploads them with a chosen
 * retailer. The sources are the scanner callback set up in onCreate, the camera capture screen,
 * and manual entry. Every source rejects codes of the wrong length and skips codes already in the
 * list. After any change, initSxadapter copies the list into the adapter and updates the count and
 * empty view. On a successful upload the whole form is reset. The back key and back icon ask for
 * confirmation while codes remain unsent. The title's right text opens the history screen.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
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
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.RetailerInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FjsmActivity extends BaseActivity {
    /**
     * Created in onCreate and released in onDestroy through finishScanner.
     */
    private InitIscan initIscan;
    private EditText ed_lxdj_lss, zet_srwlm;
    private TextView tv_ylr, title, title_right;
    private Button btn_add, btn_tj;
    private RelativeLayout maintitle;
    private RefreshSwipeMenuListView rslv_ylr;
    private AAComAdapter<String> adapter;
    /**
     * The list of record for entered codes; the adapter and the count only change after
     * initSxadapter runs, so call it after every change.
     */
    private List<String> wllist = new ArrayList<>();
    private View wnr;
    /**
     * Holds an empty instance until a retailer is picked, so its ID can be read during upload; it
     * is replaced on selection and reset after a successful upload.
     */
    private RetailerInfo retailerInfo = new RetailerInfo();
    private ImageView iv_back, Img_sm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fjsm);
        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);
        title.setText("飞机扫码");
        title_right.setText("历史");
        maintitle.setBackgroundColor(this.getResources().getColor(R.color.green));
        initIscan = new InitIscan(myActivity, new InitIscan.onIcanclick() {
            @Override
            public void onScan(String code) {
                // A scanned code is accepted only if isText is false for it and its length is
                // exactly 14; a 13-character code gets the error toast and error tone.
                if (!isText(code) && code.length() == 14) {
                    // Uses string equality through List.contains, so the same code scanned twice
                    // plays the error tone on the second scan.
                    if (!wllist.contains(code)) {
                        wllist.add(code);
                        initSxadapter();
                        initIscan.play(CodeType.code_success);
                    } else {
                        showToast("该条形码已存在，请勿重复添加！");
                        initIscan.play(CodeType.code_error);
                    }
                } else {
                    showToast("条码不符合规则,请扫描有效条码！");
                    initIscan.play(CodeType.code_error);
                }
            }
        });
        initIscan.setQRCodeMatches(false);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        initIscan.finishScanner();
    }

    private void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        tv_ylr = (TextView) $(R.id.tv_lxdj_ylr);
        ed_lxdj_lss = (EditText) $(R.id.ed_lxdj_lss);
        zet_srwlm = (EditText) $(R.id.et_lxdj_srwlm);
        Img_sm = (ImageView) $(R.id.Img_sm);
        // The camera button is shown only when the isIScan flag is off.
        if (Appli_Child.getInstance().isIScan) {
            Img_sm.setVisibility(View.GONE);
        } else {
            Img_sm.setVisibility(View.VISIBLE);
        }
        btn_tj = (Button) $(R.id.btn_tj);
        btn_add = (Button) $(R.id.btn_add);
        rslv_ylr = (RefreshSwipeMenuListView) $(R.id.lv_lxdj);
        rslv_ylr.setListViewMode(2);
        // Starts with an empty list; rows come only from resetData in initSxadapter.
        adapter = new AAComAdapter<String>(myActivity, R.layout.lxdj_item, new ArrayList<String>(), false) {
            @Override
            public void convert(AAViewHolder helper, final String item) {
                helper.getTextView(R.id.tv_wd, "条形码：" + item);
                helper.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定删除该条形码吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickpos() {
                                // Removes by value; wllist never holds duplicates, so this drops
                                // exactly the tapped code.
                                wllist.remove(item);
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
        rslv_ylr.setEmptyView(wnr);
    }

    @Override
    public void onClick(View v) {
        if (v == Img_sm) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "list");
            // The capture screen's "result" extra is parsed below as a JSON array of strings.
            openIntent(MipcaActivityCapture.class, map, false, new ActivityResultAction() {
                @Override
                void onSuccess(Intent data) {
                    if (data != null) {
                        // Camera results follow the same 14-character rule and are deduplicated.
                        if (!isText(data.getStringExtra("result"))) {
                            List<String> mslist = GsonUtil.GsonToList(data.getStringExtra("result"), String.class);
                            String repet = "";
                            // Each code is checked on its own. Wrong-length codes show a toast
                            // each. Codes already in wllist, including ones added earlier in this
                            // same batch, are appended to repet. For example, a batch holding the
                            // same valid code twice adds it once and leaves repet as that code
                            // followed by a comma.
                            for (int i = 0; i < mslist.size(); i++) {
                                if (mslist.get(i).length() != 14) {
                                    showToast("条码不符合规则,请扫描有效条码！");
                                } else if (!wllist.contains(mslist.get(i))) {
                                    wllist.add(mslist.get(i));
                                    // Refreshes and clears the manual field once per accepted
                                    // code, not once per batch.
                                    initSxadapter();
                                    zet_srwlm.getText().clear();
                                } else {
                                    repet = repet + mslist.get(i) + ",";
                                }
                            }
                            // One dialog lists all duplicates together instead of a toast for
                            // each.
                            if (!isText(repet)) {
                                ShowDialog.showAlert(FjsmActivity.this,"温馨提示：", "重复条形码：" + repet + "系统已自动去除重复条形码！");
                            }
                        }

                    }
                }

                @Override
                void onCancel() {

                }
            });
        }
        if (ed_lxdj_lss == v) {
            openIntent(LssxzActivity.class, null, false, new ActivityResultAction() {
                @Override
                void onSuccess(Intent data) {
                    if (data != null) {
                        // The chosen retailer comes back as JSON under "xzlss"; its name goes into
                        // the field that btn_add checks to decide whether a retailer was chosen.
                        String str_lss = data.getStringExtra("xzlss");
                        if (!isText(str_lss)) {
                            retailerInfo = GsonUtil.GsonToBean(str_lss, RetailerInfo.class);
                            ed_lxdj_lss.setText(retailerInfo.Name);
                        }
                    } else {
                        // Reached only when onSuccess is called with null data.
                        showToast("选择零售商失败！");
                    }
                }

                @Override
                void onCancel() {

                }
            });
        }
        if (v == btn_tj) {
            // Manual entry follows the same 14-character and no-duplicate rules as scanning, but
            // gives a toast with no tone.
            if (!isText(getViewText(zet_srwlm)) && getViewText(zet_srwlm).length() == 14) {
                if (!wllist.contains(getViewText(zet_srwlm))) {
                    wllist.add(getViewText(zet_srwlm));
                    initSxadapter();
                    zet_srwlm.getText().clear();
                } else {
                    showToast("该条形码已存在，请勿重复添加！");
                }
            } else {
                showToast("条码不符合规则,请输入有效条码！");
            }
        }
        if (v == btn_add) {
            // Checks the retailer text field, not retailerInfo, so text in the field counts as a
            // chosen retailer.
            if (isText(getViewText(ed_lxdj_lss))) {
                showToast("请选择零售商！");
            } else if (wllist.size() == 0) {
                showToast("请添加条形码！");
            } else {
                initSCData();
            }
        }
        if (v == iv_back) {
            initFanhui();
        }
        if (v == title_right) {
            startActivity(new Intent(myActivity,Fjsm_list.class));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key so initFanhui alone decides whether to leave.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            initFanhui();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initSxadapter() {
        adapter.resetData(wllist);
        // Shows the count in red through HTML markup.
        tv_ylr.setText(Html.fromHtml("已录入( <font color=red>" + wllist.size() + "</font> )架"));
        // Toggles the list and empty view directly, in addition to the empty view set in initView.
        if (wllist.size() > 0) {
            wnr.setVisibility(View.GONE);
            rslv_ylr.setVisibility(View.VISIBLE);
        } else {
            wnr.setVisibility(View.VISIBLE);
            rslv_ylr.setVisibility(View.GONE);
        }
    }

    private void initSCData() {
        LoginInfo info = CommonMethod_Share.getLoginInfo(myActivity);
        // AccountID and WangDianID are sent empty; jsonInfo is the whole code list serialized as a
        // JSON array.
        MessageRequest request = new MessageRequest("WLGZ.asmx/SaveRetailerPrizeInfo");
        request.add("UserID", info.id);
        request.add("AccountID", "");
        request.add("WangDianID", "");
        request.add("RetailerID", retailerInfo.ID);
        request.add("jsonInfo", GsonUtil.GsonString(wllist));
        new MyHttp(myActivity).getHttpPost("正在上传数据，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String object) {
                // Only success clears the codes, the retailer field and retailerInfo; onFailure
                // does nothing, so the list stays for another try.
                showToast("数据上传成功！");
                wllist.clear();
                initSxadapter();
                ed_lxdj_lss.getText().clear();
                retailerInfo = new RetailerInfo();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void initFanhui() {
        // With nothing entered the screen closes without asking.
        if (wllist.size() == 0) {
            goback(null);
        } else {
            ShowDialog.showTwoBtn(this, "提示：", "条形码信息未提交，确定退出吗？ ", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                @Override
                public void Clickpos() {
                    goback(null);
                }

                @Override
                public void Clickneg() {

                }
            });
        }
    }
}
