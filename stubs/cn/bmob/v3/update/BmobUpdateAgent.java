/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;

/**
 * Checks table AppVersion (version_i, version, update_log, target_size, path, android_url)
 * against the app's versionCode and reports one status to the update listener: 0 newer version
 * (then a dialog, on an Activity), 1 up to date, 2 required field missing, 3 version ignored
 * (update only), 4 error. Dialog buttons report 6 update now, 7 later, 8 ignore this version.
 */
public final class BmobUpdateAgent {
    private static final String TABLE = "AppVersion";
    private static final String PREFS = "bmob_update";
    private static final String IGNORED_VERSION = "ignored_version_i";

    private static boolean sUpdateOnlyWifi;
    private static BmobUpdateListener sUpdateListener;
    private static BmobDialogButtonListener sDialogListener;

    private BmobUpdateAgent() {
    }

    /** Creates an empty AppVersion table when there is none. */
    public static void initAppVersion(Context context) {
        synchronized (BmobStore.LOCK) {
            try {
                if (!BmobStore.tableFile(context, TABLE).exists()) {
                    BmobStore.writeTable(context, TABLE, new JSONArray());
                }
            } catch (IOException e) {
                // The check reports the unreadable table later.
            }
        }
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(BmobUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDialogListener(BmobDialogButtonListener listener) {
        sDialogListener = listener;
    }

    /** Checks unless only-wifi is set and wifi is not connected; an ignored version reports 3. */
    public static void update(Context context) {
        if (!sUpdateOnlyWifi || isWifi(context)) {
            check(context, true);
        }
    }

    /** Checks at once, whatever the network and even for an ignored version. */
    public static void forceUpdate(Context context) {
        check(context, false);
    }

    @SuppressWarnings("deprecation")
    private static boolean isWifi(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected()
                    && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static void check(Context context, boolean honourIgnored) {
        int versionCode;
        JSONArray rows;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            rows = BmobStore.readTable(context, TABLE);
        } catch (IOException | PackageManager.NameNotFoundException | RuntimeException e) {
            report(context, 4, null);
            return;
        }
        JSONObject newest = null;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null
                    && (newest == null || row.optInt("version_i") > newest.optInt("version_i"))) {
                newest = row;
            }
        }
        UpdateResponse response = newest == null ? null : toResponse(newest);
        if (response == null || response.version_i <= versionCode) {
            report(context, 1, response);
        } else if (isEmpty(BmobStore.str(newest, "target_size"))
                || (isEmpty(response.path) && isEmpty(response.android_url))) {
            report(context, 2, response);
        } else if (honourIgnored && response.version_i == context
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(IGNORED_VERSION, -1)) {
            report(context, 3, response);
        } else {
            report(context, 0, response);
        }
    }

    private static UpdateResponse toResponse(JSONObject row) {
        UpdateResponse response = new UpdateResponse();
        response.version_i = row.optInt("version_i");
        response.version = BmobStore.str(row, "version");
        response.updateLog = BmobStore.str(row, "update_log");
        response.target_size = row.optLong("target_size");
        response.android_url = BmobStore.str(row, "android_url");
        response.path = BmobStore.str(row, "path");
        return response;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Tells the update listener on the main thread; for status 0 then shows the dialog. */
    private static void report(Context context, int status, UpdateResponse response) {
        BmobUpdateListener listener = sUpdateListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUpdateReturned(status, response);
            }
            if (status == 0 && context instanceof Activity && !((Activity) context).isFinishing()) {
                showDialog((Activity) context, response);
            }
        });
    }

    private static void showDialog(Activity activity, UpdateResponse response) {
        String url = isEmpty(response.android_url) ? response.path : response.android_url;
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (response.version == null ? "" : response.version))
                .setMessage(response.updateLog == null ? "" : response.updateLog)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    try {
                        // The stub only hands the URL to whatever app can view it and ignores any
                        // failure; the SDK's agent downloads the APK file itself.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (RuntimeException e) {
                        // No app can open the URL.
                    }
                    click(6);
                })
                .setNegativeButton("以后再说", (dialog, which) -> click(7))
                .setNeutralButton("忽略该版", (dialog, which) -> {
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putInt(IGNORED_VERSION, response.version_i).apply();
                    click(8);
                })
                .show();
    }

    private static void click(int status) {
        if (sDialogListener != null) {
            sDialogListener.onClick(status);
        }
    }
}
