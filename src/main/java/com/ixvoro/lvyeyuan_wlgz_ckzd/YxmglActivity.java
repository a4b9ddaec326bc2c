/*
 * Screen for pairing logistics codes with marketing codes before uploading them. Codes come from
 * typing into two fields, from the hardware scanner callback, or from the camera capture screen.
 * yanzhengCodeQR sorts scanned text into the right field by testing the login's marketing-code
 * regex first and then the logistics QR check. A shared text watcher calls addCode(false) once
 * both fields hold valid values. addCode rejects duplicates against the adapter list, appends the
 * pair, clears the fields and refreshes the count label. The adapter list is the shared state:
 * uploading sends it as JSON and clears it on success, and leaving the screen asks for
 * confirmation while it is non-empty.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.CodeType;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.InitIscan;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.BigBoxCodeData;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YxmglActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTitleText;
    private TextView mTitleYou;
    private EditText mEdiWlm;
    private EditText mEdiYxm;
    private Button mBtnAdd;
    private TextView mTvLxdjYlr;
    private ListView mListview;
    /**
     * Holds the pending pairs and feeds the count label, duplicate checks, upload payload and exit
     * prompt.
     */
    private AAComAdapter<BigBoxCodeData> adapter;
    private View view_wnr;
    private Button mBtnCodeQR;
    /**
     * Created in initData and released in onDestroy; its scan callback routes results into
     * yanzhengCodeQR.
     */
    private InitIscan initIscan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yxmgl);
        mIvBack = (ImageView) $(R.id.iv_back);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleYou = (TextView) $(R.id.title_you);
        mTitleText.setText("营销码关联");
        mTitleYou.setText("保存");
        // initView runs first, so the fields that scan results are written to exist before the
        // scanner is set up.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        initIscan.finishScanner();
    }

    private void initView() {
        mEdiWlm = (EditText) findViewById(R.id.edi_wlm);
        mEdiYxm = (EditText) findViewById(R.id.edi_yxm);
        mBtnAdd = (Button) $(R.id.btn_add);
        mTvLxdjYlr = (TextView) findViewById(R.id.tv_lxdj_ylr);
        mListview = (ListView) findViewById(R.id.listview);
        view_wnr = findViewById(R.id.view_wnr);
        mListview.setEmptyView(view_wnr);
        mBtnCodeQR = (Button) $(R.id.btn_codeQR);

        // The camera button is shown only when isIScan is false.
        if (Appli_Child.getInstance().isIScan) {
            mBtnCodeQR.setVisibility(View.GONE);
        } else {
            mBtnCodeQR.setVisibility(View.VISIBLE);
        }

        adapter = new AAComAdapter<BigBoxCodeData>(myActivity, R.layout.activity_yxmgl_item) {
            @Override
            public void convert(final AAViewHolder holder, BigBoxCodeData bean) {
                holder.setText(R.id.tv_code, bean.WLM + "→" + bean.YXM);
                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定删除该条记录吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickpos() {
                                // The position is read when the dialog is confirmed, so it is the
                                // holder's position at that moment rather than when the row was
                                // bound.
                                adapter.removeData(holder.getPosition());    //需要删除元素对应的索引号position
                                initLrNum();
                            }

                            @Override
                            public void Clickneg() {
                            }
                        });
                    }
                });
            }
        };
        mListview.setAdapter(adapter);
        // One watcher serves both fields, so an edit to either re-checks the pair. It returns
        // silently on any failed check, without toasts or sounds. When addCode clears both fields,
        // this watcher fires again but stops at the empty check.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(getViewText(mEdiYxm))) {
                    return;
                }
                if (TextUtils.isEmpty(getViewText(mEdiWlm))) {
                    return;
                }

                LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
                // String.matches requires the whole text to match the regex, not just a part of
                // it.
                if (!getViewText(mEdiYxm).matches(loginInfo.CheckYXMRule)) {
                    return;
                }
                if (!CommonClass.getQRCodeMatches(myActivity, getViewText(mEdiWlm), false)) {
                    return;
                }
                addCode(false);
            }
        };

        mEdiWlm.addTextChangedListener(textWatcher);
        mEdiYxm.addTextChangedListener(textWatcher);
    }

    private void initData() {
        initIscan = new InitIscan(myActivity, new InitIscan.onIcanclick() {
            @Override
            public void onScan(String result) {
                yanzhengCodeQR(result);
            }
        });
        initIscan.setQRCodeMatches(false);
    }

    private void yanzhengCodeQR(String result) {
        if (isText(result)) {
            showToast("未读取到内容！");
            initIscan.play(CodeType.code_error);
            return;
        }

        // The marketing-code rule is tried first, so text that satisfies both rules goes into the
        // marketing field.
        if (result.matches(CommonMethod_Share.getLoginInfo(myActivity).CheckYXMRule)) {
            if (getDeduplication(result)) {
                initIscan.play(CodeType.code_success);
                // Setting the text fires the watcher, which adds the pair at once if the other
                // field already holds a valid code.
                mEdiYxm.setText(result);
            }
        } else if (CommonClass.getQRCodeMatches(myActivity, result, false)) {
            // The field receives the value extracted by getQRCode, while the duplicate check below
            // uses the raw scan text.
            String qrCode = CommonClass.getQRCode(result);
            if (getDeduplication(result)) {
                initIscan.play(CodeType.code_success);
                mEdiWlm.setText(qrCode);
            }
        } else {
            initIscan.play(CodeType.code_error);
            showToast("请扫描正确的条码或二维码");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnAdd) {
            addCode(true);
        }

        if (v == mTitleYou) {
            ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定上传数据吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                @Override
                public void Clickpos() {
                    initSCData();
                }

                @Override
                public void Clickneg() {
                }
            });
        }

        if (v == mIvBack) {
            initFanhui();
        }

        if (v == mBtnCodeQR) {
            Map<String, String> map = new HashMap<>();
            map.put("isResult", "0");
            openIntent(MipcaActivityCapture.class, map, false, new BaseActivity.ActivityResultAction() {
                @Override
                void onSuccess(Intent data) {
                    // A null result intent is ignored without a sound or toast.
                    if (data != null) {
                        String result = data.getStringExtra("result");
                        yanzhengCodeQR(result);
                    }
                }

                @Override
                void onCancel() {
                }
            });
        }
    }

    /**
     * isToast is true for the Add button, which shows empty-field hints and plays the error sound;
     * the watcher passes false. Rule failures below toast and sound whatever isToast is.
     */
    private void addCode(boolean isToast) {
        if (isViewEmptyToastHint(isToast, new EditText[]{mEdiWlm, mEdiYxm})) {
            if (isToast) {
                initIscan.play(CodeType.code_error);
            }
            return;
        }

        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        if (!getViewText(mEdiYxm).matches(loginInfo.CheckYXMRule)) {
            initIscan.play(CodeType.code_error);
            showToast("请输入正确的营销码！");
            return;
        }

        if (!CommonClass.getQRCodeMatches(myActivity, getViewText(mEdiWlm), false)) {
            initIscan.play(CodeType.code_error);
            showToast("请输入正确的物流码！");
            return;
        }

        BigBoxCodeData dataBean = new BigBoxCodeData(getViewText(mEdiWlm), getViewText(mEdiYxm));
        // Each code is checked against both the WLM and YXM values of existing rows, so a code
        // already used in either role is rejected. getDeduplication shows its own toast and sound.
        if (!getDeduplication(dataBean.WLM) || !getDeduplication(dataBean.YXM)) {
            return;
        }
        adapter.addData(dataBean);
        initLrNum();
        mEdiWlm.setText("");
        mEdiYxm.setText("");
        // Focus returns to the logistics field 100 ms later, after the clearing calls above have
        // run.
        mEdiWlm.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEdiWlm.requestFocus();
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        initFanhui();
    }

    private void initFanhui() {
        // Leaves at once when nothing is pending; otherwise it asks first, because this screen
        // keeps the pairs only in the adapter.
        if (adapter.getCount() == 0) {
            goback(null);
        } else {
            ShowDialog.showTwoBtn(this, "提示：", "有信息未提交，确定退出吗？ ", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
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

    private void initLrNum() {
        // The count is rendered as HTML so the number shows in red; for example, three pairs
        // display as 已录入( 3 ).
        mTvLxdjYlr.setText(Html.fromHtml("已录入( <font color=red>" + adapter.getCount() + "</font> )"));
    }

    /**
     * 去重功能
     */
    private boolean getDeduplication(String Qr_code) {
        // Both lists are rebuilt on every call. The WLM list is checked first, so the toast names
        // the column that matched, and a match returns false after the error sound.
        List<BigBoxCodeData> Codequery = adapter.getList();
        List<String> WLM_List = new ArrayList<>();
        List<String> YXM_List = new ArrayList<>();
        for (BigBoxCodeData bean : Codequery) {
            WLM_List.add(bean.WLM);
            YXM_List.add(bean.YXM);
        }
        if (WLM_List.contains(Qr_code)) {
            showToast("物流码已存在");
            initIscan.play(CodeType.code_error);
            return false;
        }
        if (YXM_List.contains(Qr_code)) {
            showToast("营销码已存在");
            initIscan.play(CodeType.code_error);
            return false;
        }
        return true;
    }

    /**
     * 上传数据接口
     */
    private void initSCData() {
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        // All pending pairs go out in one POST, with jsonInfo holding the Gson form of the adapter
        // list and WangDianID sent empty.
        MessageRequest request = new MessageRequest("WLGZ.asmx/SaveBigBoxCode");
        request.add("UserID", loginInfo.id);
        request.add("AccountID", loginInfo.AccountID);
        request.add("WangDianID", "");
        request.add("jsonInfo", GsonUtil.GsonString(adapter.getList()));
        new MyHttp(myActivity).getHttpPost("正在上传数据，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String Json) {
                showToast("数据上传成功！");
                // The list is cleared only on success; on failure the pairs stay for another
                // attempt.
                adapter.clearData();
                initLrNum();
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
