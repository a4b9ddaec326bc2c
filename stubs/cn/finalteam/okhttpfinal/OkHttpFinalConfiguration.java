// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), which no registry serves: the settings
// handed to OkHttpFinal.init; debug logs each download.
package cn.finalteam.okhttpfinal;

public class OkHttpFinalConfiguration {

    boolean debug;

    public static class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public OkHttpFinalConfiguration build() {
            OkHttpFinalConfiguration configuration = new OkHttpFinalConfiguration();
            configuration.debug = debug;
            return configuration;
        }
    }
}
