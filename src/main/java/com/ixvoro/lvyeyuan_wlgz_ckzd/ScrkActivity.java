/*
 * Screen titled for production warehouse entry, where the user picks a product spec and scans
 * logistics codes into a list before uploading them. On start it loads the spec list and a
 * tray-count limit from the server and sets up a hardware scanner. A camera scan activity can be
 * used instead. Each scanned code passes local checks: not empty, specs loaded, not a duplicate,
 * under the limit, starting with the selected spec's number, and a format check. It then needs a
 * server check before it is added. Saving uploads all codes as JSON and clears the list on
 * success. Changing the spec, deleting rows and leaving the screen all ask for confirmation when
 * codes are present.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.MySpinner;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.CodeType;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.InitIscan;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.BigBoxCodeData;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.Config;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.CpggBean;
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

public class ScrkActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTitleText;
    private TextView mTitleYou;

    private MySpinner<CpggBean> mSpinner;
    private Button mBtnCodeQR;
    private TextView mTvLxdjYlr;
    private ListView mListview;
    private AAComAdapter<String> adapter;
    private InitIscan initIscan;
    /**
     * Maximum codes per tray, read from the server config. It stays 0 until that response arrives,
     * and with 0 the limit check at 523 rejects every scan, since a count of 0 equals 0.
     */
    private int tpNum;
    private TextView mTvNum;
    private View view_wnr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrk);

        mIvBack = (ImageView) $(R.id.iv_back);
        mTitleText = findViewById(R.id.title_text);
        mTitleYou = (TextView) $(R.id.title_you);
        mTitleText.setText("生产入库");
        mTitleYou.setText("保存");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scanner that initData created during onCreate.
        initIscan.finishScanner();
    }

    private void initView() {
        mSpinner = findViewById(R.id.spinner);
        mBtnCodeQR = (Button) $(R.id.btn_codeQR);
        mTvLxdjYlr = findViewById(R.id.tv_lxdj_ylr);
        mTvNum = findViewById(R.id.tv_num);
        mListview = findViewById(R.id.listview);

        view_wnr = findViewById(R.id.view_wnr);
        mListview.setEmptyView(view_wnr);


        // When the app flags a hardware scanner, the camera-scan button is hidden and codes arrive
        // through InitIscan instead.
        if (Appli_Child.getInstance().isIScan) {
            mBtnCodeQR.setVisibility(View.GONE);
        } else {
            mBtnCodeQR.setVisibility(View.VISIBLE);
        }

        adapter = new AAComAdapter<String>(myActivity, R.layout.activity_yxmgl_item) {
            @Override
            public void convert(final AAViewHolder holder, String o) {
                holder.setText(R.id.tv_code, o);
                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定删除该条记录吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickpos() {
                                // The row position is read when the confirmation is accepted, so
                                // it points at the row as it stands then; the count label is
                                // refreshed afterwards.
                                adapter.removeData(holder.getPosition());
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


        mSpinner.setSpinnerTextView(new MySpinner.SpinnerTextView<CpggBean>() {
            @Override
            public String getItemViewText(CpggBean obj) {
                // Shows the spec number in parentheses before its name; for example, Fnumber "A01"
                // and Fname "Box" display as "(A01)Box".
                return String.format("(%1$s)%2$s", obj.Fnumber, obj.Fname);
            }
        });

        mSpinner.setSpinnerItemClick(new MySpinner.SpinnerItemClick<CpggBean>() {
            @Override
            public void ItemClick(final CpggBean cbean) {
                // Existing codes were matched against the current spec's number, so the new
                // selection is passed to setItemClick only after the user confirms.
                if (adapter.getCount() > 0) {
                    ShowDialog.showTwoBtn(myActivity, "温馨提示", "修改产品规格将清空已录入物流码", "修改", "取消", new ShowDialog.showTwoBtnfaec() {
                        @Override
                        public void Clickpos() {
                            mSpinner.setItemClick(cbean);
                        }

                        @Override
                        public void Clickneg() {

                        }
                    });
                } else {
                    mSpinner.setItemClick(cbean);
                }
            }
        });

        mSpinner.setSpinnerItemClickListener(new MySpinner.SpinnerItemClickListener() {
            @Override
            public void ItemClick(int position, Object cpggBean) {
                // When the spinner reports a selection, all entered codes are dropped and the
                // counter is reset.
                adapter.clearData();
                initLrNum();
            }
        });
    }

    private void initData() {
        initIscan = new InitIscan(myActivity, new InitIscan.onIcanclick() {
            @Override
            public void onScan(String qrCodeValue) {
                setVerifyCode(qrCodeValue);
            }
        });
        initIscan.setQRCodeMatches(false);
        // Both requests are started together, and nothing orders their replies. Scans are refused
        // until the spec list arrives, and until the tray limit arrives they are refused because
        // the limit is 0.
        getConfig();
        getCpggData();

    }

    @Override
    public void onClick(final View v) {
        if (v == mTitleYou) {
            // Uploading is blocked while the list is empty.
            if (adapter.getCount()==0){
                ShowDialog.showToast(myActivity,"请录入物流码!");
                return;
            }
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
            Map<String, String> map = new HashMap<String, String>();
            map.put("isResult", "0");
            openIntent(MipcaActivityCapture.class, map, false, new ActivityResultAction() {
                @Override
                void onSuccess(Intent data) {
                    // The camera activity may return no data; in that case nothing is processed.
                    if (data != null) {
                        String result = data.getStringExtra("result");
                        setVerifyCode(result);
                    }
                }

                @Override
                void onCancel() {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        initFanhui();
    }

    private void initFanhui() {
        if (adapter.getCount() == 0) {
            goback(null);
        }else {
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
        // Renders the current row count in red inside the label.
        mTvLxdjYlr.setText(Html.fromHtml("已录入( <font color=red>" + adapter.getCount() + "</font> )"));
    }

    /**
     * 二维码结果
     *
     * @param result result
     */
    private void setVerifyCode(final String result) {
        // Checks run in a fixed order, and each rejection plays the error sound, shows a message
        // and returns without adding the code.
        if (isText(result)) {
            showToast("未读取到内容！");
            initIscan.play(CodeType.code_error);
            return;
        }


        if (mSpinner.getDatalist().size() == 0) {
            initIscan.play(CodeType.code_error);
            ShowDialog.showToast(myActivity, "请获取产品规格后扫码!");
            return;
        }

        // Duplicates are found by string equality against codes already in the list.
        if (adapter.getList().contains(result)) {
            initIscan.play(CodeType.code_error);
            ShowDialog.showToast(myActivity, "请勿重复扫描!");
            return;
        }

        // An accepted code adds exactly one row, so equality is enough; for example, with tpNum 20
        // the 21st scan is refused.
        if (adapter.getCount() == tpNum) {
            initIscan.play(CodeType.code_error);
            ShowDialog.showToast(myActivity, "已达最大扫码件数:" + tpNum);
            return;
        }

        CpggBean selectionData = mSpinner.getSelectionData(CpggBean.class);
        // The code must begin with the selected spec's Fnumber; for example, with spec "A01" the
        // code "A010001" passes this part while "B020001" fails. It must also pass CommonClass's
        // format match.
        if (!result.startsWith(selectionData.Fnumber) || !CommonClass.getQRCodeMatches(myActivity, result, false)) {
            initIscan.play(CodeType.code_error);
            ShowDialog.showToast(myActivity, "物流码格式不正确!");
            return;
        }

        final LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest messageRequest = new MessageRequest("WLGZ.asmx/CheckTrayWLM");
        messageRequest.add("UserID", loginInfo.id);
        messageRequest.add("AccountID", loginInfo.AccountID);
        messageRequest.add("WLM", result);
        MyHttp http = new MyHttp(myActivity);
        // Only a successful server check adds the code and refreshes the count; a failure just
        // plays the error sound.
        http.getHttpPost("正在校验物流码，请稍等...", messageRequest, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String ReturnText) {
                initIscan.play(CodeType.code_success);
                adapter.addData(result);
                initLrNum();
            }

            @Override
            public void onFailure() {
                initIscan.play(CodeType.code_error);
            }
        });

    }

    /**
     * 系统配置
     */
    private void getConfig() {
        MessageRequest messageRequest = new MessageRequest("WLGZ.asmx/GetSystemConfigList");
        messageRequest.add("ConfigKey", "WLMTrayScan");
        MyHttp http = new MyHttp(myActivity);
        http.getHttpPost("正在获取数据，请稍等...", messageRequest, false, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String ReturnText) {
                // Only the first config entry is used. An empty value keeps the previous limit
                // while the label is still updated, and a non-numeric value makes parseInt throw
                // NumberFormatException.
                List<Config> list = GsonUtil.GsonToList(ReturnText, Config.class);
                if (list.size() > 0) {
                    if (!TextUtils.isEmpty(list.get(0).ConfigValue))
                        tpNum = Integer.parseInt(list.get(0).ConfigValue);

                    mTvNum.setText("托盘件数：" + tpNum);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 产品规格数据
     */
    private void getCpggData() {
        final LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest messageRequest = new MessageRequest("WLGZ.asmx/GetTrayWlmProductList");
        messageRequest.add("UserID", loginInfo.id);
        messageRequest.add("AccountID", loginInfo.AccountID);

        MyHttp http = new MyHttp(myActivity);
        http.getHttpPost("正在获取数据，请稍等...", messageRequest, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String ReturnText) {
                List<CpggBean> list = GsonUtil.GsonToList(ReturnText, CpggBean.class);
                // Replaces the spinner's items with the server list; the scan checks rely on this
                // list being non-empty.
                mSpinner.setItemsData(list);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 上传数据
     */
    private void initSCData() {
        final LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest messageRequest = new MessageRequest("WLGZ.asmx/SaveTrayWLM");
        messageRequest.add("UserID", loginInfo.id);
        messageRequest.add("AccountID", loginInfo.AccountID);

        // Each code is wrapped in a BigBoxCodeData object, and the list is serialized to a JSON
        // array sent as the jsonInfo parameter.
        List<BigBoxCodeData> list = new ArrayList<>();
        for (String s : adapter.getList()) {
            list.add(new BigBoxCodeData(s));
        }

        messageRequest.add("jsonInfo", GsonUtil.GsonString(list));
        MyHttp http = new MyHttp(myActivity);
        http.getHttpPost("正在上传数据，请稍等...", messageRequest, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String ReturnText) {
                showToast("数据上传成功！");
                // Clearing the list after a successful upload means Back no longer asks for
                // confirmation. A failed upload keeps the codes so the user can try again.
                adapter.clearData();
                initLrNum();
            }

            @Override
            public void onFailure() {

            }
        });
    }

}
