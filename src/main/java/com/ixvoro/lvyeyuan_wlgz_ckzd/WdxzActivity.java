/*
 * Lets the user pick one row and hand it back to the calling screen. A company spinner is filled
 * from the server, or from LitePal GongSiModel rows if that request fails, and it sets AccountID.
 * initData then pages through GetCusList_ByStore ten rows at a time. When that request fails,
 * LocalSearchTask lists cached WangDianModel rows filtered by user, AccountID and the typed
 * keyword instead. The shared fields page, AccountID and accountInfos tie these steps together, so
 * page must be set before each initData call.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IDoInBackground;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IPostExecute;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.MyAsyncTask;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.GongSiModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.WangDianModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.AccountInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.CusInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class WdxzActivity extends BaseActivity {
    private EditText et_wd;  //网点搜索内容
    private Button btn_cx;//查询
    private Spinner sp_fgs;
    private View view_lxdj_wnr;   //空数据默认视图
    private RefreshSwipeMenuListView lv_lss;

    private RelativeLayout maintitle;
    private TextView title, title_right;

    /**
     * Holds the CusInfo.Cus rows shown in lv_lss, each displayed by its FName; initData and
     * LocalSearchTask replace or append its data.
     */
    private AAComAdapter<CusInfo.Cus> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wdxz);

        maintitle = (RelativeLayout) $(R.id.main_title);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        title = (TextView) $(R.id.title_text);
        title.setText("选择网点");


        title_right = (TextView) $(R.id.title_you);
        title_right.setVisibility(View.GONE);

        // AccountID starts as the "id" string passed by the caller, and initView uses it to decide
        // whether the company spinner is needed.
        AccountID = getIntstr("id");
        initView();
    }
    /**
     * Company account that filters both the server query and the local LitePal search; it is
     * replaced whenever a spinner entry is chosen.
     */
    private String AccountID;

    private void initView() {
        et_wd = (EditText) $(R.id.et_wd);
        btn_cx = (Button) $(R.id.btn_cx);
        view_lxdj_wnr = $(R.id.view_lxdj_wnr);
        sp_fgs = (Spinner) $(R.id.sp_lxdj_fgs);
        lv_lss = (RefreshSwipeMenuListView) $(R.id.lv_lss);

        // The empty view doubles as a retry target, since onClick reloads page 1 when it reports
        // this view.
        lv_lss.setEmptyView(view_lxdj_wnr);
        lv_lss.setListViewMode(3);
        lv_lss.setOnRefreshListener(refreshListener);

        adapter = new AAComAdapter<CusInfo.Cus>(myActivity, R.layout.wdxz_item, new ArrayList<CusInfo.Cus>(), false) {

            @Override
            public void convert(AAViewHolder holder, CusInfo.Cus o) {
                holder.getTextView(R.id.tv_wd, o.FName);
            }
        };

        lv_lss.setAdapter(adapter);

        lv_lss.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so they are subtracted before indexing the
                // adapter; with one header, tapping position 1 selects item 0.
                position = position - lv_lss.getHeaderViewsCount();
                Map<String, String> sp = new HashMap<String, String>();
                CusInfo.Cus cus = adapter.getItem(position);
                // The chosen row goes back as a JSON string under key xzwd, so the caller must
                // parse it with the same CusInfo.Cus shape before RESULT_OK closes this screen.
                sp.put("xzwd", GsonUtil.GsonString(cus));
                Intent in = newIntent(LxdjActivity.class, sp);
                setResult(RESULT_OK, in);
                goback(null);
            }
        });

        sp_fgs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position i maps to accountInfos.get(i); a new company resets to page 1
                // so initData clears the old list.
                AccountID = accountInfos.get(position).AccountID;
                page = 1;
                initData(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // If isText reports false for the passed id, the spinner is hidden and rows load directly
        // for that id; otherwise the company list is fetched first and initSXspin starts the load.
        if (!isText(AccountID)) {
            sp_fgs.setVisibility(View.GONE);
            initData(true);
        } else {
            initGSData();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the query button and the empty view restart the search from page 1 with the current
        // keyword.
        if (btn_cx == v) {
            page = 1;
            initData(true);
        }
        if (view_lxdj_wnr == v) {
            page = 1;
            initData(true);
        }
    }

    /**
     * Kept so a running local search can be cancelled before a newer one starts.
     */
    LocalSearchTask localSearchTask;

    /**
     * 初始化数据
     */
    private void initGSData() {
        // On failure this falls back to initLxData, which builds the same account list from
        // LitePal, so initSXspin runs either way.
        LoginInfo mm = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest msr = new MessageRequest("WLGZ.asmx/GetAccountList_ByStore");
        msr.add("AccountID", mm.AccountID);
        msr.add("UserID", mm.id);
        MyHttp myhttp = new MyHttp(myActivity);
        myhttp.getHttpPost("正在获取数据，请稍等...", msr, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String Result) {
                accountInfos = GsonUtil.GsonToList(Result, AccountInfo.class);
                initSXspin();
            }

            @Override
            public void onFailure() {
                initLxData();
            }
        });
    }

    /***
     * 账套首选
     ***/
    List<AccountInfo> accountInfos = new ArrayList<AccountInfo>();

    /**
     * Names are added in accountInfos order so spinner positions line up with the list; a single
     * account locks the spinner, and with none nothing is loaded.
     */
    private void initSXspin() {
        List<String> st = new ArrayList<>();
        for (int i = 0; i < accountInfos.size(); i++) {
            st.add(accountInfos.get(i).AccountName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(myActivity, R.layout.spinner_item, st);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fgs.setAdapter(adapter);
        if (accountInfos.size() == 1) {
            sp_fgs.setEnabled(false);
        }
        if (accountInfos.size() > 0) {
            // Loads the first account's rows right away instead of waiting for a selection.
            AccountID = accountInfos.get(0).AccountID;
            page = 1;
            initData(true);
        }
    }

    /**
     * Pull-to-refresh reloads page 1 and load-more asks for the next page; both pass false for
     * ishow.
     */
    RefreshSwipeMenuListView.OnRefreshListener refreshListener = new RefreshSwipeMenuListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page = 1;
            initData(false);
        }

        @Override
        public void onLoadMore() {
            page++;
            initData(false);
        }
    };
    /**
     * Current server page, starting at 1; it is stepped back when a later page returns empty or
     * fails, so the next load-more asks for the same number again.
     */
    private int page = 1;

    private class LocalSearchTask extends AsyncTask<String, Integer, List<CusInfo.Cus>> {
        @Override
        protected List<CusInfo.Cus> doInBackground(String... params) {
            // The keyword is trimmed and upper-cased before the LIKE match; an empty keyword lists
            // every cached row for this user and account.
            String et_str = et_wd.getText().toString().trim().toUpperCase();
            List<CusInfo.Cus> lis = new ArrayList<CusInfo.Cus>();
            LoginInfo mm = CommonMethod_Share.getLoginInfo(myActivity);
            List<WangDianModel> models = new ArrayList<>();
            if (TextUtils.isEmpty(et_str)) {
                models = LitePal.where("UserID=? and AccountID=?", mm.id, AccountID).find(WangDianModel.class);
            } else {
                models = LitePal.where("UserID=? and AccountID=? and FName like ?", mm.id, AccountID, "%" + et_str + "%").find(WangDianModel.class);
            }
            // Only FItemID and FName are copied, the same fields a tapped row carries back.
            if (models != null) {
                for (WangDianModel m1 : models) {
                    CusInfo.Cus mc = new CusInfo.Cus();
                    mc.FItemID = m1.getFItemID();
                    mc.FName = m1.getFName();
                    lis.add(mc);
                }
            }
            return lis;
        }

        @Override
        protected void onPostExecute(List<CusInfo.Cus> result) {
            try {
                // Local results always replace the list rather than append, whatever page was
                // requested.
                adapter.resetData(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initLxData() {
        MyAsyncTask.Builder(myActivity).setDoInBackground(new IDoInBackground<String, String>() {
            @Override
            public String doInBackground(String... params) {
                // Cleared first so repeated calls do not duplicate accounts.
                accountInfos.clear();
                LoginInfo mm = CommonMethod_Share.getLoginInfo(myActivity);
                List<GongSiModel> models = LitePal.where("UserID=?", mm.id).find(GongSiModel.class);
                if (models != null) {
                    for (GongSiModel m1 : models) {
                        AccountInfo ct = new AccountInfo();
                        ct.AccountID = m1.getAccountID();
                        ct.AccountName = m1.getAccountName();
                        accountInfos.add(ct);
                    }
                }
                // The returned string is not used; onPostExecute relies only on the filled
                // accountInfos.
                return "";
            }
        }).setPostExecute(new IPostExecute<String>() {
            @Override
            public void onPostExecute(String s) {
                initSXspin();
            }
        }).start();
    }
    private void initData(final boolean ishow) {
        // Page 1 clears the adapter before the request, so old rows disappear even if it fails.
        if (page == 1) {
            adapter.clearData();
        }
        LoginInfo mm = CommonMethod_Share.getLoginInfo(myActivity);
        MessageRequest msr = new MessageRequest("WLGZ.asmx/GetCusList_ByStore");
        msr.add("limit", "10");
        msr.add("page", String.valueOf(page));
        // The keyword is sent as getViewText returns it, while the local search trims and
        // upper-cases it.
        msr.add("Keyword", getViewText(et_wd));
        msr.add("AccountID", AccountID);
        msr.add("UserID", mm.id);
        MyHttp myhttp = new MyHttp(myActivity);
        myhttp.getHttpPost("正在获取数据，请稍等...", msr, ishow, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String Result) {
                // complete() ends the list's refresh or load-more state on both success and
                // failure.
                lv_lss.complete();
                CusInfo ci = GsonUtil.GsonToBean(Result, CusInfo.class);
                if (page == 1) {
                    adapter.resetData(ci.result);
                } else {
                    adapter.addData(ci.result);
                    // An empty later page undoes the increment from onLoadMore; page 4 returning
                    // no rows sets page back to 3.
                    if (ci.result.size() == 0) {
                        page--;
                    }
                }
            }

            @Override
            public void onFailure() {
                lv_lss.complete();
                // A running local search is cancelled first, so AsyncTask skips its onPostExecute
                // and only the newest result reaches the adapter.
                if (page > 1) page--;
                if (localSearchTask != null) {
                    localSearchTask.cancel(true);
                }
                localSearchTask = new LocalSearchTask();
                localSearchTask.execute();
            }
        });
    }
}
