// Stand-in for the handheld scanner's SDK class ScannerInerface, which no registry serves. The
// scanner device is not present, so the configuration and scan calls do nothing. On a device the
// scan results arrive as android.intent.action.SCANRESULT broadcasts with the extra "value", which
// InitIscan already receives; sending such a broadcast plays the scanner.
package com.ixvoro.lvyeyuan_wlgz_ckzd.iscan;

import android.content.Context;

public class ScannerInerface {

    public ScannerInerface(Context context) {
    }

    public void resultScan() {
    }

    public void open() {
    }

    public void enablePlayBeep(boolean enable) {
    }

    public void enableFailurePlayBeep(boolean enable) {
    }

    public void enablePlayVibrate(boolean enable) {
    }

    public void setCharSetMode(int mode) {
    }

    public void enableAddKeyValue(int value) {
    }

    public void timeOutSet(int seconds) {
    }

    public void intervalSet(int interval) {
    }

    public void continceScan(boolean continuous) {
    }

    public void lightSet(boolean on) {
    }

    public void enablePower(boolean lowPower) {
    }

    public void SetErrorBroadCast(boolean enable) {
    }

    public void lockScanKey() {
    }

    public void setOutputMode(int mode) {
    }

    public void scan_start() {
    }

    public void scan_stop() {
    }
}
