/*
 * Converts dp to whole pixels through the platform DensityUtil, rounding to nearest.
 */
package net.talrabex.android.juyouhui.utility;

import android.content.Context;

import net.talrabex.platform.utils.DensityUtil;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
