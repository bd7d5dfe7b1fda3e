package net.talrabex.common.util;

import android.content.Context;

/**
 * 网络相关工具, 持有应用的Context.
 */
public class NetWorkUtil {

    private static Context sContext;

    /**
     * 保存应用的Context(传入任意Context时取其ApplicationContext).
     */
    public static void setContext(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        sContext = app != null ? app : context;
    }
}
