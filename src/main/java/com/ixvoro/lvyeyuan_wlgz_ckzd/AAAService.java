/*
 * Runs a background sync of company and outlet data for the logged-in user every 30 minutes, and
 * restarts itself when destroyed. Each run fetches the company list, mirrors it into local
 * GongSiModel rows and marks every returned company pending by clearing its outlet update time.
 * initWDData then pulls outlets for one pending company at a time through setPostWDData, looping
 * back until none is pending, and finally stores the LX_State configuration with getConfig.
 * Network callbacks pass database work to MyAsyncTask background steps, whose post steps continue
 * the chain, while progressDialog and isdialog let the whole chain report to one optional loading
 * dialog.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IDoInBackground;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.IPostExecute;
import com.ixvoro.lvyeyuan_wlgz_ckzd.AsyncTask.MyAsyncTask;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.ConfigModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.GongSiModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.WangDianModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.AccountInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.CusInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.WangdianInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.LoadingDialog;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.PushNotification;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class AAAService extends Service {

    /**
     * Built with no explicit looper, so it posts to the looper of the thread that constructs the
     * service, and the timer runnable runs there.
     */
    Handler handler = new Handler();
    /**
     * Set from each start intent's isdialog extra and cleared once a shown dialog is dismissed
     * after the outlet or config step; decides whether a run displays progressDialog.
     */
    private boolean isdialog;
    /**
     * Replaced at the start of every run and dereferenced by that run's later callbacks, so
     * initWDData, setPostWDData and getConfig rely on initFGSData having run first.
     */
    private LoadingDialog progressDialog;

    //定义Runnable线程执行时的方法体
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("mylog","----------------定时器内方法开始执行---------");
            // Re-posting itself after this call gives the cycle: 1000 * 60 * 30 = 1,800,000 ms
            // between runs.
            initFGSData();
            //每隔30分钟执行一次此方法
            handler.postDelayed(this, 1000 * 60 * 30);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Supports only starting, not binding; returning null gives binding clients nothing.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("mylog","----------------启动服务,打开定时器---------");
        //保持服务常驻
        try {
            // On Android O and later a service started with startForegroundService, as onDestroy
            // does, must call startForeground; stopForeground(true) then removes notification 666
            // right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(666, new PushNotification(this).getNotification());
                stopForeground(true);
            }
        } catch (Exception e) {
            // A failure here is only printed, and the timer below still starts.
            e.printStackTrace();
        }

        // A null intent, as delivered when START_STICKY recreates the service, counts as no
        // dialog.
        isdialog = intent != null && intent.getBooleanExtra("isdialog",false);
        // A start while running restarts the one chain instead of adding a second.
        handler.removeCallbacks(runnable);
        // Delay 0 runs the first sync on the handler's next pass rather than inside
        // onStartCommand.
        handler.postDelayed(runnable, 0);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This instance's chain ends here; destroying the service starts it again, and the new
        // instance runs its own chain.
        handler.removeCallbacks(runnable);
        // Starts a fresh instance at once, so stopping the service only replaces it; on O and
        // later this needs startForegroundService, which is why onStartCommand calls
        // startForeground.
        Intent intent = new Intent(this, AAAService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * 获取公司/网点信息是否更新放在前台运行
     */
    private void initFGSData(){
        // A service has no window of its own, so the dialog is built on the static
        // BaseActivity.myActivity; it is created every run but shown only when isdialog is true.
        progressDialog = new LoadingDialog(BaseActivity.myActivity);
        progressDialog.setMsg("正在获取公司数据，请稍等...");
        if (isdialog){
            progressDialog.show();
        }
        final LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(this);
        MessageRequest request = new MessageRequest("WLGZ.asmx/GetAccountList_ByStore");
        // The request carries the stored AccountID and user id, and the response is parsed below
        // as a JSON list of AccountInfo.
        request.add("AccountID", loginInfo.AccountID);
        request.add("UserID", loginInfo.id);
        new MyHttp(this).getHttpPost("正在获取数据，请稍等...", request, false, new MyHttp.httpPost() {
            @Override
            public void onSuccess(final String message) {
                MyAsyncTask.Builder(AAAService.this)
                        .setShowLoading(false)
                        .setDoInBackground(new IDoInBackground<String, String>() {
                            @Override
                            public String doInBackground(String... strings) {
                                List<AccountInfo> accountInfoList = GsonUtil.GsonToList(message, AccountInfo.class);
                                List<String> accountIDs = new ArrayList<>();
                                for (AccountInfo accountInfo : accountInfoList) {
                                    accountIDs.add(accountInfo.AccountID);
                                    // Upsert keyed by user and account: an existing row is updated
                                    // in place, otherwise a new one is created.
                                    GongSiModel gongSiModel = LitePal.where("UserID=? and AccountID=?", loginInfo.id, accountInfo.AccountID).findFirst(GongSiModel.class);
                                    if (gongSiModel == null){
                                        gongSiModel = new GongSiModel();
                                    }
                                    gongSiModel.setUserID(loginInfo.id);
                                    gongSiModel.setAccountID(accountInfo.AccountID);
                                    gongSiModel.setAccountName(accountInfo.AccountName);
                                    gongSiModel.setUpdateTime(CommonClass.getTime());
                                    // An empty outlet update time marks the company pending for
                                    // initWDData, so every company in the response has its outlets
                                    // fetched again this run.
                                    gongSiModel.setWangDianUpdateTime("");
                                    gongSiModel.save();
                                }
                                // This second pass removes this user's local companies that the
                                // server no longer returns; for example, local A, B, C with
                                // response A, C deletes B.
                                List<GongSiModel> model_dels = LitePal.where("UserID=?", loginInfo.id).find(GongSiModel.class);
                                if (model_dels != null){
                                    for (GongSiModel model_del : model_dels){
                                        if (!accountIDs.contains(model_del.getAccountID())){
                                            model_del.delete();
                                        }
                                    }
                                }
                                return "";
                            }
                        })
                        .setPostExecute(new IPostExecute<String>() {
                            @Override
                            public void onPostExecute(String s) {
                                // Runs only after the background step has saved the companies, so
                                // the outlet loop sees the new pending marks.
                                initWDData();
                            }
                        })
                        .start();
            }

            @Override
            public void onFailure() {
                // On a failed company fetch the outlet and config steps are skipped;
                // setWangDianInfoHint only warns when local data is missing.
                setWangDianInfoHint();
                // The dialog is dismissed and the toast shown only if the dialog was shown;
                // isdialog is left unchanged here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    BaseActivity.showToast("分公司数据更新失败");
                }
            }
        });
    }

    private void setWangDianInfoHint(){
        MyAsyncTask.Builder(AAAService.this)
                .setShowLoading(false)
                .setDoInBackground(new IDoInBackground<String, String>() {
                    @Override
                    public String doInBackground(String... strings) {
                        LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(AAAService.this);
                        List<GongSiModel> gongsis = LitePal.where("UserID=?", loginInfo.id).find(GongSiModel.class);
                        List<WangDianModel> wangdians = LitePal.where("UserID=?", loginInfo.id).find(WangDianModel.class);
                        // If either table is empty for this user a message comes back; if both
                        // have rows an empty string comes back, which the post step ignores.
                        if (gongsis == null || wangdians == null || gongsis.size() == 0 || wangdians.size() == 0){
                            return "本地无网点信息，请连接网络获取网点信息";
                        }
                        return "";
                    }
                })
                .setPostExecute(new IPostExecute<String>() {
                    @Override
                    public void onPostExecute(String s) {
                        // An exception from showing the alert is printed instead of escaping the
                        // post step.
                        try {
                            if (!TextUtils.isEmpty(s)){
                                ShowDialog.showAlert(BaseActivity.myActivity, s);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .start();
    }

    private void setPostWDData(final GongSiModel gongSiModel){
        final LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(this);
        MessageRequest request = new MessageRequest("WLGZ.asmx/DataSync_WangDian");
        request.add("AccountID", loginInfo.AccountID);
        request.add("UserID", loginInfo.id);
        // The key joins a fixed prefix to this company's AccountID, and the company's stored check
        // code is sent with it.
        request.add("Key", "wangdian" + gongSiModel.getAccountID());
        request.add("CheckCode", gongSiModel.getWangDianCheckCode());
        new MyHttp(this.getApplicationContext()).getHttpPost("获取数据，请稍等...", request, false, new MyHttp.httpPost() {
            @Override
            public void onSuccess(final String message) {
                MyAsyncTask.Builder(AAAService.this)
                        .setShowLoading(false)
                        .setDoInBackground(new IDoInBackground<String, String>() {
                            @Override
                            public String doInBackground(String... strings) {
                                // An empty response leaves this company's outlets and check code
                                // as they were, but the time stamp below still marks it done.
                                if (!TextUtils.isEmpty(message)) {
                                    WangdianInfo wangdianInfo = GsonUtil.GsonToBean(message, WangdianInfo.class);
                                    // This company's existing outlets are deleted before the
                                    // parsed list is inserted, so its outlet rows are replaced
                                    // rather than merged.
                                    LitePal.deleteAll(WangDianModel.class, "UserID=? and AccountID=?", loginInfo.id, gongSiModel.getAccountID());
                                    List<CusInfo.Cus> cusInfos = GsonUtil.GsonToList(wangdianInfo.JsonData, CusInfo.Cus.class);
                                    for (CusInfo.Cus cusInfo : cusInfos) {
                                        WangDianModel wangDianModel = new WangDianModel();
                                        wangDianModel.setUserID(loginInfo.id);
                                        wangDianModel.setAccountID(gongSiModel.getAccountID());
                                        wangDianModel.setAccountName(gongSiModel.getAccountName());
                                        wangDianModel.setFItemID(cusInfo.FItemID);
                                        wangDianModel.setFName(cusInfo.FName);
                                        wangDianModel.setUpdateTime(CommonClass.getTime());
                                        wangDianModel.save();
                                    }
                                    // Saved on the company, so the next request for it sends this
                                    // check code.
                                    gongSiModel.setWangDianCheckCode(wangdianInfo.CheckCode);
                                }
                                // Stamping a time takes this company out of initWDData's
                                // empty-time query, so the next pass picks another pending
                                // company, and the loop ends when none is left.
                                gongSiModel.setWangDianUpdateTime(CommonClass.getTime());
                                gongSiModel.update(gongSiModel.getId());
                                return "";
                            }
                        })
                        .setPostExecute(new IPostExecute<String>() {
                            @Override
                            public void onPostExecute(String s) {
                                initWDData();
                            }
                        })
                        .start();
            }

            @Override
            public void onFailure() {
                // A failure ends the chain: remaining companies stay pending and getConfig is not
                // reached until a later run.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    isdialog = false;
                    BaseActivity.showToast("离线数据更新失败");
                }
            }
        });
    }

    private void initWDData(){
        // Reuses this run's dialog and changes only its text.
        progressDialog.setMsg("正在获取网点信息，请稍等...");
        MyAsyncTask.Builder(this)
                .setShowLoading(false)
                .setDoInBackground(new IDoInBackground<String, GongSiModel>() {
                    @Override
                    public GongSiModel doInBackground(String... strings) {
                        // Picks one pending company of the current user by its empty
                        // WangDianUpdateTime, so companies are handled one per pass, not in
                        // parallel.
                        return LitePal.where("UserID=? and WangDianUpdateTime=?", CommonMethod_Share.getLoginInfo(AAAService.this).id, "").findFirst(GongSiModel.class);
                    }
                })
                .setPostExecute(new IPostExecute<GongSiModel>() {
                    @Override
                    public void onPostExecute(GongSiModel gongSiModel) {
                        // Null means no pending company is left, so the chain moves to the final
                        // config step.
                        if (gongSiModel != null) {
                            setPostWDData(gongSiModel);
                        } else {
                            getConfig("LX_State");
                        }
                    }
                })
                .start();
    }

    private void getConfig(final String key) {
        MessageRequest request = new MessageRequest("WLGZ.asmx/GetSystemConfigList");
        request.add("ConfigKey", key);
        new MyHttp(this).getHttpPost("正在获取数据，请稍等...", request, false, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String message) {
                // Unlike the other steps, this save runs directly in the HTTP callback rather than
                // in a MyAsyncTask background step.
                LoginInfo loginInfo = CommonMethod_Share.getLoginInfo(AAAService.this);
                ConfigModel model = new ConfigModel();
                model.setUserID(loginInfo.id);
                model.setConfigKey(key);
                model.setJsonBean(message);
                model.setUpdateTime(CommonClass.getTime());
                // saveOrUpdate keyed by user and config key keeps one row per pair and overwrites
                // the JSON from earlier runs.
                model.saveOrUpdate("UserID=? and ConfigKey=?", loginInfo.id, key);
                // Only a shown dialog is dismissed with the completion toast; clearing isdialog
                // keeps later timer runs silent.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    isdialog = false;
                    BaseActivity.showToast("离线数据更新完成");
                }
            }

            @Override
            public void onFailure() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    isdialog = false;
                    // The failed key is added to the toast so the message shows which config
                    // failed.
                    BaseActivity.showToast("配置信息更新失败:" + key);
                }
            }
        });
    }
}
