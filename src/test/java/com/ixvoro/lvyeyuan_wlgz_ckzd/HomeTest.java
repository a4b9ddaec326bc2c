/*
 * Robolectric tests of the home screen ZhuYeActivity and what it reaches: the menu and exit
 * prompt, and the list of the user's offline CodeModel records with delete, reopen and submit-all.
 * They also cover the AAAService sync run and its timer, the feedback list, password change and
 * logout from settings. saveRecord here writes an offline record straight into LitePal, unlike
 * FlowTest's server upload, and count reads row counts back. Sync results are observed through
 * LitePal tables, toasts, alert dialogs and the "mylog" log tag.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.CodeModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.ConfigModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.GongSiModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.WangDianModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.ZywlmxsAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.JhfkInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.MyAlertDialog;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTestBase {

    /**
     * Stores one complete offline row for branch 12 (总公司) and outlet 101 under the given outlet
     * name. The codes become a JSON array and CodeNumber their count. A false return from save
     * fails the test at once.
     */
    static CodeModel saveRecord(String userId, String outlet, String... codes) {
        CodeModel m = new CodeModel();
        m.setUserID(userId);
        m.setUserName("张三");
        m.setAccountID("12");
        m.setAccountName("总公司");
        m.setFItemID(101);
        m.setFName(outlet);
        m.setCodeList(GsonUtil.GsonString(Arrays.asList(codes)));
        m.setCodeNumber(codes.length);
        m.setWLMType("A");
        m.setFHType("1");
        m.setUpdateTime(CommonClass.getTime());
        assertTrue(m.save());
        return m;
    }

    private ZhuYeActivity openHome(int records) {
        ZhuYeActivity home = start(ZhuYeActivity.class);
        // The list loads after start, so this waits until the adapter exists and shows the
        // expected number of records.
        waitFor(() -> adapter(home) != null && adapter(home).getGroupCount() == records);
        return home;
    }

    private static ZywlmxsAdapter adapter(ZhuYeActivity home) {
        ExpandableListView list = home.findViewById(R.id.explistview);
        return (ZywlmxsAdapter) list.getExpandableListAdapter();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * LitePal.where takes the condition followed by its arguments as one array. So
     * count(CodeModel.class, "UserID=?", "1001") passes {"UserID=?", "1001"}, and a null result
     * counts as zero.
     */
    private static int count(Class<?> cls, String where, String... args) {
        String[] all = new String[args.length + 1];
        all[0] = where;
        System.arraycopy(args, 0, all, 1, args.length);
        List<?> rows = LitePal.where(all).find(cls);
        return rows == null ? 0 : rows.size();
    }

    @Test
    public void homeMenuOpensScreensStartsSyncAndBackAsksToExit() {
        login("demo");
        ZhuYeActivity home = openHome(0);
        // Opening home starts AAAService.
        assertEquals(AAAService.class.getName(), started(shadowOf(app).getNextStartedService()));
        // Menu views and the screens they must start, matched by index.
        int[] items = {R.id.ll_yxmgl, R.id.ll_lxdj, R.id.ll_djls, R.id.ll_qs, R.id.ll_scrk, R.id.ll_fjsm, R.id.title_you};
        Class<?>[] screens = {YxmglActivity.class, LxdjActivity.class, DjlsActivity.class, JieHuoFanKuiActivity.class, ScrkActivity.class, FjsmActivity.class, SheZhiActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), started(nextStarted()));
        }
        // With no offline records, submit-all only toasts.
        home.findViewById(R.id.btn_sy_tj).performClick();
        assertEquals("本地无物流码信息！", toast());

        // Back asks for confirmation, and OK finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定退出程序吗？", text(dialog().getWindow().getDecorView(), R.id.tv_alert));
        click(dialog(), R.id.btn_ok);
        assertTrue(home.isFinishing());

        // The "limited" login lacks rights to two entries: each click toasts and starts nothing.
        login("limited");
        ZhuYeActivity limited = openHome(0);
        for (int id : new int[]{R.id.ll_scrk, R.id.ll_yxmgl}) {
            limited.findViewById(id).performClick();
            assertEquals("无权使用该功能！", toast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void homeListsOwnOfflineRecordsDeletesOneAndLongPressReopensIt() {
        login("demo");
        // Two records belong to the logged-in user 1001 and one to 1002; home lists only the
        // user's two.
        CodeModel first = saveRecord("1001", "城南农资店", "A000000001", "A000000002", "A000000003");
        CodeModel second = saveRecord("1001", "城北农资店", "A000000004");
        saveRecord("1002", "城南农资店", "A000000005");
        ZhuYeActivity home = openHome(2);
        ExpandableListView list = home.findViewById(R.id.explistview);

        // Group 0 is the first saved record. Confirming its delete removes the row from LitePal
        // and from the list.
        adapter(home).getGroupView(0, false, null, list).findViewById(R.id.img_del).performClick();
        assertEquals("确定删除该物流码吗？", text(dialog().getWindow().getDecorView(), R.id.tv_alert));
        click(dialog(), R.id.btn_ok);
        waitFor(() -> adapter(home).getGroupCount() == 1);
        assertEquals(0, count(CodeModel.class, "id=?", String.valueOf(first.getId())));

        View row = adapter(home).getGroupView(0, false, null, list);
        // A long press on the remaining row reopens it in LxdjActivity, with the row passed as
        // "info" JSON carrying the same id and codes.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        Intent reopen = nextStarted();
        assertEquals(LxdjActivity.class.getName(), started(reopen));
        CodeModel info = GsonUtil.GsonToBean(reopen.getStringExtra("info"), CodeModel.class);
        assertEquals(second.getId(), info.getId());
        assertEquals("[\"A000000004\"]", info.getCodeList());
    }

    @Test
    public void submitAllUploadsRecordsOneByOneAndKeepsRefusedOrOffline() {
        login("demo");
        saveRecord("1001", "城南农资店", "A000000001", "A000000002");
        saveRecord("1001", "城北农资店", "A000000003");
        // This record's outlet name is empty.
        CodeModel refused = saveRecord("1001", "", "A000000004");
        ZhuYeActivity home = openHome(3);

        // Submit-all uploads the records one by one. The two with outlets reach the server and are
        // deleted locally, while the outlet-less one is refused with a toast and stays as the only
        // group.
        home.findViewById(R.id.btn_sy_tj).performClick();
        click(dialog(), R.id.btn_ok);
        waitFor(() -> "请选择收货网点".equals(toast()));
        assertEquals(1, count(CodeModel.class, "UserID=?", "1001"));
        assertEquals(1, adapter(home).getGroupCount());
        assertEquals(refused.getId(), adapter(home).getGroup(0).getId());
        // The server's code lookup confirms that each upload kept its outlet and code count.
        String history = post("GetLXHistoryByWLM_ByStore", "AccountID", "12", "UserId", "1001", "WLM", "A000000002");
        assertTrue(history.contains("城南农资店") && history.contains("\"LX_Number\":\"2\""));
        assertTrue(post("GetLXHistoryByWLM_ByStore", "AccountID", "12", "UserId", "1001", "WLM", "A000000003").contains("城北农资店"));

        // With the server stopped, a further submit toasts the network failure and keeps the
        // record.
        server.stop();
        home.findViewById(R.id.btn_sy_tj).performClick();
        click(dialog(), R.id.btn_ok);
        waitFor(() -> "上传失败，请检查网络连接".equals(toast()));
        assertEquals(1, count(CodeModel.class, "UserID=?", "1001"));
    }

    @Test
    public void offlineSyncHintsWithoutDataThenStoresBranchesOutletsConfigAndKeepsCurrentOutlets() {
        login("demo");
        SheZhiActivity settings = start(SheZhiActivity.class);
        server.stop();
        // With the server stopped and no local outlets, the service run raises an alert saying so.
        Robolectric.buildService(AAAService.class, new Intent(app, AAAService.class)).create().startCommand(0, 1);
        waitFor(() -> dialog() != null && "本地无网点信息，请连接网络获取网点信息".equals(text(dialog().getWindow().getDecorView(), R.id.tv_alert)));

        // The server restarts on the same port. A branch row for AccountID 99 is added to check
        // that a sync replaces stale branches.
        server.start(port);
        GongSiModel removed = new GongSiModel();
        removed.setUserID("1001");
        removed.setAccountID("99");
        removed.save();
        Robolectric.buildService(AAAService.class, new Intent(app, AAAService.class)).create().startCommand(0, 1);
        // The sync stores the LX_State config, the two server branches without 99, and outlets for
        // both branches: 14 for branch 12 and 4 for branch 13.
        waitFor(() -> count(ConfigModel.class, "UserID=? and ConfigKey=?", "1001", "LX_State") == 1);
        ConfigModel config = LitePal.where("UserID=? and ConfigKey=?", "1001", "LX_State").findFirst(ConfigModel.class);
        assertTrue(config.getJsonBean().contains("调货"));
        assertEquals(2, count(GongSiModel.class, "UserID=?", "1001"));
        assertEquals(0, count(GongSiModel.class, "AccountID=?", "99"));
        assertEquals(14, count(WangDianModel.class, "UserID=? and AccountID=?", "1001", "12"));
        assertEquals(4, count(WangDianModel.class, "UserID=? and AccountID=?", "1001", "13"));
        // A local marker outlet, added after the sync.
        WangDianModel marker = new WangDianModel();
        marker.setUserID("1001");
        marker.setAccountID("12");
        marker.setFName("本地标记");
        marker.save();

        ListView menu = settings.findViewById(R.id.lv_lss);
        // Settings item 2 starts the service with "isdialog" true. After that run the marker
        // survives and branch 12 has 15 rows, so this run keeps the existing outlets.
        menu.performItemClick(null, 2, 2);
        Intent withDialog = shadowOf(app).getNextStartedService();
        assertTrue(withDialog.getBooleanExtra("isdialog", false));
        Robolectric.buildService(AAAService.class, withDialog).create().startCommand(0, 2);
        waitFor(() -> "离线数据更新完成".equals(toast()));
        assertEquals(1, count(WangDianModel.class, "FName=?", "本地标记"));
        assertEquals(15, count(WangDianModel.class, "UserID=? and AccountID=?", "1001", "12"));
    }

    @Test
    public void syncServiceKeepsOneTimerWhenStartedAgainAndEndsItWhenDestroyed() {
        login("demo");
        start(SheZhiActivity.class);
        server.stop();
        // Two start commands go to one service while the server is stopped; idle runs what the
        // starts trigger before runs are counted.
        ServiceController<AAAService> service = Robolectric.buildService(AAAService.class, new Intent(app, AAAService.class)).create().startCommand(0, 1);
        service.startCommand(0, 2);
        idle();
        long runs = syncRuns();
        // Thirty minutes of looper time add exactly one timer run, so the second start did not add
        // a second timer. After destroy, the same span adds none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(runs + 1, syncRuns());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(runs + 1, syncRuns());
        // One MyAlertDialog is expected per logged run.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyAlertDialog).count() == runs + 1);
    }

    private static long syncRuns() {
        // Counts "mylog" log lines holding the timer's start message, one per sync run.
        return ShadowLog.getLogsForTag("mylog").stream().filter(l -> l.msg.contains("定时器内方法开始执行")).count();
    }

    @Test
    public void feedbackLoadsTenThenThreeRollsBackEmptyPageAndDialsOperator() throws Exception {
        login("demo");
        JieHuoFanKuiActivity feedback = start(JieHuoFanKuiActivity.class);
        ListView list = feedback.findViewById(R.id.rslv_jhfk);
        // Thirteen feedback items served ten per page give 10, then 13. The third page is empty,
        // so page steps back from 3 to 2.
        waitFor(() -> list.getAdapter().getCount() == 10);
        pull(list, true);
        waitFor(() -> list.getAdapter().getCount() == 13);
        pull(list, true);
        assertEquals(3, field(feedback, "page"));
        waitFor(() -> (int) field(feedback, "page") == 2);
        assertEquals(13, list.getAdapter().getCount());

        JhfkInfo.jhfkInfo first = (JhfkInfo.jhfkInfo) list.getAdapter().getItem(0);
        // The phone button on item 0 asks for confirmation, then starts ACTION_DIAL with a tel:
        // URI holding that item's OperatorTel.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_dh).performClick();
        click(dialog(), R.id.btn_ok);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + first.OperatorTel, dial.getData().toString());
        assertTrue(first.OperatorTel.startsWith("137"));
    }

    @Test
    public void changePasswordChecksFieldsAndServerThenLoginNeedsNewPassword() {
        login("demo");
        XgmmActivity xgmm = start(XgmmActivity.class);
        // The local checks run in order: old password, new password, confirmation, then the match
        // between the two new ones, each with its own toast.
        String[] toasts = {"请输入原始密码！", "请输入新密码！", "请再次输入新密码！", "两次新密码输入不一致！"};
        String[][] inputs = {{"", "", ""}, {"123456", "", ""}, {"123456", "654321", ""}, {"123456", "654321", "654320"}};
        for (int i = 0; i < toasts.length; i++) {
            changePassword(xgmm, inputs[i][0], inputs[i][1], inputs[i][2]);
            assertEquals(toasts[i], toast());
        }
        // A wrong old password is refused by the server and the saved password stays "123456"; the
        // correct one updates it to "654321".
        changePassword(xgmm, "111111", "654321", "654321");
        waitFor(() -> "原密码错误".equals(toast()));
        assertEquals("123456", CommonMethod_Share.getFrShare(app, "Login_Pwd"));
        changePassword(xgmm, "123456", "654321", "654321");
        waitFor(() -> "密码修改成功！".equals(toast()));
        assertEquals("654321", CommonMethod_Share.getFrShare(app, "Login_Pwd"));

        // With permissions granted, LoginActivity signs in from the saved credentials, finishes
        // and opens home. A manual attempt with the old password is then refused.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        LoginActivity login = start(LoginActivity.class);
        waitFor(login::isFinishing);
        assertEquals(ZhuYeActivity.class.getName(), started(nextStarted()));
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.login_dl).performClick();
        waitFor(() -> "用户名或密码错误".equals(toast()));
    }

    private static void changePassword(XgmmActivity xgmm, String old, String fresh, String again) {
        ((TextView) xgmm.findViewById(R.id.et_xgmm_dqmm)).setText(old);
        ((TextView) xgmm.findViewById(R.id.et_xgmm_xmm)).setText(fresh);
        ((TextView) xgmm.findViewById(R.id.et_xgmm_qrxmm)).setText(again);
        // title_you submits the form filled above.
        xgmm.findViewById(R.id.title_you).performClick();
    }

    @Test
    public void settingsOpensFeedbackAndLogoutClearsSavedLogin() {
        login("demo");
        SheZhiActivity settings = start(SheZhiActivity.class);
        ListView menu = settings.findViewById(R.id.lv_lss);
        // Settings item 0 opens feedback.
        menu.performItemClick(null, 0, 0);
        assertEquals(JieHuoFanKuiActivity.class.getName(), started(nextStarted()));

        // On a fresh settings screen, item 3 asks to log out. OK then clears the saved name and
        // password to empty strings, opens LoginActivity and finishes settings.
        settings = start(SheZhiActivity.class);
        ((ListView) settings.findViewById(R.id.lv_lss)).performItemClick(null, 3, 3);
        assertEquals("确定退出当前账号吗？", text(dialog().getWindow().getDecorView(), R.id.tv_alert));
        click(dialog(), R.id.btn_ok);
        assertEquals(LoginActivity.class.getName(), started(nextStarted()));
        assertEquals("", CommonMethod_Share.getFrShare(app, "Login_Name"));
        assertEquals("", CommonMethod_Share.getFrShare(app, "Login_Pwd"));
        assertTrue(settings.isFinishing());
    }
}
