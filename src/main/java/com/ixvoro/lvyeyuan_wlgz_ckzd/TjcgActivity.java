/*
 * Confirmation screen shown after an add succeeds. It reads an LX_Info_Main from the "info" intent
 * extra as JSON and shows its LX_Target and LX_Number. An expandable list, filled by
 * TjcgwlmxsAdapter, stays open on its first group. The continue button sends the same object,
 * turned back into JSON, to BclrActivity; on success it replaces the object with the returned
 * "info" JSON and redraws through initData. The finish button simply goes back.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.TjcgwlmxsAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info_Main;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.hankkin.library.RefreshSwipeMenuExpandableListView;

import java.util.HashMap;
import java.util.Map;

public class TjcgActivity extends BaseActivity {

    private TextView title, title_right, tv_wd, tv_wlm;
    private RelativeLayout maintitle;
    private RefreshSwipeMenuExpandableListView lv_wlm;
    private LX_Info_Main lx_info_main;
    private Button btn_bclr, btn_wcfh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tjcg);

        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);

        title.setText("添加成功");
        title_right.setText("");
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        // If the extra is empty, lx_info_main stays null. initData then skips the text fields but
        // still hands null to the adapter.
        if (!TextUtils.isEmpty(getIntstr("info"))) {
            lx_info_main = GsonUtil.GsonToBean(getIntstr("info"), LX_Info_Main.class);
        }

        initView();
        initData();
    }

    private void initView() {
        tv_wd = (TextView) $(R.id.tv_tjcg_wd);
        tv_wlm = (TextView) $(R.id.tv_tjcg_wlm);

        btn_bclr = (Button) $(R.id.btn_tjcg_bclr);
        btn_wcfh = (Button) $(R.id.btn_tjcg_wcfh);

        lv_wlm = (RefreshSwipeMenuExpandableListView) findViewById(R.id.lv_tjcg_wlm);
        lv_wlm.setListViewMode(2);
        // A null indicator removes the group expand/collapse arrow.
        lv_wlm.setGroupIndicator(null);
        // 分组不可点击收起
        lv_wlm.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });


    }

    private void initData() {
        if (lx_info_main != null) {
            tv_wd.setText(lx_info_main.LX_Target);
            // Html.fromHtml turns the font tag into a span, so only the count shows in red.
            tv_wlm.setText(Html.fromHtml("物流码条数：<font color=red>" + lx_info_main.LX_Number + "</font>"));
        }
        // Each call builds a new adapter, so a redraw after BclrActivity replaces the list
        // contents rather than updating the old adapter.
        TjcgwlmxsAdapter adapter = new TjcgwlmxsAdapter(myActivity);
        adapter.resetData(lx_info_main);
        lv_wlm.setAdapter(adapter);
        // This opens the first group. Because group clicks are consumed, it stays open.
        lv_wlm.expandGroup(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btn_bclr) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("info", GsonUtil.GsonString(lx_info_main));
            openIntent(BclrActivity.class, map, false, new ActivityResultAction() {

                @Override
                void onSuccess(Intent data) {
                    // The returned JSON replaces the shown object. initData then refreshes the
                    // texts and the list from it.
                    lx_info_main = GsonUtil.GsonToBean(data.getStringExtra("info"), LX_Info_Main.class);
                    initData();
                }

                @Override
                void onCancel() {

                }
            });
        }

        if (v == btn_wcfh) {
            goback(null);
        }

    }

}
