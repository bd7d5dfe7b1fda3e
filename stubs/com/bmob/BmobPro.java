/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package com.bmob;

import android.content.Context;

/** Takes the configuration and keeps nothing of it. */
public class BmobPro {
    private static BmobPro sInstance;

    private BmobPro() {
    }

    public static synchronized BmobPro getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BmobPro();
        }
        return sInstance;
    }

    public void initConfig(BmobConfiguration config) {
    }
}
