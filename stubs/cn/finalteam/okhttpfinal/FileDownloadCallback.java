// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), which no registry serves: the download
// callback of this small replacement over okhttp3. All calls arrive on the Android main thread.
package cn.finalteam.okhttpfinal;

/** Override the steps you need; the bodies here do nothing, so calling super is harmless. */
public class FileDownloadCallback {

    /** Called once, before the transfer starts. */
    public void onStart() {
    }

    /** progress: percent done, 0-100; networkSpeed: average bytes per second so far. */
    public void onProgress(int progress, long networkSpeed) {
    }

    /** The whole body is in the target file. */
    public void onDone() {
    }

    /** The download failed (network error or a non-2xx answer); the partial file is removed. */
    public void onFailure() {
    }
}
