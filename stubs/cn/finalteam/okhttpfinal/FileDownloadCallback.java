// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), which no registry serves: the download
// callback. Every call arrives on the Android main thread.
package cn.finalteam.okhttpfinal;

public class FileDownloadCallback {

    public void onStart() {
    }

    /** progress: percent done; networkSpeed: bytes per second so far. */
    public void onProgress(int progress, long networkSpeed) {
    }

    public void onDone() {
    }

    public void onFailure() {
    }
}
