/*
 * Drives a hardware barcode scanner and turns its results into callbacks. The constructor
 * configures ScannerInerface to send results by broadcast, registers a receiver for that
 * broadcast, turns rule checking on and loads two prompt sounds. startScan and stopScan react to
 * key code 139 from the activity's key handlers. Each result either goes raw to the onIcanclick
 * callback or is checked through CommonClass, then forwarded as its last 10 characters or rejected
 * with the error sound. finishScanner stops the scanner, unregisters the receiver and releases the
 * SoundPool.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.iscan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.KeyEvent;

import com.ixvoro.lvyeyuan_wlgz_ckzd.R;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.CommonClass;

import java.util.HashMap;
import java.util.Map;

public class InitIscan {

    private final static String RES_ACTION = "android.intent.action.SCANRESULT";
    private BroadcastReceiver scanReceiver;
    private Activity activity;
    private ScannerInerface scanner;
    private IntentFilter intentFilter;

    // SoundPool
    private SoundPool mSoundPool;
    /**
     * Filled for both CodeType values when the pool is created; play unboxes the entry, so it
     * relies on both keys being present.
     */
    private Map<CodeType, Integer> soundIDMap = new HashMap<>();

    /**
     * 是否验证二维码的规则(以免其他的二维码也被扫出来)
     */
    private boolean isQRCodeMatches;

    public InitIscan(Activity activity, onIcanclick icanclick) {
        this.activity = activity;
        // The callback is stored before initIscan registers the receiver, so a result that arrives
        // right away already has a listener.
        this.onIcanclick = icanclick;
        initIscan();
        // Rule checking is on by default; call setQRCodeMatches(false) to receive unchecked scan
        // text.
        setQRCodeMatches(true);
        // 音效
        createSoundPoolIfNeeded();
    }

    /**
     * 初始化SoundPool
     * STREAM_MUSIC - 音乐回放即媒体音量
     * STREAM_ALARM - 警报
     * STREAM_NOTIFICATION - 窗口顶部状态栏通知声
     * STREAM_SYSTEM - 系统
     * STREAM_RING - 铃声
     * STREAM_VOCIE_CALL - 通话
     * STREAM_DTMF - 双音多频
     */
    private void createSoundPoolIfNeeded() {
        // Only the constructor calls this, so the pool and the two samples are created once per
        // instance.
        if (mSoundPool == null) {
            // API 21 and later build the pool with the legacy system stream; older devices play on
            // the music stream instead, so the volume control that applies differs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                //传入音频数量
                builder.setMaxStreams(1);
                //AudioAttributes是一个封装音频各种属性的方法
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                //设置音频流的合适的属性
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
                //加载一个AudioAttributes
                builder.setAudioAttributes(attrBuilder.build());
                mSoundPool = builder.build();
            } else {
                //传入音频数量
                mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            // Loading is asynchronous and this listener does nothing, so nothing waits for the
            // samples before play is called.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                }
            });
            // load returns the sample ID that play needs, stored under its outcome type.
            soundIDMap.put(CodeType.code_success, mSoundPool.load(activity, R.raw.code_success, 1));
            soundIDMap.put(CodeType.code_error, mSoundPool.load(activity, R.raw.code_error, 1));
        }
    }

    /**
     * 播放提示音
     */
    public void play(CodeType codeType) {
        //获取指定音乐ID
        int soundID = soundIDMap.get(codeType);
        //播放音乐
        if (soundID != 0) {
            // Plays once (loop 0) at volume 0.8 on both channels, priority 1 and normal rate; a
            // zero ID is skipped.
            mSoundPool.play(soundID, 0.8f, 0.8f, 1, 0, 1f);
        }
    }

    /**
     * 设置是否验证二维码
     */
    public void setQRCodeMatches(boolean QRCodeMatches) {
        isQRCodeMatches = QRCodeMatches;
    }

    /**
     * 初始化扫描枪
     */
    private void initIscan() {
        // Settings are applied after open; output mode 1 below makes results arrive as the
        // RES_ACTION broadcast that the receiver listens for.
        scanner = new ScannerInerface(activity);
        scanner.resultScan();
        scanner.open();
        scanner.enablePlayBeep(false);         //设置成功后蜂鸣
        scanner.enableFailurePlayBeep(false);  //设置失败后蜂鸣
        scanner.enablePlayVibrate(true);       //设置成功后震动
        scanner.setCharSetMode(4);             //设置发送字符集
        scanner.enableAddKeyValue(1);          //设置是否去掉前缀	和后缀
        scanner.timeOutSet(2);             //超时时间 (硬解中连续扫描时第一次与第二次扫描的间隔)
        scanner.intervalSet(10);           //扫描间隔 (硬解中连续扫描时连续读码的间隔)
        scanner.continceScan(false);            //连续扫描设置   true连续扫描     false单次扫描
        scanner.lightSet(true);                 //补光设置
        scanner.enablePower(true);              //低功耗设置
        scanner.SetErrorBroadCast(false);       //读码失败广播开关
        scanner.lockScanKey();                  //锁定实体按键

        // * 0(Normall) 软解发广播 results back by broadcast, and sounds
        //             handled by algorithm;
        // * 1(BROADCAST) 硬解发广播     results back by broadcast, no sounds;
        // * 2(COMPAT)  软解发键盘 results back by keyboard, no sounds;
        scanner.setOutputMode(1);                //设置输出模式

        /**
         * 动态注册扫码广播接收器
         */
        intentFilter = new IntentFilter(RES_ACTION);
        // Registered on the activity, so finishScanner must unregister it on that same activity.
        scanReceiver = new ScannerResultReceiver();
        activity.registerReceiver(scanReceiver, intentFilter);
    }

    /**
     * 关闭扫描
     */
    public void finishScanner() {
        // Call once when scanning ends; it stops any scan in progress before the receiver goes
        // away and the pool is released.
        scanner.scan_stop();
        if (null != scanReceiver)
            activity.unregisterReceiver(scanReceiver);
        scanner.continceScan(false);
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * 开始扫码
     */
    public void startScan(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first down event of a held key starts a scan;
        // auto-repeat events are ignored.
        if (keyCode == 139 && event.getRepeatCount() == 0) {
            scanner.scan_start();
        }
    }

    /**
     * 停止扫码
     */
    public void stopScan(int keyCode, KeyEvent event) {
        // There is no repeat check here, so any event with this key code stops the scan.
        if (keyCode == 139)
            scanner.scan_stop();
    }

    /**
     * 扫描到的条码信息结果
     */
    private class ScannerResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RES_ACTION)) {
                // The scanned text is read from the "value" extra.
                String result = intent.getStringExtra("value");
                if (!isQRCodeMatches) {
                    onIcanclick.onScan(result);
                } else {
                    // Passing true also shows a toast for empty or malformed codes. For example,
                    // "ABC1234567890" is checked and forwarded as "1234567890".
                    if (CommonClass.getQRCodeMatches(activity, result, true)) {
                        onIcanclick.onScan(CommonClass.getQRCode(result));
                    } else {
                        play(CodeType.code_error);
                    }
                }
            }
        }
    }

    public interface onIcanclick {
        public void onScan(String code);
    }

    /**
     * Set only in the constructor; the field has the same name as its interface type.
     */
    private onIcanclick onIcanclick;
}
