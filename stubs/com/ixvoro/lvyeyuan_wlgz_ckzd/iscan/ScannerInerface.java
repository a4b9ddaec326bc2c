// Stand-in for the handheld scanner's SDK class ScannerInerface, which no registry serves. The
// scanner device is not present: the configuration calls only record their settings here, and
// scan_start/scan_stop do nothing. On a device the scan results arrive as
// android.intent.action.SCANRESULT broadcasts with the extra "value", which InitIscan already
// receives; a test or tool can send such a broadcast to play the scanner.
package com.ixvoro.lvyeyuan_wlgz_ckzd.iscan;

import android.content.Context;
import android.util.Log;

public class ScannerInerface {

    private static final String TAG = "ScannerInerface";

    private final Context context;
    private boolean opened;
    private boolean playBeep;
    private boolean failurePlayBeep;
    private boolean playVibrate;
    private int charSetMode;
    private int addKeyValue;
    private int timeOut;
    private int interval;
    private boolean continuousScan;
    private boolean light;
    private boolean power;
    private boolean errorBroadcast;
    private boolean scanKeyLocked;
    private int outputMode;
    private boolean scanning;

    public ScannerInerface(Context context) {
        this.context = context;
    }

    public void resultScan() {
    }

    public void open() {
        opened = true;
    }

    public void enablePlayBeep(boolean enable) {
        playBeep = enable;
    }

    public void enableFailurePlayBeep(boolean enable) {
        failurePlayBeep = enable;
    }

    public void enablePlayVibrate(boolean enable) {
        playVibrate = enable;
    }

    public void setCharSetMode(int mode) {
        charSetMode = mode;
    }

    public void enableAddKeyValue(int value) {
        addKeyValue = value;
    }

    public void timeOutSet(int seconds) {
        timeOut = seconds;
    }

    public void intervalSet(int interval) {
        this.interval = interval;
    }

    public void continceScan(boolean continuous) {
        continuousScan = continuous;
    }

    public void lightSet(boolean on) {
        light = on;
    }

    public void enablePower(boolean lowPower) {
        power = lowPower;
    }

    public void SetErrorBroadCast(boolean enable) {
        errorBroadcast = enable;
    }

    public void lockScanKey() {
        scanKeyLocked = true;
    }

    public void setOutputMode(int mode) {
        outputMode = mode;
    }

    public void scan_start() {
        scanning = true;
        Log.d(TAG, "no scanner device: scan_start does nothing");
    }

    public void scan_stop() {
        scanning = false;
    }
}
