/*
 * Drives the production screens, tray inbound, marketing code linking and prize barcode entry with
 * its history, through their UI against the local server, logged in as demo before each test.
 * Codes are entered by typing, by the scan helper from AppTestBase or by a camera round trip
 * through MipcaActivityCapture, and each screen keeps a list of entered codes that a confirmed
 * save uploads and clears. The rules tests walk each local check in turn, then a server refusal
 * after one successful save, because only a code already saved is refused. Asynchronous loads and
 * uploads are checked with waitFor.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.MySpinner;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.RetailerInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.mining.app.zxing.view.MipcaActivityCapture;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

public class ProductionTest extends AppTestBase {

    @Before
    public void loginDemo() {
        // Every screen here needs a logged-in user, so each test starts from the demo login.
        login("demo");
    }
    /** The camera scanner stand-in opened by buttonId returns result. */
    private void camera(Activity activity, int buttonId, String result) {
        activity.findViewById(buttonId).performClick();
        Intent capture = nextStarted();
        assertEquals(MipcaActivityCapture.class.getName(), capture.getComponent().getClassName());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** title_you, then the confirm dialog's 确定. */
    private static void saveConfirmed(Activity activity) {
        // The save asks for confirmation first; nothing is uploaded until 确定 is clicked.
        activity.findViewById(R.id.title_you).performClick();
        click(dialog(), R.id.btn_ok);
    }

    /**
     * Builds a fresh row view from the adapter, with no recycled view, so the text reflects the
     * current data at that position.
     */
    private static String row(ListView list, int position, int textId) {
        return text(list.getAdapter().getView(position, null, list), textId);
    }

    @Test
    public void trayInboundScansCodesOfTheSpecAndSavesTheTray() {
        ScrkActivity activity = start(ScrkActivity.class);
        MySpinner<?> spinner = activity.findViewById(R.id.spinner);
        ListView list = activity.findViewById(R.id.listview);
        // Both the tray size and the three specs come from the server, so the test waits until
        // both have loaded before scanning.
        waitFor(() -> "托盘件数：3".equals(text(activity, R.id.tv_num)) && spinner.getDatalist().size() == 3);
        assertEquals("(P1)复合肥 40kg", spinner.mTvText.getText().toString());

        scan("P100000001");
        waitFor(() -> list.getCount() == 1);
        camera(activity, R.id.btn_codeQR, "P100000002");
        waitFor(() -> list.getCount() == 2);
        assertEquals("P100000002", row(list, 1, R.id.tv_code));
        // The entered count in the header follows the list, here 2 after one scan and one camera
        // code.
        assertEquals("已录入( 2 )", text(activity, R.id.tv_lxdj_ylr));
        saveConfirmed(activity);
        waitFor(() -> "数据上传成功！".equals(toast()));
        // A successful upload empties the list and resets the count to 0.
        assertEquals(0, list.getCount());
        assertEquals("已录入( 0 )", text(activity, R.id.tv_lxdj_ylr));
    }

    @Test
    public void trayInboundRulesSpecChangeAndServerCheck() {
        ScrkActivity activity = start(ScrkActivity.class);
        MySpinner<?> spinner = activity.findViewById(R.id.spinner);
        ListView list = activity.findViewById(R.id.listview);
        waitFor(() -> "托盘件数：3".equals(text(activity, R.id.tv_num)) && spinner.getDatalist().size() == 3);
        // Saving an empty list is refused locally with a toast, without the confirm dialog.
        activity.findViewById(R.id.title_you).performClick();
        assertEquals("请录入物流码!", toast());
        scan("");
        assertEquals("未读取到内容！", toast());
        // A code is rejected if its prefix does not match the selected spec or its length is
        // wrong: K500000001 has the wrong prefix, P1000001 has only 8 characters against the 10
        // accepted.
        scan("K500000001");
        assertEquals("物流码格式不正确!", toast());
        scan("P1000001");
        assertEquals("物流码格式不正确!", toast());
        for (String code : new String[]{"P100000001", "P100000002", "P100000003"}) {
            scan(code);
        }
        waitFor(() -> list.getCount() == 3);
        // The limit is the tray size loaded earlier: with three codes already entered, a fourth is
        // refused.
        scan("P100000004");
        assertEquals("已达最大扫码件数:3", toast());
        scan("P100000002");
        assertEquals("请勿重复扫描!", toast());

        // another spec with codes entered: asks first, 取消 keeps them, 修改 clears them
        spinner.mRelMain.performClick();
        ListView specs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        specs.performItemClick(null, 1, 1);
        assertEquals("修改产品规格将清空已录入物流码", text(dialog().getWindow().getDecorView(), R.id.tv_alert));
        click(dialog(), R.id.btn_cancle);
        assertEquals(3, list.getCount());
        specs.performItemClick(null, 1, 1);
        click(dialog(), R.id.btn_ok);
        assertEquals(0, list.getCount());
        assertEquals("(P2)有机肥 25kg", spinner.mTvText.getText().toString());

        // After the switch to (P2), a P1 code is rejected while P200000001 is accepted, so the
        // prefix follows the selected spec.
        scan("P100000004");
        assertEquals("物流码格式不正确!", toast());
        scan("P200000001");
        waitFor(() -> list.getCount() == 1);
        saveConfirmed(activity);
        waitFor(() -> list.getCount() == 0);
        // The first save put P200000001 on a tray, so the server now refuses it and the list stays
        // empty.
        scan("P200000001"); // already on a tray: the server refuses it
        waitFor(() -> "该物流码已入库".equals(toast()));
        assertEquals(0, list.getCount());

        // a new spec list puts the selected position back to the first entry
        MySpinner<Object> specList = (MySpinner<Object>) spinner;
        // Passing the last two specs while the third is selected shows the selection reset to 0
        // rather than kept at a position in the new list.
        specList.setItemsData(new ArrayList<>(specList.getDatalist().subList(1, 3)));
        assertEquals(0, specList.getSelectionPosition());
    }

    @Test
    public void marketingCodeLinkPairsCodesAndSavesThem() {
        YxmglActivity activity = start(YxmglActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        // Once both fields hold valid codes the pair is added at once and both fields are cleared,
        // without pressing btn_add.
        type(activity, R.id.edi_wlm, "A000000001");
        type(activity, R.id.edi_yxm, "Y00000000001");
        assertEquals(1, list.getCount());
        assertEquals("A000000001→Y00000000001", row(list, 0, R.id.tv_code));
        assertEquals("", text(activity, R.id.edi_wlm) + text(activity, R.id.edi_yxm));

        // A scanned code goes to the field matching its kind, Y codes to the marketing code field,
        // and the second code of a pair completes it.
        scan("Y00000000002");
        assertEquals("Y00000000002", text(activity, R.id.edi_yxm));
        scan("A000000002");
        camera(activity, R.id.btn_codeQR, "Y00000000003");
        assertEquals("Y00000000003", text(activity, R.id.edi_yxm));
        // The camera follows the same rule as the scanner, so a Y code then an A code makes the
        // third pair.
        camera(activity, R.id.btn_codeQR, "A000000003");
        assertEquals(3, list.getCount());
        assertEquals("A000000002→Y00000000002", row(list, 1, R.id.tv_code));
        assertEquals("已录入( 3 )", text(activity, R.id.tv_lxdj_ylr));

        saveConfirmed(activity);
        waitFor(() -> "数据上传成功！".equals(toast()));
        assertEquals(0, list.getCount());
    }

    @Test
    public void marketingCodeLinkRulesDuplicatesDeleteAndServerRefusal() {
        YxmglActivity activity = start(YxmglActivity.class);
        ListView list = activity.findViewById(R.id.listview);
        // btn_add checks in order: logistics code present, marketing code present, marketing code
        // format, then logistics code format.
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入物流码", toast());
        type(activity, R.id.edi_wlm, "A000000001");
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入营销码", toast());
        type(activity, R.id.edi_yxm, "Y123");
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入正确的营销码！", toast());
        // A lowercase 9-character code fails the logistics rule, so the pair is not added even
        // with a valid marketing code typed.
        type(activity, R.id.edi_wlm, "a00000001");
        type(activity, R.id.edi_yxm, "Y00000000001");
        assertEquals(0, list.getCount());
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入正确的物流码！", toast());
        // Correcting the logistics code while a valid marketing code is still typed adds the pair
        // automatically.
        type(activity, R.id.edi_wlm, "A000000001");
        assertEquals(1, list.getCount());

        // Duplicates are checked against the list: an already linked logistics code is refused
        // even with a new marketing code.
        type(activity, R.id.edi_wlm, "A000000001");
        type(activity, R.id.edi_yxm, "Y00000000002");
        assertEquals("物流码已存在", toast());
        type(activity, R.id.edi_wlm, "Y00000000001"); // its last 10 chars pass the WLM rule
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("营销码已存在", toast());
        assertEquals(1, list.getCount());
        type(activity, R.id.edi_wlm, "");
        type(activity, R.id.edi_yxm, "");
        // Scanned codes face the same duplicate checks, and a code of neither kind is refused;
        // none of these fill a field.
        scan("Y00000000001");
        assertEquals("营销码已存在", toast());
        scan("A000000001");
        assertEquals("物流码已存在", toast());
        scan("abc");
        assertEquals("请扫描正确的条码或二维码", toast());
        assertEquals("", text(activity, R.id.edi_wlm) + text(activity, R.id.edi_yxm));

        // Typing a new valid pair adds it as a second row, so after deleting row 0 the new pair is
        // the only row left.
        type(activity, R.id.edi_wlm, "A000000002");
        type(activity, R.id.edi_yxm, "Y00000000002");
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_del).performClick();
        click(dialog(), R.id.btn_ok);
        assertEquals(1, list.getCount());
        assertEquals("A000000002→Y00000000002", row(list, 0, R.id.tv_code));
        saveConfirmed(activity);
        waitFor(() -> list.getCount() == 0);
        type(activity, R.id.edi_wlm, "A000000002");
        type(activity, R.id.edi_yxm, "Y00000000009");
        // A logistics code already linked by the previous save is refused by the server, and the
        // unsaved row stays in the list.
        saveConfirmed(activity);
        waitFor(() -> "物流码已关联：A000000002".equals(toast()));
        assertEquals(1, list.getCount());
    }

    /** ed_lxdj_lss -> LssxzActivity, search "王", pick row 0 (R001 王五) and hand it back. */
    private void pickRetailer(FjsmActivity activity) {
        activity.findViewById(R.id.ed_lxdj_lss).performClick();
        Intent pick = nextStarted();
        // The picker is started with the same intent the form sent, so the result can later be
        // returned to that request.
        LssxzActivity picker = start(LssxzActivity.class, pick);
        ListView found = picker.findViewById(R.id.lv_lss);
        type(picker, R.id.et_wd, "王");
        picker.findViewById(R.id.btn_cx).performClick();
        // The search for 王 returns two retailers; row 0 is picked and its JSON is returned under
        // the xzlss extra.
        waitFor(() -> found.getAdapter().getCount() == 2);
        assertEquals("王小明", ((RetailerInfo) found.getAdapter().getItem(1)).Name);
        found.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("R001", GsonUtil.GsonToBean(shadowOf(picker).getResultIntent().getStringExtra("xzlss"), RetailerInfo.class).ID);
        // The form shows the picked retailer's name once the result is delivered.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("王五", text(activity, R.id.ed_lxdj_lss));
    }

    private static void addCode(FjsmActivity activity, String code) {
        type(activity, R.id.et_lxdj_srwlm, code);
        activity.findViewById(R.id.btn_tj).performClick();
    }

    @Test
    public void prizeBarcodesAreSavedForARetailerAndListedInHistory() {
        FjsmActivity activity = start(FjsmActivity.class);
        ListView codes = activity.findViewById(R.id.lv_lxdj);
        pickRetailer(activity);
        // Barcodes must have exactly 14 digits; a typed one and a scanned one both land in the
        // same list.
        addCode(activity, "12345678901234");
        scan("12345678901235");
        assertEquals("已录入( 2 )架", text(activity, R.id.tv_lxdj_ylr));
        assertEquals("条形码：12345678901235", row(codes, 1, R.id.tv_wd));
        activity.findViewById(R.id.btn_add).performClick();
        waitFor(() -> "数据上传成功！".equals(toast()));
        assertEquals(0, codes.getCount());
        // A successful upload also clears the selected retailer, so each batch needs a new pick.
        assertEquals("", text(activity, R.id.ed_lxdj_lss));

        activity.findViewById(R.id.title_you).performClick();
        // title_you opens Fjsm_list, which loads saved batches grouped by retailer, one group
        // after the first upload.
        Fjsm_list history = start(Fjsm_list.class, nextStarted());
        TextView total = history.findViewById(R.id.tv_sl);
        ExpandableListView groups = history.findViewById(R.id.explistview);
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("条形码总条数：2条", total.getText().toString());
        assertTrue(text(groups.getExpandableListAdapter().getGroupView(0, false, null, groups), R.id.tv_name).contains("零售商姓名：王五"));

        // a second batch, then pull down in the history: reloaded, total over both groups
        pickRetailer(activity);
        for (String code : new String[]{"22345678901234", "32345678901234", "42345678901234"}) {
            addCode(activity, code);
        }
        activity.findViewById(R.id.btn_add).performClick();
        waitFor(() -> codes.getCount() == 0);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a move to 500 and up at 1000 is a pull-down on the list that triggers a
        // reload; the total then counts 2 plus 3 codes.
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500, 0));
        groups.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
        waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("条形码总条数：5条", total.getText().toString());
    }

    @Test
    public void prizeBarcodeRulesRetailerSearchAndServerRefusal() {
        FjsmActivity activity = start(FjsmActivity.class);
        ListView codes = activity.findViewById(R.id.lv_lxdj);
        // 13 digits are too short; typing the same valid code twice is refused as a duplicate.
        addCode(activity, "1234567890123");
        assertEquals("条码不符合规则,请输入有效条码！", toast());
        addCode(activity, "12345678901234");
        addCode(activity, "12345678901234");
        assertEquals("该条形码已存在，请勿重复添加！", toast());
        // Scans get their own wording for the same checks: 15 digits is too long, and a duplicate
        // is refused.
        scan("123456789012345");
        assertEquals("条码不符合规则,请扫描有效条码！", toast());
        scan("12345678901234");
        assertEquals("该条形码已存在，请勿重复添加！", toast());
        assertEquals(1, codes.getCount());
        activity.findViewById(R.id.Img_sm).performClick();
        // A scan result holding a JSON array is checked entry by entry: "123" is refused and the
        // valid code is added, giving 2 rows.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("result", "[\"123\",\"52345678901234\"]"));
        assertEquals("条码不符合规则,请扫描有效条码！", toast());
        assertEquals(2, codes.getCount());
        // Upload is refused before any request while no retailer is chosen.
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("请选择零售商！", toast());

        activity.findViewById(R.id.ed_lxdj_lss).performClick();
        LssxzActivity picker = start(LssxzActivity.class, nextStarted());
        // Searching with an empty field is refused locally; the picker left open here is not used
        // again.
        picker.findViewById(R.id.btn_cx).performClick();
        assertEquals("请输入网点ID", toast());
        pickRetailer(activity);
        activity.findViewById(R.id.btn_add).performClick();
        waitFor(() -> codes.getCount() == 0);
        pickRetailer(activity);
        // With a retailer but an empty list, the upload is refused locally.
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals("请添加条形码！", toast());

        addCode(activity, "12345678901234"); // already saved: the server refuses it, the form stays
        activity.findViewById(R.id.btn_add).performClick();
        waitFor(() -> "条形码已领奖：12345678901234".equals(toast()));
        assertEquals(1, codes.getCount());
        assertEquals("王五", text(activity, R.id.ed_lxdj_lss));
    }
}
