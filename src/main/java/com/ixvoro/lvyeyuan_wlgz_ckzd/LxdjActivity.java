/*
 * Collects codes for a flow registration, picks a branch, outlet, code class and shipping type,
 * and uploads the record, or keeps it in the local database if the upload fails. Codes come from
 * the iScan callback, the camera scanner or manual entry, and each is checked against the current
 * list and every locally stored record of this user before it is added. The branch spinner is
 * filled from the server, or from locally stored branches when that request fails. When the intent
 * carries a stored record under "info", its codes, branch, outlet, class and shipping type are
 * restored. A successful upload or local save opens the result screen and clears the form for the
 * next record.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IDoInBackground;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IPostExecute;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.MyAsyncTask;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.CodeModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.ConfigModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.GongSiModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.CodeType;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.InitIscan;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.AccountInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.Config;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.CusInfo;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class LxdjActivity extends BaseActivity {
    private ImageView iv_back;
    private Spinner sp_lxdj_lx, sp_fgs, mSpLxdjFhlx;
    private TextView tv_ylr, title, title_right;
    private EditText ed_lxdj_wd, mEdiWlm;
    private RefreshSwipeMenuListView rslv_ylr;
    private AAComAdapter<String> adapter;
    private View wnr;
    // 物流码
    private List<String> wllist = new ArrayList<>();
    /**
     * Scan time sent as LX_ScanTime and kept as the local record's update time.
     */
    private String time = "";
    private Button mBtnAddcode;
    private LinearLayout mLinCode;
    private ImageView mImgCode;
    private RelativeLayout maintitle;
    /**
     * Selected outlet; FName fills the outlet field and FItemID is sent as the target id. Replaced
     * with an empty one when the branch changes.
     */
    private CusInfo.Cus cus = new CusInfo.Cus();
    /**
     * Branches shown in sp_fgs, kept in the same order, so a spinner position indexes straight
     * into this list.
     */
    List<AccountInfo> accountInfos = new ArrayList<>();
    /**
     * Local record being restored, parsed from the "info" extra; null for a new record. Deleted
     * after a successful upload, created or updated on a failed one.
     */
    private CodeModel codeModel;
    private InitIscan initIscan;
    /**
     * Shipping types read from the local config, indexed by mSpLxdjFhlx position; ConfigKey is
     * shown and ConfigValue is sent.
     */
    private List<Config> configList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lxdj);
        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);
        title.setText("流向登记");
        title_right.setText("保存");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        time = CommonClass.getTime();

        // Hardware scanner callback: a repeated code plays the error tone and is not added, a new
        // one is appended and the list and count are redrawn.
        initIscan = new InitIscan(myActivity, new InitIscan.onIcanclick() {
            @Override
            public void onScan(String code) {
                if (wllist.contains(code) || initWLM(code)) {
                    showToast("该物流码已存在，请勿重复添加！");
                    initIscan.play(CodeType.code_error);
                } else {
                    wllist.add(code);
                    initSxadapter();
                    initIscan.play(CodeType.code_success);
                }
            }
        });

        // A stored record is parsed before the views and data are set up, because initSXspin and
        // initHFType read codeModel to restore its selections.
        if (!TextUtils.isEmpty(getIntstr("info"))) {
            codeModel = GsonUtil.GsonToBean(getIntstr("info"), CodeModel.class);
        }
        // Views and the adapter must exist before initData, whose callbacks fill the spinners and
        // redraw the list.
        initView();
        initData();
        initHFType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scanner created in onCreate.
        initIscan.finishScanner();
    }

    private void initView() {
        iv_back = (ImageView) $(R.id.iv_back);
        // 已录入
        tv_ylr = (TextView) $(R.id.tv_lxdj_ylr);
        // 分公司
        sp_fgs = (Spinner) $(R.id.sp_lxdj_fgs);
        // 发货网点
        ed_lxdj_wd = (EditText) $(R.id.ed_lxdj_wd);
        //发货类型
        mSpLxdjFhlx = (Spinner) findViewById(R.id.sp_lxdj_fhlx);
        //手动录入物流码布局
        mLinCode = (LinearLayout) findViewById(R.id.lin_code);
        mBtnAddcode = (Button) findViewById(R.id.btn_addcode);
        mEdiWlm = (EditText) findViewById(R.id.edi_wlm);
        mImgCode = (ImageView) findViewById(R.id.Img_code);
        mImgCode.setOnClickListener(this);
        mBtnAddcode.setOnClickListener(this);
        // 无内容
        wnr = $(R.id.view_lxdj_wnr);
        // 物流码类型
        sp_lxdj_lx = (Spinner) $(R.id.sp_lxdj_lx);
        // listview
        rslv_ylr = (RefreshSwipeMenuListView) $(R.id.lv_lxdj);
        rslv_ylr.setListViewMode(2);
        rslv_ylr.setEmptyView(wnr);
        // List rows show one code each; the list starts empty and is refilled from wllist by
        // initSxadapter.
        adapter = new AAComAdapter<String>(myActivity, R.layout.lxdj_item, new ArrayList(), false) {

            @Override
            public void convert(AAViewHolder h, final String t) {
                h.getTextView(R.id.tv_wd, "物流码：" + t);
                h.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion asks for confirmation, then removes the code by value; since
                        // codes are unique, only that row goes.
                        ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定删除该物流码吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickpos() {
                                wllist.remove(t);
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

        sp_lxdj_lx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // The view can be null when the spinner has no drawn item, so the text colour is
                // only set when it exists.
                TextView tv = (TextView) view;
                if (tv != null)
                    tv.setTextColor(getResources().getColor(R.color.white_color));
                // Positions 0 to 2 match the "A类", "B类" and "C类" entries, each with its own
                // background; any other position uses the plain one.
                if (i == 0)
                    sp_lxdj_lx.setBackgroundResource(R.drawable.edi_shape_a);
                else if (i == 1)
                    sp_lxdj_lx.setBackgroundResource(R.drawable.edi_shape_b);
                else if (i == 2)
                    sp_lxdj_lx.setBackgroundResource(R.drawable.edi_shape_c);
                else
                    sp_lxdj_lx.setBackgroundResource(R.drawable.edi_shape);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_fgs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection not marked as pressed clears the outlet field and cus, because an
                // outlet belongs to one branch. The restore path in initSXspin marks the spinner
                // pressed first, so the restored outlet survives its own setSelection.
                if (!sp_fgs.isPressed()) {
                    ed_lxdj_wd.getText().clear();
                    cus = new CusInfo.Cus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // On iScan devices codes arrive through onScan, so the manual entry row is hidden.
        if (Appli_Child.getInstance().isIScan) {
            mLinCode.setVisibility(View.GONE);
        } else {
            mLinCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mImgCode) {
            // The capture screen is opened in list mode and returns a JSON array of codes under
            // "result".
            Map<String, String> map = new HashMap<>();
            map.put("type", "list");
            openIntent(MipcaActivityCapture.class, map, false, new ActivityResultAction() {
                @Override
                void onSuccess(Intent i) {
                    String str = "";
                    if (i != null && !isText(i.getStringExtra("result"))) {
                        List<String> list = GsonUtil.GsonToList(i.getStringExtra("result"), String.class);
                        // Each returned code is added unless already present; repeats are joined
                        // with commas, e.g. two repeats give "X,Y,", and shown in one alert after
                        // the loop.
                        for (int a = 0; a < list.size(); a++) {
                            if (wllist.contains(list.get(a)) || initWLM(list.get(a))) {
                                str += list.get(a) + ",";
                            } else {
                                wllist.add(list.get(a));
                                initSxadapter();
                            }
                        }
                        if (!isText(str)) {
                            ShowDialog.showAlert(LxdjActivity.this, "温馨提示：", "重复物流码：" + str + "系统已自动去除重复物流码！");
                        }
                    }
                }

                @Override
                void onCancel() {

                }
            });
        }

        if (v == mBtnAddcode) {
            // Manual codes are upper-cased before validation and the duplicate check, so "ab1" and
            // "AB1" count as the same code.
            String mWlm = getViewText(mEdiWlm).toUpperCase();
            if (CommonClass.getQRCodeMatches(myActivity, mWlm, true)) {
                if (wllist.contains(mWlm) || initWLM(mWlm)) {
                    showToast("该物流码已存在，请勿重复添加！");
                } else {
                    wllist.add(mWlm);
                    initSxadapter();
                    mEdiWlm.setText("");
                }
            }
        }

        if (ed_lxdj_wd == v) {
            // With no branches loaded the position is -1, so choosing an outlet is blocked until a
            // branch exists.
            if (sp_fgs.getSelectedItemPosition() < 0) {
                ShowDialog.showToast(myActivity, "请选择分公司");
            } else {
                Map<String, String> map = new HashMap<>();
                // The outlet picker gets the selected branch id; its result under "xzwd" is a JSON
                // outlet that replaces cus.
                map.put("id", accountInfos.get(sp_fgs.getSelectedItemPosition()).AccountID);
                openIntent(WdxzActivity.class, map, false, new ActivityResultAction() {
                    @Override
                    void onSuccess(Intent i) {
                        if (i != null) {
                            String xzwd = i.getStringExtra("xzwd");
                            if (!isText(xzwd)) {
                                cus = GsonUtil.GsonToBean(xzwd, CusInfo.Cus.class);
                                ed_lxdj_wd.setText(cus.FName);
                            }
                        } else
                            showToast("选择网点失败！");
                    }

                    @Override
                    void onCancel() {

                    }
                });
            }
        }

        if (v == title_right) {
            // Saving needs an outlet name and at least one code before initSCData builds the
            // upload.
            if (isText(getViewText(ed_lxdj_wd))) {
                showToast("请选择网点！");
            } else {
                if (wllist.size() == 0) {
                    showToast("请添加物流码！");
                } else {
                    initSCData();
                }
            }
        }

        if (v == iv_back) {
            initFanhui();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so initFanhui can ask before unsaved codes are dropped.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            initFanhui();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 适配器
     */
    private void initSxadapter() {
        // Every change to wllist ends here so the list and the count label stay in step with it.
        adapter.resetData(wllist);
        tv_ylr.setText(Html.fromHtml("已录入( <font color=red>" + wllist.size() + "</font> )件"));
        // The scan time is taken when the form opens or a record is restored, and refilled here
        // whenever the list is empty, so the next record after a save gets a new time.
        if (wllist.size() == 0) {
            time = CommonClass.getTime();
        }
    }

    /**
     * 获取分公司列表
     */
    private void initData() {
        // Asks the server for the branches of the logged-in account and user; on failure the local
        // copy is used instead. Both paths end by filling the spinners and redrawing the list.
        LoginInfo info = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest params = new MessageRequest("WLGZ.asmx/GetAccountList_ByStore");
        params.add("AccountID", info.AccountID);
        params.add("UserID", info.id);
        new MyHttp(myActivity).getHttpPost("正在获取数据，请稍等...", params, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String s) {
                accountInfos = GsonUtil.GsonToList(s, AccountInfo.class);
                initSXspin();
                initSxadapter();
            }

            @Override
            public void onFailure() {
                initLxData();
            }
        });
    }

    /**
     * 初始化分公司
     */
    private void initSXspin() {
        // Spinner entries are the branch names in accountInfos order, so selection position maps
        // back to the account id.
        List<String> stringList = new ArrayList<>();
        for (int a = 0; a < accountInfos.size(); a++) {
            stringList.add(accountInfos.get(a).AccountName);
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(LxdjActivity.this, R.layout.spinner_item, stringList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fgs.setAdapter(arrayAdapter);
        // With only one branch there is nothing to choose, so the spinner is locked.
        if (accountInfos.size() == 1) {
            sp_fgs.setEnabled(false);
        }
        List<String> strings = Arrays.asList("A类", "B类", "C类");
        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(LxdjActivity.this, R.layout.spinner_item, strings);
        arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_lxdj_lx.setAdapter(arrayAdapter1);

        if (codeModel != null) {
            // Restoring replaces the code list with the stored one before redrawing it.
            wllist = GsonUtil.GsonToList(codeModel.getCodeList(), String.class);
            initSxadapter();
            for (int a = 0; a < accountInfos.size(); a++) {
                if (accountInfos.get(a).AccountID.equals(codeModel.getAccountID())) {
                    sp_fgs.setPressed(true);
                    sp_fgs.setSelection(a);
                    break;
                }
            }
            cus.FName = codeModel.getFName();
            cus.FItemID = codeModel.getFItemID();

            for (int a = 0; a < strings.size(); a++) {
                // The stored class is one letter and matches its entry by prefix, e.g. "B" selects
                // "B类" at position 1.
                if (strings.get(a).startsWith(codeModel.getWLMType())) {
                    sp_lxdj_lx.setPressed(true);
                    sp_lxdj_lx.setSelection(a);
                    break;
                }
            }
            ed_lxdj_wd.setText(cus.FName);
            // A restored record gets a new scan time rather than the stored update time.
            time = CommonClass.getTime();
        }
    }

    //初始化发货类型
    private void initHFType() {
        configList.clear();
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        // Shipping types come from the locally stored "LX_State" config of this user, saved as a
        // JSON list; with none stored the spinner stays empty.
        ConfigModel configModel = LitePal.where("UserID=?and ConfigKey=?", loginInfo.id, "LX_State").findFirst(ConfigModel.class);
        if (configModel != null) {
            configList = GsonUtil.GsonToList(configModel.getJsonBean(), Config.class);
        }
        List<String> stringList = new ArrayList<>();
        for (Config s : configList) {
            stringList.add(s.ConfigKey);
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(LxdjActivity.this, R.layout.spinner_item, stringList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpLxdjFhlx.setAdapter(arrayAdapter);

        try {
            if (codeModel != null) {
                // The stored shipping type is matched by ConfigValue, not by the shown key; the
                // try block keeps a failed match from stopping the screen.
                for (int i = 0; i < configList.size(); i++) {
                    if (configList.get(i).ConfigValue.equals(codeModel.getFHType())) {
                        mSpLxdjFhlx.setSelection(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initLxData() {
        // Offline fallback: branches stored locally for this user are read on a background thread,
        // then the spinners and list are built in the post-execute step.
        MyAsyncTask.Builder(myActivity).setDoInBackground(new IDoInBackground<String, String>() {
            @Override
            public String doInBackground(String... params) {
                // Cleared first so the list holds only the local branches.
                accountInfos.clear();
                LoginInfo login = CommonMethod_Share.getLoginInfo(myActivity);
                List<GongSiModel> mList = LitePal.where("UserID=?", login.id).find(GongSiModel.class);
                if (mList != null) {
                    for (GongSiModel model : mList) {
                        AccountInfo ainfo = new AccountInfo();
                        ainfo.AccountID = model.getAccountID();
                        ainfo.AccountName = model.getAccountName();
                        accountInfos.add(ainfo);
                    }
                }
                return "";
            }
        }).setPostExecute(new IPostExecute<String>() {
            @Override
            public void onPostExecute(String accountInfo) {
                initSXspin();
                initSxadapter();
            }
        }).start();
    }

    //链接本地数据库，判断物流码是否存在
    private boolean initWLM(String code) {
        List<String> codes = new ArrayList<>();
        // Gathers the codes of every locally stored record of this user and reports whether the
        // given code is among them; each call reads and parses all of them again.
        List<CodeModel> models = LitePal.where("UserID=?", CommonMethod_Share.getLoginInfo(this).id).find(CodeModel.class);
        if (models != null) {
            for (CodeModel m : models) {
                codes.addAll(GsonUtil.GsonToList(m.getCodeList(), String.class));
            }
        }
        if (codes.contains(code)) {
            return true;
        }
        return false;
    }

    /***
     * 提交数据
     */

    private void initSCData() {
        String strLX = (String) sp_lxdj_lx.getSelectedItem();
        // The class sent is the first character of the entry, e.g. "A类" gives "A".
        String typeString = strLX.substring(0, 1);
        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest params = new MessageRequest("WLGZ.asmx/SaveLXInfo_ByStore");
        params.add("UserID", loginInfo.id);
        // The request carries the logged-in account, while the selected branch goes in the body as
        // LX_TargetAccountID.
        params.add("AccountID", loginInfo.AccountID);
        params.add("WLMType", typeString);
        final LX_Info_Main lx_Info_main = new LX_Info_Main();
        lx_Info_main.LX_ScanTime = time;
        // An empty config list gives position -1, so the position is checked first and LX_State
        // stays unset instead of failing on get.
        if (configList != null && mSpLxdjFhlx.getSelectedItemPosition() >= 0 && configList.size() > mSpLxdjFhlx.getSelectedItemPosition()) {
            lx_Info_main.LX_State = configList.get(mSpLxdjFhlx.getSelectedItemPosition()).ConfigValue;
        }
        lx_Info_main.LX_ScanUser = loginInfo.FName;
        lx_Info_main.LX_TargetID = String.valueOf(cus.FItemID);
        lx_Info_main.LX_Target = cus.FName;
        // The count is the number of codes, and each code becomes one sub entry below.
        lx_Info_main.LX_Number = String.valueOf(wllist.size());
        lx_Info_main.LX_TargetAccountID = accountInfos.get(sp_fgs.getSelectedItemPosition()).AccountID;
        for (int a = 0; a < wllist.size(); a++) {
            LX_Info_Sub sc = new LX_Info_Sub();
            sc.WLM = wllist.get(a);
            lx_Info_main.lstSubInfo.add(sc);
        }
        params.add("jsonInfo", GsonUtil.GsonString(lx_Info_main));
        // On success the server reply is taken as the record number, and a restored local record
        // is removed since it is now uploaded.
        new MyHttp(myActivity).getHttpPost("正在上传数据，请稍等...", params, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String s) {
                showToast("数据上传成功！");
                if (codeModel != null) {
                    codeModel.delete();
                }
                lx_Info_main.LX_No = s;
                // The result screen gets the outlet name in AccountName along with the code class.
                lx_Info_main.AccountName = cus.FName;
                lx_Info_main.WLMType = typeString;
                setActivity(lx_Info_main);
            }

            @Override
            public void onFailure() {
                // On failure the whole form is written to a local record, reusing the restored one
                // when there is one, so it can be reopened later through the "info" extra.
                if (codeModel == null) {
                    codeModel = new CodeModel();
                }
                codeModel.setUserID(loginInfo.id);
                codeModel.setUserName(loginInfo.FName);
                codeModel.setCodeList(GsonUtil.GsonString(wllist));
                codeModel.setCodeNumber(wllist.size());
                AccountInfo a = accountInfos.get(sp_fgs.getSelectedItemPosition());
                codeModel.setAccountID(a.AccountID);
                codeModel.setAccountName(a.AccountName);
                codeModel.setFItemID(cus.FItemID);
                codeModel.setFName(cus.FName);
                codeModel.setWLMType(typeString);
                codeModel.setFHType(lx_Info_main.LX_State);
                codeModel.setUpdateTime(time);
                // The form is cleared and the result screen opened only when the local save
                // succeeds; otherwise the codes stay on screen.
                if (codeModel.save()) {
                    showToast("数据上传失败，保存本地！");
                    setActivity(lx_Info_main);
                } else {
                    showToast("数据上传失败，保存本地失败！");
                }
            }
        });
    }

    //返回数据跳转
    private void setActivity(LX_Info_Main lxjson) {
        Map<String, String> map = new HashMap<>();
        // The result screen receives the record as JSON under "info".
        map.put("info", GsonUtil.GsonString(lxjson));
        openIntent(TjcgActivity.class, map, false, null);
        // A fresh record replaces the old one so a later failed upload saves a new row instead of
        // writing over the finished one.
        codeModel = new CodeModel();
        wllist.clear();
        // With the list now empty, this redraw also takes a new scan time for the next record.
        initSxadapter();
    }

    //返回页面
    private void initFanhui() {
        // Leaves at once when no codes are entered; otherwise asks before the entered codes are
        // lost.
        if (wllist.size() == 0) {
            goback(null);
        } else {
            ShowDialog.showTwoBtn(LxdjActivity.this, "提示：", "单据中有物流码信息，确定退出吗？ ", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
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
