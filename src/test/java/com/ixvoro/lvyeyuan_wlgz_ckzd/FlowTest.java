/*
 * Robolectric tests that drive the registration flow against the in-process WlgzServer.
 * LxdjActivity collects a branch, an outlet and codes, WdxzActivity picks an outlet, TjcgActivity
 * shows the saved record and BclrActivity adds codes to it. The static helpers build and post
 * records, read the server's stored records by reflection, type a code and capture the toast it
 * raised, and hand a finished child's result back to its parent; HistoryTest imports several of
 * them. All six tests log in as "demo", then use waitFor on background loads before asserting on
 * views, toasts, LitePal rows or server records.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.CodeModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.ConfigModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.GongSiModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel.WangDianModel;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.CusInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Main;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Sub;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.mining.app.zxing.view.MipcaActivityCapture;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import wlgz.server.WlgzServer;

public class FlowTest extends AppTestBase {
    /**
     * Builds the record body without ids or time: one LX_Info_Sub per code, in the given order,
     * and LX_Number holding the code count as text, so two codes give LX_Number "2" and two subs.
     */
    static LX_Info_Main record(String outlet, String... codes) {
        LX_Info_Main m = new LX_Info_Main();
        m.LX_Target = outlet;
        m.LX_Number = String.valueOf(codes.length);
        for (String c : codes) {
            LX_Info_Sub s = new LX_Info_Sub();
            s.WLM = c;
            m.lstSubInfo.add(s);
        }
        return m;
    }

    /** SaveLXInfo_ByStore for user 1001 as LxdjActivity sends it; returns the LX_No. */
    static String saveRecord(String branch, String time, int outletId, String outlet, String... codes) {
        // Adds the fields LxdjActivity fills before upload. The branch goes into
        // LX_TargetAccountID while the request's own AccountID stays "12".
        LX_Info_Main m = record(outlet, codes);
        m.LX_ScanTime = time;
        m.LX_TargetID = String.valueOf(outletId);
        m.LX_TargetAccountID = branch;
        // The record travels as Gson JSON in jsonInfo. WLMType is fixed at "A" here, unlike the
        // "B" the first test picks on screen.
        return post("SaveLXInfo_ByStore", "UserID", "1001", "AccountID", "12", "WLMType", "A", "jsonInfo", GsonUtil.GsonString(m));
    }

    @SuppressWarnings("unchecked")
    static List<JsonObject> records(WlgzServer s) throws Exception {
        // lxRecords is private, so setAccessible must come before Field.get. The unchecked cast
        // assumes the field holds JsonObject entries.
        Field f = WlgzServer.class.getDeclaredField("lxRecords");
        f.setAccessible(true);
        return (List<JsonObject>) f.get(s);
    }

    /** Types into the field and clicks the button; returns the toast it raised (null if none). */
    static String enter(Activity a, int field, int button, String code) {
        // Clearing the recorded toasts first makes a click that shows no toast return null instead
        // of an older toast's text.
        ShadowToast.reset();
        type(a, field, code);
        a.findViewById(button).performClick();
        // Runs idle after the click, so work the click posts can show its toast before the toast
        // is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The finished child's result goes back to the parent, which comes to the front again. */
    static void back(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        // receiveResult replays the child's result code and intent into the parent's
        // onActivityResult, matched to the intent that started the child. onResume is then called
        // so whatever the parent does on returning to the front also runs.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(parent);
    }

    static Intent outlet(int id, String name) {
        // Builds the result WdxzActivity returns. "xzwd" holds the chosen outlet as JSON, e.g.
        // outlet(101, "城南农资店") gives {"FItemID":101,"FName":"城南农资店"}.
        return new Intent().putExtra("xzwd", "{\"FItemID\":" + id + ",\"FName\":\"" + name + "\"}");
    }

    static Intent started(Class<?> cls) {
        // Activity starts can come from background callbacks, so this waits until one is queued.
        // getNextStartedActivity then removes it from the queue, and the class check fails if any
        // other screen was started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static String t(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same read as above, but for views inside a dialog's layout, such as the alert's tv_alert.
     */
    static String t(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String codes(WlgzServer s) throws Exception {
        // The first stored record's "codes" element as JSON text, e.g.
        // ["A000000001","A000000002"].
        return records(s).get(0).get("codes").toString();
    }

    @Test
    public void registrationWithPickedOutletScannedTypedAndCameraCodesOpensResult() throws Exception {
        login("demo");
        // Seeds the LX_State config row for user 1001 with the server's own reply before the
        // screen opens, so the shipment-type spinner has an entry at index 1 to check.
        ConfigModel cfg = new ConfigModel();
        cfg.setUserID("1001");
        cfg.setConfigKey("LX_State");
        cfg.setJsonBean(post("GetSystemConfigList", "ConfigKey", "LX_State"));
        cfg.save();
        LxdjActivity a = start(LxdjActivity.class);
        Spinner fgs = a.findViewById(R.id.sp_lxdj_fgs);
        // The branch spinner fills asynchronously. Two entries are expected, and index 1 is the
        // branch with AccountID 13, as the picker's "id" extra shows below.
        waitFor(() -> fgs.getCount() == 2);
        fgs.setSelection(1, false);
        ((Spinner) a.findViewById(R.id.sp_lxdj_lx)).setSelection(1, false);
        Spinner fhlx = a.findViewById(R.id.sp_lxdj_fhlx);
        assertEquals("调货", fhlx.getItemAtPosition(1));
        fhlx.setSelection(1, false);
        // Lets the three selection listeners run before the outlet picker opens, so the picker is
        // started for branch 13.
        idle();

        a.findViewById(R.id.ed_lxdj_wd).performClick();
        Intent pick = started(WdxzActivity.class);
        assertEquals("13", pick.getStringExtra("id"));
        WdxzActivity w = start(WdxzActivity.class, pick);
        ListView outlets = w.findViewById(R.id.lv_lss);
        // Branch 13 has four outlets. Clicking position 2 chooses 开发区农资店, whose FItemID 203
        // appears in the saved record.
        waitFor(() -> outlets.getCount() == 4);
        outlets.performItemClick(null, 2, 2);
        back(a, pick, w);
        assertEquals("开发区农资店", t(a, R.id.ed_lxdj_wd));

        // A lowercase typed code is accepted without a toast and is stored in upper case, as the
        // final code list shows.
        assertNull(enter(a, R.id.edi_wlm, R.id.btn_addcode, "a000000001"));
        scan("A000000002");
        a.findViewById(R.id.Img_code).performClick();
        Intent cam = started(MipcaActivityCapture.class);
        MipcaActivityCapture capture = start(MipcaActivityCapture.class, cam);
        // The capture screen gets two lines: one new code and one already entered. The parent
        // drops A000000001 again and reports it in an alert, leaving three codes.
        type(capture, android.R.id.edit, "A000000003\nA000000001");
        capture.findViewById(android.R.id.button1).performClick();
        back(a, cam, capture);
        assertEquals("重复物流码：A000000001,系统已自动去除重复物流码！", t(dialog(), R.id.tv_alert));
        assertEquals("已录入( 3 )件", t(a, R.id.tv_lxdj_ylr));

        // Submitting uploads the record and opens TjcgActivity with it as "info" JSON. Its LX_No
        // must match the number the server assigned.
        a.findViewById(R.id.title_you).performClick();
        Intent result = started(TjcgActivity.class);
        LX_Info_Main info = GsonUtil.GsonToBean(result.getStringExtra("info"), LX_Info_Main.class);
        JsonObject rec = records(server).get(0);
        assertEquals(rec.get("LX_No").getAsString(), info.LX_No);
        assertEquals("[\"A000000001\",\"A000000002\",\"A000000003\"]", codes(server));
        // Expected fields: outlet id 203, outlet name, branch 13, WLMType "B" from index 1 of
        // sp_lxdj_lx, and LX_State "2" from index 1 of the shipment-type spinner.
        assertEquals("203 开发区农资店 13 B 2", rec.get("LX_TargetID").getAsString() + " " + rec.get("LX_Target").getAsString() + " "
                + rec.get("LX_TargetAccountID").getAsString() + " " + rec.get("WLMType").getAsString() + " " + rec.get("LX_State").getAsString());
        // After a successful submit, the form's code counter is back to zero.
        assertEquals("已录入( 0 )件", t(a, R.id.tv_lxdj_ylr));
    }

    @Test
    public void registrationNeedsOutletAndCodesAndRefusesBadOrKnownCodes() {
        login("demo");
        // Seeds offline records for two users: A000000009 belongs to the logged-in user 1001, and
        // A000000005 to user 1002.
        for (String[] c : new String[][]{{"1001", "A000000009"}, {"1002", "A000000005"}}) {
            CodeModel stored = new CodeModel();
            stored.setUserID(c[0]);
            stored.setCodeList("[\"" + c[1] + "\"]");
            stored.save();
        }
        LxdjActivity a = start(LxdjActivity.class);
        Spinner fgs = a.findViewById(R.id.sp_lxdj_fgs);
        waitFor(() -> fgs.getCount() == 2);
        // The submit checks run in order. With neither outlet nor codes the outlet message comes
        // first, and the missing-code message shows only once an outlet is set.
        assertEquals("请选择网点！", enter(a, R.id.edi_wlm, R.id.title_you, ""));
        a.findViewById(R.id.ed_lxdj_wd).performClick();
        // The picker itself is skipped; its result with outlet 101 is delivered directly.
        shadowOf(a).receiveResult(started(WdxzActivity.class), Activity.RESULT_OK, outlet(101, "城南农资店"));
        assertEquals("请添加物流码！", enter(a, R.id.edi_wlm, R.id.title_you, ""));

        // Five characters fail the format check. a000000009 is refused because user 1001 already
        // holds it offline, while A000000005, held only by user 1002, is accepted once and refused
        // the second time.
        assertEquals("物流码格式不正确！", enter(a, R.id.edi_wlm, R.id.btn_addcode, "A0001"));
        assertEquals("该物流码已存在，请勿重复添加！", enter(a, R.id.edi_wlm, R.id.btn_addcode, "a000000009"));
        assertNull(enter(a, R.id.edi_wlm, R.id.btn_addcode, "A000000005"));
        assertEquals("该物流码已存在，请勿重复添加！", enter(a, R.id.edi_wlm, R.id.btn_addcode, "A000000005"));
        ShadowToast.reset();
        // A scanned duplicate raises the same toast, and "BAD" adds nothing, so the counter stays
        // at one.
        scan("A000000005");
        assertEquals("该物流码已存在，请勿重复添加！", toast());
        scan("BAD");
        assertEquals("已录入( 1 )件", t(a, R.id.tv_lxdj_ylr));

        // another branch clears the outlet chosen within the first one
        fgs.setSelection(1, false);
        idle();
        assertEquals("", t(a, R.id.ed_lxdj_wd));
    }

    @Test
    public void uploadFailureKeepsRecordLocallyAndReopenedRecordIsDeletedOnceUploaded() throws Exception {
        login("demo");
        // Branches are saved locally because the server is stopped before the screen opens, so the
        // spinner can only fill from these two rows.
        for (String[] b : new String[][]{{"12", "总公司"}, {"13", "东区分公司"}}) {
            GongSiModel g = new GongSiModel();
            g.setUserID("1001");
            g.setAccountID(b[0]);
            g.setAccountName(b[1]);
            g.save();
        }
        server.stop();
        LxdjActivity a = start(LxdjActivity.class);
        Spinner fgs = a.findViewById(R.id.sp_lxdj_fgs);
        waitFor(() -> fgs.getCount() == 2);
        fgs.setSelection(1, false);
        idle();
        a.findViewById(R.id.ed_lxdj_wd).performClick();
        shadowOf(a).receiveResult(started(WdxzActivity.class), Activity.RESULT_OK, outlet(202, "东区二号网点"));
        enter(a, R.id.edi_wlm, R.id.btn_addcode, "A000000001");
        enter(a, R.id.edi_wlm, R.id.btn_addcode, "A000000002");
        // With the server down, the submit still opens TjcgActivity and shows the save-local
        // toast. It leaves exactly one CodeModel row holding the codes, branch 13 and outlet 202.
        a.findViewById(R.id.title_you).performClick();
        started(TjcgActivity.class);
        assertEquals("数据上传失败，保存本地！", toast());
        List<CodeModel> rows = LitePal.where("UserID=?", "1001").find(CodeModel.class);
        assertEquals(1, rows.size());
        assertEquals("[\"A000000001\",\"A000000002\"] 13 202", rows.get(0).getCodeList() + " " + rows.get(0).getAccountID() + " " + rows.get(0).getFItemID());

        // network back: the record reopened from home is restored and uploaded
        server = new WlgzServer(seed());
        // A fresh server is started, and its returned port replaces the FWQ_IP preference before
        // the next screen opens.
        CommonMethod_Share.setToShare(app, "FWQ_IP", "127.0.0.1:" + server.start(0));
        // Reopening with the stored row as "info" JSON restores two codes, branch index 1 and the
        // outlet name. A successful submit then deletes the local row and the server receives both
        // codes.
        LxdjActivity b = start(LxdjActivity.class, new Intent(app, LxdjActivity.class).putExtra("info", GsonUtil.GsonString(rows.get(0))));
        waitFor(() -> "已录入( 2 )件".equals(t(b, R.id.tv_lxdj_ylr)));
        idle();
        assertEquals(1, ((Spinner) b.findViewById(R.id.sp_lxdj_fgs)).getSelectedItemPosition());
        assertEquals("东区二号网点", t(b, R.id.ed_lxdj_wd));
        b.findViewById(R.id.title_you).performClick();
        started(TjcgActivity.class);
        assertEquals(0, LitePal.where("UserID=?", "1001").find(CodeModel.class).size());
        assertEquals("[\"A000000001\",\"A000000002\"]", codes(server));
    }

    @Test
    public void outletPickerPagesRefreshesSearchesAndReturnsChoice() throws Exception {
        login("demo");
        // Branch 12 has fourteen outlets, served ten per page: the first load shows 10, and one
        // pull-up adds the last 4.
        WdxzActivity a = start(WdxzActivity.class, new Intent(app, WdxzActivity.class).putExtra("id", "12"));
        ListView list = a.findViewById(R.id.lv_lss);
        waitFor(() -> list.getCount() == 10);
        pull(list, true);
        waitFor(() -> list.getCount() == 14);
        // A further pull-up moves page to 3 at once; the empty reply rolls it back to 2 and keeps
        // the 14 rows.
        pull(list, true);
        assertEquals(3, (int) field(a, "page"));
        waitFor(() -> (int) field(a, "page") == 2);
        assertEquals(14, list.getCount());
        // Pull-down reloads from page 1, dropping back to the first 10 rows.
        pull(list, false);
        waitFor(() -> list.getCount() == 10);
        assertEquals(1, (int) field(a, "page"));

        // Searching "abc" matches two outlets regardless of case. Picking position 1 finishes the
        // picker with RESULT_OK and returns outlet 113 as "xzwd" JSON.
        type(a, R.id.et_wd, "abc");
        a.findViewById(R.id.btn_cx).performClick();
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        CusInfo.Cus cus = GsonUtil.GsonToBean(shadowOf(a).getResultIntent().getStringExtra("xzwd"), CusInfo.Cus.class);
        assertEquals("113 Abc化肥门市", cus.FItemID + " " + cus.FName);
    }

    @Test
    public void outletPickerWithoutIdLoadsBranchesFirstAndOfflineSearchesLocalOutlets() {
        login("demo");
        WdxzActivity a = start(WdxzActivity.class);
        Spinner fgs = a.findViewById(R.id.sp_lxdj_fgs);
        ListView list = a.findViewById(R.id.lv_lss);
        // the branch list and the spinner's first selection both load branch 12; let both land
        waitFor(() -> fgs.getCount() == 2 && list.getCount() == 10 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        fgs.setSelection(1, false);
        idle();
        // Switching to branch 13 loads its four outlets, starting with 201.
        waitFor(() -> list.getCount() == 4);
        assertEquals(201, ((CusInfo.Cus) list.getItemAtPosition(0)).FItemID);

        // Local outlet rows given as user, branch, FItemID and name. Three match user 1001 and
        // branch 12; the other two differ in branch or user and must not appear offline.
        String[] local = {"1001 12 107 ABC农资商行", "1001 12 113 Abc化肥门市", "1001 12 101 城南农资店", "1001 13 201 ABC东区", "1002 12 107 ABC农资商行"};
        for (String row : local) {
            String[] o = row.split(" ");
            WangDianModel m = new WangDianModel();
            m.setUserID(o[0]);
            m.setAccountID(o[1]);
            m.setFItemID(Integer.parseInt(o[2]));
            m.setFName(o[3]);
            m.save();
        }
        // With the server stopped, the picker for branch 12 lists the three local rows. Searching
        // "abc" keeps 107 and 113, with 113 second.
        server.stop();
        WdxzActivity b = start(WdxzActivity.class, new Intent(app, WdxzActivity.class).putExtra("id", "12"));
        ListView offline = b.findViewById(R.id.lv_lss);
        waitFor(() -> offline.getCount() == 3);
        type(b, R.id.et_wd, "abc");
        b.findViewById(R.id.btn_cx).performClick();
        waitFor(() -> offline.getCount() == 2);
        assertEquals(113, ((CusInfo.Cus) offline.getItemAtPosition(1)).FItemID);
    }

    @Test
    public void resultShowsRecordAndSupplementaryEntryAddsNewCodesToIt() throws Exception {
        login("demo");
        // The record shown is built locally with the same codes as the saved one; only its LX_No
        // comes from the server, so supplementary entry adds to that server record.
        LX_Info_Main m = record("城南农资店", "A000000001", "A000000002", "A000000003");
        m.LX_No = saveRecord("12", CommonClass.getTime(), 101, "城南农资店", "A000000001", "A000000002", "A000000003");
        TjcgActivity res = start(TjcgActivity.class, new Intent(app, TjcgActivity.class).putExtra("info", GsonUtil.GsonString(m)));
        assertEquals("城南农资店", t(res, R.id.tv_tjcg_wd));
        assertEquals("物流码条数：3", t(res, R.id.tv_tjcg_wlm));
        ExpandableListView codes = res.findViewById(R.id.lv_tjcg_wlm);
        // Group 0 starts expanded. The adapter reports one child for three codes and, at the end,
        // two children for five.
        assertTrue(codes.isGroupExpanded(0));
        assertEquals(1, codes.getExpandableListAdapter().getChildrenCount(0));

        // BclrActivity also refuses codes already in the record, so a000000002 is refused while
        // a000000004 is accepted.
        res.findViewById(R.id.btn_tjcg_bclr).performClick();
        Intent bclr = started(BclrActivity.class);
        BclrActivity b = start(BclrActivity.class, bclr);
        assertEquals("请添加物流码！", enter(b, R.id.et_lxdj_srwlm, R.id.title_you, ""));
        assertEquals("该物流码已存在，请勿重复添加！", enter(b, R.id.et_lxdj_srwlm, R.id.btn_tj, "a000000002"));
        assertEquals("物流码格式不正确！", enter(b, R.id.et_lxdj_srwlm, R.id.btn_tj, "A00"));
        assertNull(enter(b, R.id.et_lxdj_srwlm, R.id.btn_tj, "a000000004"));
        scan("A000000004");
        assertEquals("该物流码已存在，请勿重复添加！", toast());
        b.findViewById(R.id.Img_sm).performClick();
        // Here the camera result arrives as a JSON array. A000000001 is already in the record and
        // is dropped with an alert, so two new codes remain.
        shadowOf(b).receiveResult(started(MipcaActivityCapture.class), Activity.RESULT_OK,
                new Intent().putExtra("result", "[\"A000000005\",\"A000000001\"]"));
        assertEquals("重复物流码：A000000001,系统已自动去除重复物流码！", t(dialog(), R.id.tv_alert));
        assertEquals("已录入( 2 )件", t(b, R.id.tv_lxdj_ylr));

        // Submitting finishes BclrActivity with the merged record: 3 old codes plus 2 new give
        // LX_Number 5 and five subs, and the server's record holds all five codes in order.
        b.findViewById(R.id.title_you).performClick();
        waitFor(b::isFinishing);
        LX_Info_Main back = GsonUtil.GsonToBean(shadowOf(b).getResultIntent().getStringExtra("info"), LX_Info_Main.class);
        assertEquals("5 5", back.LX_Number + " " + back.lstSubInfo.size());
        assertEquals("[\"A000000001\",\"A000000002\",\"A000000003\",\"A000000004\",\"A000000005\"]", codes(server));
        // Handing the result back refreshes the result screen to five codes.
        back(res, bclr, b);
        assertEquals("物流码条数：5", t(res, R.id.tv_tjcg_wlm));
        assertEquals(2, ((ExpandableListView) res.findViewById(R.id.lv_tjcg_wlm)).getExpandableListAdapter().getChildrenCount(0));
    }
}
