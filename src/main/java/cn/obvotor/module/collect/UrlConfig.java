/*
 * Chooses the push endpoint once, in a static initialiser, from the compile-time env constant,
 * which is set to DEV.
 */
package cn.obvotor.module.collect;

public class UrlConfig {

    enum ServerEnv {
        PUBLIC,
        DEV,
        TEST,
        LOCAL,
        BEIJING,
    }

    static final ServerEnv env = ServerEnv.DEV;

    public static String pushUrl;

    static {
        // Runs at class load, so pushUrl is fixed before any reader sees it, and changing env
        // means rebuilding; the default branch repeats the DEV address.
        switch (env) {
            case PUBLIC:
                pushUrl = "https://api.stats-host.example/push-v1";
                break;
            case TEST:
                pushUrl = "http://test.api.stats-host.example/push-v1";
                break;
            case LOCAL:
                pushUrl = "http://192.168.2.152:5000";
                break;
            case DEV:
                pushUrl = "http://dev.api.stats-host.example:8000/push-v1";
                break;
            case BEIJING:
                pushUrl = "http://192.168.0.63/push-v1";
                break;
            default:
                pushUrl = "http://dev.api.stats-host.example:8000/push-v1";
                break;
        }
    }
}
