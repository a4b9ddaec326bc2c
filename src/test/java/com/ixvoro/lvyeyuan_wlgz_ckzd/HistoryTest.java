/*
 * Robolectric tests of the history screens. DjlsActivity searches records by code on its first
 * tab, and by outlet and date range on the AwdsjFrag tab with paging, a code total and deletion;
 * LsjlxgActivity edits a record. Records are seeded on the server through FlowTest.saveRecord, and
 * outcomes are checked against FlowTest.records. query waits for the loading dialog to close, row
 * builds a group view straight from the adapter, and longPress invokes the list's long-click
 * listener to see which screen, if any, it starts.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static com.ixvoro.lvyeyuan_wlgz_ckzd.FlowTest.back;
import static com.ixvoro.lvyeyuan_wlgz_ckzd.FlowTest.codes;
import static com.ixvoro.lvyeyuan_wlgz_ckzd.FlowTest.enter;
import static com.ixvoro.lvyeyuan_wlgz_ckzd.FlowTest.outlet;
import static com.ixvoro.lvyeyuan_wlgz_ckzd.FlowTest.records;
import static com.ixvoro.lvyeyuan_wlgz_ckzd.FlowTest.saveRecord;
import static com.ixvoro.lvyeyuan_wlgz_ckzd.FlowTest.t;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HistoryTest extends AppTestBase {

    /**
     * A "yyyy-MM-dd HH:mm:ss" time that many days back, used below as the scan time of records 31
     * and 29 days old.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    private static void query(View button) {
        button.performClick();
        // Blocks until the dialog returned by dialog() is no longer showing, so the list holds its
        // results before counting.
        waitFor(() -> !dialog().isShowing());
    }

    /** DjlsActivity on tab 2; returns the AwdsjFrag's view. */
    private static View byDate(DjlsActivity d) {
        // Clicking the date tab must make the fragment manager's second fragment, an AwdsjFrag,
        // visible before its view is used.
        d.findViewById(R.id.tv_djls_awdsj).performClick();
        idle();
        AwdsjFrag f = (AwdsjFrag) d.getSupportFragmentManager().getFragments().get(1);
        assertTrue(f.isVisible());
        return f.getView();
    }

    private static View row(ExpandableListView list, int group) {
        // A fresh group view with no convertView, carrying the adapter's own handlers for that
        // group, such as img_del.
        return list.getExpandableListAdapter().getGroupView(group, false, null, list);
    }

    private Intent longPress(ExpandableListView list, int group) {
        // Calls the long-click listener directly with the built row. The return is null when the
        // press starts no activity.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, group), group, group);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void historyByCodeListsRecordsHoldingValidCodeOrEmptyView() {
        login("demo");
        String first = saveRecord("12", CommonClass.getTime(), 101, "城南农资店", "A000000001", "A000000002");
        saveRecord("12", CommonClass.getTime(), 102, "城北农资店", "A000000002");
        DjlsActivity d = start(DjlsActivity.class);
        ListView list = d.findViewById(R.id.lv_awlm_ssjg);
        View empty = d.findViewById(R.id.inc_wnr);

        // A four-character code is refused before any query, leaving the list empty and the empty
        // view visible.
        assertEquals("物流码格式不正确！", enter(d, R.id.et_awlm, R.id.btn_awlm_cx, "A001"));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        type(d, R.id.et_awlm, "A000000002");
        query(d.findViewById(R.id.btn_awlm_cx));
        // Both records holding A000000002 are listed with the empty view hidden, and the
        // first-saved record is expected at position 1.
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(first, ((LX_Info) list.getItemAtPosition(1)).LX_No);

        // A valid code held by no record brings the empty view back.
        type(d, R.id.et_awlm, "A000000009");
        query(d.findViewById(R.id.btn_awlm_cx));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void historyByOutletAndDatesPagesWithTotalFiltersByOutletAndDeletes() throws Exception {
        login("demo");
        // Eleven single-code records A000000001 to A000000011 for outlet 101, then one two-code
        // record for outlet 102: twelve records and thirteen codes in all.
        for (int i = 1; i <= 11; i++) {
            saveRecord("12", CommonClass.getTime(), 101, "城南农资店", String.format("A%09d", i));
        }
        String other = saveRecord("12", CommonClass.getTime(), 102, "城北农资店", "B000000001", "B000000002");
        DjlsActivity d = start(DjlsActivity.class);
        View v = byDate(d);
        AwdsjFrag f = (AwdsjFrag) d.getSupportFragmentManager().getFragments().get(1);
        // Both date fields default to today, so today's records are the ones queried.
        assertEquals(CommonClass.getToday(), text(v, R.id.et_awdsj_kssj));
        assertEquals(CommonClass.getToday(), text(v, R.id.et_awdsj_jssj));
        ExpandableListView list = v.findViewById(R.id.explistview);

        // Ten records per page. The first query shows 10 with the total of all 13 codes, one
        // pull-up adds the last 2, and another finds nothing and keeps page at 2.
        query(v.findViewById(R.id.btn_awdsj_cx));
        assertEquals(10, list.getCount());
        assertEquals("物流码总条数：13件", text(v, R.id.tv_sl));
        pull(list, true);
        waitFor(() -> list.getCount() == 12);
        pull(list, true);
        waitFor(() -> "无更多内容!".equals(toast()));
        assertEquals(2, (int) field(f, "page"));
        assertEquals(12, list.getCount());

        // Tapping the outlet field starts WdxzActivity, whose result is delivered directly. The
        // next query finds only the outlet 102 record with its 2 codes.
        v.findViewById(R.id.sp_awdsjfrag_wd).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(WdxzActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, outlet(102, "城北农资店"));
        assertEquals("城北农资店", text(v, R.id.sp_awdsjfrag_wd));
        query(v.findViewById(R.id.btn_awdsj_cx));
        assertEquals(1, list.getCount());
        assertEquals("物流码总条数：2件", text(v, R.id.tv_sl));

        // Deleting that row asks for confirmation and toasts its number. The empty view then
        // shows, and the server keeps the other 11 records.
        row(list, 0).findViewById(R.id.img_del).performClick();
        click(dialog(), R.id.btn_ok);
        waitFor(() -> ("编号：" + other + "，删除成功！").equals(toast()));
        waitFor(() -> v.findViewById(R.id.inc_wnr).getVisibility() == View.VISIBLE);
        assertEquals(11, records(server).size());
    }

    @Test
    public void onlyRecordsWithin30DaysCanBeDeletedOrEditedAndListReloadsAfterEdit() throws Exception {
        login("demo");
        // One record just past 30 days old and one inside them.
        saveRecord("12", daysAgo(31), 101, "城南农资店", "A000000001");
        String recent = saveRecord("12", daysAgo(29), 101, "城南农资店", "A000000002");
        DjlsActivity d = start(DjlsActivity.class);
        View v = byDate(d);
        // The start date is moved 40 days back so both records fall in range. The field then reads
        // in unpadded year-month-day form, with Calendar's zero-based month plus one.
        v.findViewById(R.id.et_awdsj_kssj).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -40);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH), text(v, R.id.et_awdsj_kssj));
        ExpandableListView list = v.findViewById(R.id.explistview);
        query(v.findViewById(R.id.btn_awdsj_cx));
        // Group 0 is the 29-day record and keeps its delete icon; group 1, 31 days old, hides it.
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_del).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_del).getVisibility());

        // A long press on the old record starts nothing; on the recent one it opens
        // LsjlxgActivity.
        assertNull(longPress(list, 1));
        Intent edit = longPress(list, 0);
        assertEquals(LsjlxgActivity.class.getName(), edit.getComponent().getClassName());
        LsjlxgActivity e = start(LsjlxgActivity.class, edit);
        waitFor(() -> "已录入( 1 )件".equals(t(e, R.id.tv_lxdj_ylr)));
        // Adding one code and submitting finishes the editor. Once its result returns, the list
        // reloads and the recent record, still group 0, holds two codes.
        enter(e, R.id.et_lxdj_srwlm, R.id.btn_tj, "A000000003");
        e.findViewById(R.id.title_you).performClick();
        waitFor(e::isFinishing);
        back(d, edit, e);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2
                && ((LX_Info) list.getExpandableListAdapter().getGroup(0)).lstSub.size() == 2);
        assertEquals(recent, ((LX_Info) list.getExpandableListAdapter().getGroup(0)).LX_No);
    }

    @Test
    public void editRecordRestoresFormRulesCodesAndUpdatesServerRecord() throws Exception {
        login("demo");
        String no = saveRecord("12", CommonClass.getTime(), 101, "城南农资店", "A000000001", "A000000002");
        // History dates are queried in "yyyy-M-d" form, as the date fields show them.
        String day = new SimpleDateFormat("yyyy-M-d").format(Calendar.getInstance().getTime());
        String history = post("GetLXHistoryByDate_ByStore", "limit", "10", "page", "1", "AccountID", "12", "WangDianID", "",
                "StartDate", day, "EndDate", day, "UserID", "1001");
        // The editor is given the first record exactly as the history query returns it, under
        // "lsinfo".
        String lsinfo = JsonParser.parseString(history).getAsJsonArray().get(0).toString();
        LsjlxgActivity e = start(LsjlxgActivity.class, new Intent(app, LsjlxgActivity.class).putExtra("lsinfo", lsinfo));
        waitFor(() -> "已录入( 2 )件".equals(t(e, R.id.tv_lxdj_ylr)));
        idle();
        // The form restores branch index 0, the outlet name and both codes.
        assertEquals(0, ((Spinner) e.findViewById(R.id.sp_lxdj_fgs)).getSelectedItemPosition());
        assertEquals("城南农资店", t(e, R.id.ed_lxdj_wd));

        // A bad format and an existing code are refused. Deleting list row 0 after confirming
        // removes A000000001, and A000000007 is then accepted.
        assertEquals("物流码格式不正确！", enter(e, R.id.et_lxdj_srwlm, R.id.btn_tj, "A00"));
        assertEquals("该物流码已存在，请勿重复添加！", enter(e, R.id.et_lxdj_srwlm, R.id.btn_tj, "A000000002"));
        ListView codes = e.findViewById(R.id.lv_lxdj);
        codes.getAdapter().getView(0, null, codes).findViewById(R.id.img_del).performClick();
        click(dialog(), R.id.btn_ok);
        assertEquals("已录入( 1 )件", t(e, R.id.tv_lxdj_ylr));
        assertNull(enter(e, R.id.et_lxdj_srwlm, R.id.btn_tj, "A000000007"));

        ((Spinner) e.findViewById(R.id.sp_lxdj_fgs)).setSelection(1);
        // After switching to branch index 1, the outlet picker is started for AccountID 13, and
        // outlet 204 is delivered as its result.
        e.findViewById(R.id.ed_lxdj_wd).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals("13", pick.getStringExtra("id"));
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, outlet(204, "东区种植合作社"));
        // Submitting updates the same server record, keeping its LX_No, with the edited codes and
        // the new outlet.
        e.findViewById(R.id.title_you).performClick();
        waitFor(e::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        JsonObject rec = records(server).get(0);
        assertEquals(no, rec.get("LX_No").getAsString());
        assertEquals("[\"A000000002\",\"A000000007\"] 204 东区种植合作社", codes(server) + " "
                + rec.get("LX_TargetID").getAsString() + " " + rec.get("LX_Target").getAsString());
        // Queried by outlet 204 with AccountID 12, the returned record carries AccountID 13, the
        // branch chosen in the edit.
        history = post("GetLXHistoryByDate_ByStore", "limit", "10", "page", "1", "AccountID", "12", "WangDianID", "204",
                "StartDate", day, "EndDate", day, "UserID", "1001");
        assertEquals("13", JsonParser.parseString(history).getAsJsonArray().get(0).getAsJsonObject().get("AccountID").getAsString());
    }
}
