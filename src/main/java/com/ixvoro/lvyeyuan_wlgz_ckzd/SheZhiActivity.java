/*
 * Settings screen that shows a fixed list of four rows, each a label with an icon, and acts on a
 * tapped row according to its label text. onCreate sets up the green title bar and hides its
 * right-hand text, then calls initView and then initData. That order matters because initView
 * creates the adapter that initData fills through resetData. Tapping a row opens the password or
 * delivery-feedback screen, starts AAAService to refresh offline outlet data, or asks the user to
 * confirm logout.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ComConstants;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;

import java.util.ArrayList;
import java.util.List;

public class SheZhiActivity extends BaseActivity {

    private TextView title, title_right;
    private RelativeLayout maintitle;
    private ListView lv_lss;
    private AAComAdapter<TbwzInfo> adapter;
    private List<TbwzInfo> list = new ArrayList<TbwzInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);

        maintitle = (RelativeLayout) $(R.id.main_title);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));

        title = (TextView) $(R.id.title_text);
        title.setText("设置");


        title_right = (TextView) $(R.id.title_you);
        title_right.setVisibility(View.GONE);

        initView();
        initData();
    }

    private void initView() {
        lv_lss = (ListView) $(R.id.lv_lss);
        lv_lss.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch compares the tapped row's label with the exact strings built in
                // initData. A label changed there without changing its case here leaves that row
                // doing nothing, because there is no default branch.
                TbwzInfo item = adapter.getItem(position);
                String menuname = item.text;
                switch (menuname) {
                    case "修改密码":
                        openIntent(XgmmActivity.class, null, true, null);
                        break;
                    case "接货反馈":
                        openIntent(JieHuoFanKuiActivity.class, null, true, null);
                        break;
                    case "更新离线网点数据":
                        Intent intent = new Intent(SheZhiActivity.this, AAAService.class);
                        // The service is started with the isdialog flag set to true.
                        intent.putExtra("isdialog", true);
                        // 启动前台服务
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From Android 8.0 (API 26), a service started this way must be
                            // launched with startForegroundService. Older versions use plain
                            // startService.
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                        break;
                    case "退出登录":
                        initTcdl();
                        break;
                }
            }
        });
        // The adapter starts with an empty list and gets its rows later from initData. For each
        // row, convert binds the label to tv_text and the drawable id to img_tb.
        adapter = new AAComAdapter<SheZhiActivity.TbwzInfo>(myActivity, R.layout.shezhi_item, new ArrayList<SheZhiActivity.TbwzInfo>(), false) {
            @Override
            public void convert(AAViewHolder holder, TbwzInfo item) {
                holder.getTextView(R.id.tv_text, item.text);
                holder.getImage(R.id.img_tb).setImageResource(item.img);
            }
        };
        lv_lss.setAdapter(adapter);
    }


    private void initData() {
        // The label and icon arrays are paired by index. The loop runs to itemname.length, so
        // imgdata must be at least as long or the loop throws ArrayIndexOutOfBoundsException.
        String[] itemname = new String[]{"接货反馈", "修改密码", "更新离线网点数据", "退出登录"};
        Integer[] imgdata = new Integer[]{R.drawable.lyy_qs, R.drawable.lyy_xgmm, R.drawable.frag4_bbgx, R.drawable.lyy_czygl};
        for (int i = 0; i < itemname.length; i++) {
            TbwzInfo dd = new TbwzInfo();
            dd.img = imgdata[i];
            dd.text = itemname[i];
            list.add(dd);
        }
        // The list field only grows, so a second call to initData would add the four rows again.
        // It is called once, from onCreate.
        adapter.resetData(list);
    }

    private void initTcdl() {
        ShowDialog.showTwoBtn(myActivity, "温馨提示：", "确定退出当前账号吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {

            @Override
            public void Clickpos() {
                // Logout clears the saved login name and password by writing empty strings, then
                // opens LoginActivity.
                CommonMethod_Share.setToShare(myActivity, ComConstants.Login_Name, "");
                CommonMethod_Share.setToShare(myActivity, ComConstants.Login_Pwd, "");
                openIntent(LoginActivity.class, null, true, null);
            }

            @Override
            public void Clickneg() {

            }
        });
    }

    /**
     * Row model for the settings list: the label shown, which is also used as the dispatch key,
     * and the drawable resource id of its icon.
     */
    private class TbwzInfo {
        public String text;
        public Integer img;
    }
}
