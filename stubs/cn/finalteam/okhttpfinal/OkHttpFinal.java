// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), which no registry serves: a small working
// replacement that hands requests on to okhttp3.
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

/** Holds the OkHttpClient the downloads use. */
public class OkHttpFinal {

    private static final OkHttpFinal instance = new OkHttpFinal();
    private OkHttpClient okHttpClient = new OkHttpClient();
    private boolean debug;

    public static OkHttpFinal getInstance() {
        return instance;
    }

    public void init(OkHttpFinalConfiguration configuration) {
        debug = configuration.debug;
        okHttpClient = new OkHttpClient();
    }

    OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    boolean isDebug() {
        return debug;
    }
}
