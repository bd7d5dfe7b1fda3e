/*
 * Shows short toasts. Toast needs a looper thread, so background callers must post to the main
 * thread first.
 */
package net.talrabex.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具, 需在主线程调用.
 */
public class ToastUtils {

    /**
     * 显示一条短时间的Toast.
     */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
