// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), which no registry serves: the settings
// handed to OkHttpFinal.init in this small replacement over okhttp3.
package cn.finalteam.okhttpfinal;

/** Settings for OkHttpFinal; only the debug flag (logs each download) is used. */
public class OkHttpFinalConfiguration {

    private final boolean debug;

    private OkHttpFinalConfiguration(Builder builder) {
        this.debug = builder.debug;
    }

    boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
