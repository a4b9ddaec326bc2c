/*
 * Hosts two fragments in one container and switches between them as two tabs. Both fragments are
 * added once in initView with the second hidden, so a switch in xzFrag only hides one and shows
 * the other. currentTabIndex records the shown fragment and indexes the fragment array. onClick
 * recolors the tab labels and underline views to match. Key down and key up events go to the first
 * fragment whichever tab is showing.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DjlsActivity extends BaseActivity {
    private TextView title, title_right, tv_wdsj, tv_wlm;
    private RelativeLayout maintitle, fragment_container;
    /**
     * Array order is the tab index used by onClick and xzFrag: 0 is awlmfrag, 1 is awdsjfrag, so
     * any index passed to xzFrag must be 0 or 1.
     */
    private Fragment[] fragment;
    /**
     * Starts at 0 so the first show in initView and the initial tab colors agree with it.
     */
    private int currentTabIndex = 0;
    private AwlmFrag awlmfrag;
    private AwdsjFrag awdsjfrag;
    private View view1, view2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_djls);
        title = (TextView) $(R.id.title_text);
        title_right = (TextView) $(R.id.title_you);
        maintitle = (RelativeLayout) $(R.id.main_title);
        title.setText("登记历史查询");
        title_right.setVisibility(View.GONE);
        maintitle.setBackgroundColor(getResources().getColor(R.color.green));
        initView();
    }

    private void initView() {
        fragment_container = (RelativeLayout) $(R.id.fragment_container);
        tv_wlm = (TextView) $(R.id.tv_djls_awlm);
        tv_wdsj = (TextView) $(R.id.tv_djls_awdsj);
        view1 = $(R.id.view1);
        view2 = $(R.id.view2);

        awlmfrag = new AwlmFrag();
        awdsjfrag = new AwdsjFrag();

        fragment = new Fragment[]{awlmfrag, awdsjfrag};
//交替fragment
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        // Adding both fragments here keeps both attached, so switching tabs keeps each fragment's
        // state instead of recreating it.
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container, awlmfrag)
                .add(R.id.fragment_container, awdsjfrag)
                .hide(awdsjfrag)
                .show(fragment[currentTabIndex])
                .commit();

        // Colors for tab 0 selected, matching currentTabIndex 0.
        view1.setBackgroundColor(this.getResources().getColor(R.color.green));
        tv_wlm.setTextColor(this.getResources().getColor(R.color.green));
        tv_wdsj.setTextColor(this.getResources().getColor(R.color.qian_color));
        view2.setBackgroundColor(this.getResources().getColor(R.color.white_color));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Goes to awlmfrag even when the other tab is visible; its return value is ignored, so the
        // result comes from super.
        awlmfrag.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        awlmfrag.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, so tapping the tab that is already selected still
        // reapplies its colors while xzFrag does nothing.
        if (v == tv_wdsj) {
            xzFrag(1);
            tv_wlm.setTextColor(this.getResources().getColor(R.color.qian_color));
            tv_wdsj.setTextColor(this.getResources().getColor(R.color.green));
            view2.setBackgroundColor(this.getResources().getColor(R.color.green));
            view1.setBackgroundColor(this.getResources().getColor(R.color.white_color));
        }
        if (v == tv_wlm) {
            xzFrag(0);
            tv_wlm.setTextColor(this.getResources().getColor(R.color.green));
            tv_wdsj.setTextColor(this.getResources().getColor(R.color.qian_color));
            view1.setBackgroundColor(this.getResources().getColor(R.color.green));
            view2.setBackgroundColor(this.getResources().getColor(R.color.white_color));
        }
    }


    /**
     * 选Frag
     **/
    public void xzFrag(int index) {
        try {
            // Selecting the tab already shown skips the transaction entirely.
            if (currentTabIndex != index) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fragment[currentTabIndex]);
                // Both fragments are already added in initView, so this add only runs if a
                // fragment is not yet attached.
                if (!fragment[index].isAdded()) {
                    transaction.add(R.id.fragment_container, fragment[index]);
                }
                transaction.show(fragment[index]).commit();
            }
//把当前index设为选中状态
            currentTabIndex = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
