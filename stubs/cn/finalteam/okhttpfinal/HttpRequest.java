// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), which no registry serves: file downloads
// streamed to a file by okhttp3, with the callbacks posted to the Android main thread.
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

/** Downloads are kept by their url, so that cancel(url) stops them. */
public class HttpRequest {

    private static final Map<String, Call> calls = new ConcurrentHashMap<>();

    public static void download(final String url, final File target, final FileDownloadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onStart();
        if (OkHttpFinal.getInstance().isDebug()) {
            Log.d("OkHttpFinal", "download " + url + " -> " + target);
        }
        final Call call = OkHttpFinal.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build());
        calls.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                calls.remove(url);
                post(handler, call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    target.getParentFile().mkdirs();
                    long total = response.body().contentLength();
                    long start = System.currentTimeMillis();
                    long done = 0;
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            post(handler, call, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress, speed);
                                }
                            });
                        }
                    } finally {
                        out.close();
                    }
                    post(handler, call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onDone();
                        }
                    });
                } catch (IOException e) {
                    target.delete();
                    onFailure(call, e);
                } finally {
                    response.close();
                    calls.remove(url);
                }
            }
        });
    }

    public static void cancel(String url) {
        Call call = url == null ? null : calls.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    /** A cancelled download reports nothing more. */
    private static void post(Handler handler, final Call call, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }
}
