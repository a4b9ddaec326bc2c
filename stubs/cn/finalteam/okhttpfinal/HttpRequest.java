// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), which no registry serves: downloads
// streamed to a file by okhttp3, with callbacks posted to the Android main thread.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** File downloads, keyed by their url so that cancel(url) can stop them. */
public class HttpRequest {

    private static final String TAG = "OkHttpFinal";
    private static final Map<String, Call> CALLS = new ConcurrentHashMap<String, Call>();

    private HttpRequest() {
    }

    /**
     * Downloads url into target (parent folders are created). onStart runs on the main thread
     * before the request is sent; then onProgress as the percentage grows, and finally onDone or
     * onFailure. A download stopped by cancel(url) reports nothing more.
     */
    public static void download(final String url, final File target, FileDownloadCallback callback) {
        final FileDownloadCallback cb = callback != null ? callback : new FileDownloadCallback();
        final Handler main = new Handler(Looper.getMainLooper());
        final boolean debug = OkHttpFinal.getInstance().isDebug();
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad download url: " + url);
            main.post(new Runnable() {
                @Override
                public void run() {
                    cb.onStart();
                    cb.onFailure();
                }
            });
            return;
        }
        final Call call = OkHttpFinal.getInstance().client().newCall(request);
        CALLS.put(url, call);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    CALLS.remove(url, call);
                    return;
                }
                cb.onStart();
                if (debug) {
                    Log.d(TAG, "download " + url + " -> " + target);
                }
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call c, IOException e) {
                        CALLS.remove(url, call);
                        if (debug) {
                            Log.d(TAG, "download failed: " + url, e);
                        }
                        post(main, call, new Runnable() {
                            @Override
                            public void run() {
                                cb.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call c, Response response) {
                        try {
                            save(response, target, main, call, cb);
                            if (debug) {
                                Log.d(TAG, "download done: " + url);
                            }
                            post(main, call, new Runnable() {
                                @Override
                                public void run() {
                                    cb.onDone();
                                }
                            });
                        } catch (IOException e) {
                            if (debug) {
                                Log.d(TAG, "download failed: " + url, e);
                            }
                            post(main, call, new Runnable() {
                                @Override
                                public void run() {
                                    cb.onFailure();
                                }
                            });
                        } finally {
                            response.close();
                            CALLS.remove(url, call);
                        }
                    }
                });
            }
        });
    }

    /** Cancels the download started with this url; an unknown url does nothing. */
    public static void cancel(String url) {
        if (url == null) {
            return;
        }
        Call call = CALLS.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private static void save(Response response, File target, Handler main, Call call,
                             final FileDownloadCallback cb) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("no body");
        }
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        long total = body.contentLength();
        long start = System.currentTimeMillis();
        long done = 0;
        int lastPercent = -1;
        boolean complete = false;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    int percent = (int) Math.min(100, done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(main, call, cb, percent, speed(done, start));
                    }
                }
            }
            out.flush();
            complete = true;
        } finally {
            out.close();
            if (!complete) {
                target.delete();
            }
        }
        if (lastPercent < 100) {
            progress(main, call, cb, 100, speed(done, start));
        }
    }

    private static long speed(long bytes, long startMillis) {
        long elapsed = Math.max(1, System.currentTimeMillis() - startMillis);
        return bytes * 1000 / elapsed;
    }

    private static void progress(Handler main, Call call, final FileDownloadCallback cb,
                                 final int percent, final long speed) {
        post(main, call, new Runnable() {
            @Override
            public void run() {
                cb.onProgress(percent, speed);
            }
        });
    }

    /** Runs r on the main thread unless the call has been cancelled by then. */
    private static void post(Handler main, final Call call, final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    r.run();
                }
            }
        });
    }
}
