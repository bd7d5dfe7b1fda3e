/*
 * Keeps, in a static field, the application context of the context passed to setContext.
 */
package net.talrabex.common.util;

import android.content.Context;

/**
 * 网络相关工具, 持有应用的Context.
 */
public class NetWorkUtil {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
