// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), which no registry serves: a small working
// replacement that hands requests on to okhttp3.
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

/** Holds the shared OkHttpClient and the debug flag set by init. */
public class OkHttpFinal {

    private static final OkHttpFinal INSTANCE = new OkHttpFinal();

    private volatile OkHttpClient client;
    private volatile boolean debug;

    private OkHttpFinal() {
    }

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public void init(OkHttpFinalConfiguration configuration) {
        debug = configuration.isDebug();
        client = new OkHttpClient.Builder().build();
    }

    /** The client built by init, or a default one when init was not called. */
    OkHttpClient client() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (this) {
                if (client == null) {
                    client = new OkHttpClient.Builder().build();
                }
                c = client;
            }
        }
        return c;
    }

    boolean isDebug() {
        return debug;
    }
}
