/*
 * Fragment that looks up records for a single code, which is typed in, read by the hardware
 * scanner wrapped by InitIscan, or returned from the MipcaActivityCapture camera screen. Scanning
 * only fills the text field. The query button clears the list, checks the code with
 * getQRCodeMatches, and only then posts GetLXHistoryByWLM_ByStore and shows every returned row,
 * without paging. The scanner is created in onStart and finished in onStop. onKeyDown and onKeyUp
 * are plain public methods rather than Fragment callbacks, so key events reach the scanner only
 * when the host calls them.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAComAdapter;
import com.ixvoro.lvyeyuan_wlgz_ckzd.demo.AAViewHolder;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MessageRequest;
import com.ixvoro.lvyeyuan_wlgz_ckzd.http.MyHttp;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.CodeType;
import com.ixvoro.lvyeyuan_wlgz_ckzd.iscan.InitIscan;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LX_Info;
import com.ixvoro.lvyeyuan_wlgz_ckzd.message.LoginInfo;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.GsonUtil;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

public class AwlmFrag extends Fragment {
    private EditText zet_srwlm;
    private Button btn_cx;
    private RefreshSwipeMenuListView rslv_ssjg;
    private ImageView Img_sm;
    private View inc_wnr;
    private AAComAdapter<LX_Info> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView=inflater.inflate(R.layout.awlmfrag, container,false);
        zet_srwlm=(EditText) mView.findViewById(R.id.et_awlm);
        Img_sm=(ImageView) mView.findViewById(R.id.Img_sm);
        // When the isIScan flag is set on the Appli_Child instance, the camera icon is hidden and
        // only the hardware scanner feeds the field.
        if (Appli_Child.getInstance().isIScan) {
            Img_sm.setVisibility(View.GONE);
        }else{
            Img_sm.setVisibility(View.VISIBLE);
        }
        btn_cx=(Button) mView.findViewById(R.id.btn_awlm_cx);
        rslv_ssjg=(RefreshSwipeMenuListView) mView.findViewById(R.id.lv_awlm_ssjg);
        rslv_ssjg.setListViewMode(2);
        inc_wnr=mView.findViewById(R.id.inc_wnr);
        initListener();
        return mView;
    }
    /*-----------------------------------------------扫描枪代码开始--------------------------------------------------------*/
    private InitIscan initIscan;
    @Override
    public void onStart() {
        super.onStart();
        // A new scanner is created on every start and released in onStop, so it is active only
        // between those callbacks.
        initIscan();
    }
    private void initIscan(){
        initIscan=new InitIscan(getActivity(), new InitIscan.onIcanclick() {
            @Override
            public void onScan(String dmnr) {
                zet_srwlm.setText(dmnr);
                // The scan only replaces the field text and plays the success sound; the query
                // still needs the button.
                initIscan.play(CodeType.code_success);
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
        initIscan.finishScanner();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returns true for every key, reporting the event as consumed whatever the key.
        initIscan.startScan(keyCode, event);
        return true;
    }
    public boolean onKeyUp(int keyCode, KeyEvent event){
        initIscan.stopScan(keyCode, event);
        return true;
    }	/*-----------------------------------------------扫描枪代码结束--------------------------------------------------------*/
    /**
     * 监听
     */
    private void initListener() {
        Img_sm.setOnClickListener(onClick);
        btn_cx.setOnClickListener(onClick);
        zet_srwlm.setOnClickListener(onClick);
        // Created once with an empty list; later queries only call resetData on this same adapter.
        adapter = new AAComAdapter<LX_Info>(getActivity(), R.layout.awlmfrag_item, new ArrayList<LX_Info>(), false) {

            @Override
            public void convert(AAViewHolder helper, LX_Info item) {
                // Each row is one HTML block with one line per field, using br breaks and showing
                // LX_Number in red.
                helper.getTV(R.id.tv_name).setText(Html.fromHtml("编　号："+item.LX_No+"<br/>流　向："+item.LX_Target+"<br/>件　数：<font color=red>"+item.LX_Number+"</font><br/>时　间："+item.LX_ScanTime+"<br/>登记人："+item.LX_ScanUserName+"<br/>物流码："+item.WLM));
            }
        };
        rslv_ssjg.setAdapter(adapter);
    }
//按键监听
    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v==btn_cx) {
                // The list is emptied before validation, so a code that fails getQRCodeMatches
                // leaves the empty view showing and sends no request.
                initSxadapter(new ArrayList<LX_Info>());
                if(CommonClass.getQRCodeMatches(getActivity(), BaseActivity.getViewText(zet_srwlm), true))
                {
                    initData();
                }
            }
            if (v==Img_sm) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                startActivityForResult(intent, AwlmFrag.SCANNING_REQUEST_CODE);
            }
        }
    };
    /**
     * 获取数据
     */
    private void initData() {
        LoginInfo info = CommonMethod_Share.getLoginInfo(getActivity());
        MessageRequest request = new MessageRequest("WLGZ.asmx/GetLXHistoryByWLM_ByStore");
        request.add("AccountID", info.AccountID);
        request.add("UserId", info.id);
        request.add("WLM", BaseActivity.getViewText(zet_srwlm));
        MyHttp myHttp = new MyHttp(getActivity());
        myHttp.getHttpPost("正在获取数据，请稍等...", request, true, new MyHttp.httpPost() {
            @Override
            public void onSuccess(String message) {
                // The parsed rows are copied into a new ArrayList before being handed to the
                // adapter; on failure the list stays empty.
                List<LX_Info> lists = new ArrayList<>();
                lists.addAll(GsonUtil.GsonToList(message, LX_Info.class));
                initSxadapter(lists);
            }

            @Override
            public void onFailure() {
            }
        });
    }
    /**
     * Replaces the adapter contents and shows either the list or the empty view, depending on
     * whether any rows arrived.
     */
    private void initSxadapter(List<LX_Info> models) {
        adapter.resetData(models);
        if (models.size()>0) {
            inc_wnr.setVisibility(View.GONE);
            rslv_ssjg.setVisibility(View.VISIBLE);
        }else {
            inc_wnr.setVisibility(View.VISIBLE);
            rslv_ssjg.setVisibility(View.GONE);
        }
    }
    /**
     * 扫码返回事件
     */
    private static final int SCANNING_REQUEST_CODE = 1;  //不要修改
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case SCANNING_REQUEST_CODE:
                        // When isText is false for the returned result, it replaces the field
                        // text; the query is not started automatically.
                        if (!BaseActivity.isText(data.getStringExtra("result"))) {
                            zet_srwlm.setText(data.getStringExtra("result"));
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
