/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    private static Context sContext;

    private Bmob() {
    }

    /** Keeps the application context (the store falls back on it); the id is not kept. */
    public static void initialize(Context context, String appId) {
        Context app = context == null ? null : context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    static Context getContext() {
        return sContext;
    }
}
