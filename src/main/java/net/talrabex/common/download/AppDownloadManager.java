/*
 * Downloads an app file on a background thread into a folder on external storage, then opens it
 * through a chooser posted to the main thread. A file whose name ends in .zip is first unpacked
 * beside itself: its folders are copied under Android/obb and its apk, if any, is opened. One
 * shared instance holds the application context and a main-looper handler. The toasts from the
 * worker and the chooser go through that handler because the work runs off the main thread.
 */
package net.talrabex.common.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.talrabex.common.constant.RString;
import net.talrabex.common.debug.LunaLog;
import net.talrabex.common.download.model.AppModel;
import net.talrabex.common.util.ToastUtils;
import net.talrabex.common.util.zip.Interface_UnZipListener;
import net.talrabex.common.util.zip.ZipUtils;

/**
 * 应用下载管理: 下载到 外部存储/JuYouHui/downloads 后打开安装; 带数据包的zip包解压到同名文件夹,
 * 数据包拷贝到 Android/obb/ 下, 再安装其中的apk.
 */
public class AppDownloadManager {

    private static AppDownloadManager sInstance;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private AppDownloadManager(Context context) {
        mContext = context;
    }

    /**
     * 每个应用一个实例, 持有其ApplicationContext.
     */
    public static synchronized AppDownloadManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the instance, so callers get one bound to the
        // context they passed.
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new AppDownloadManager(application);
        }
        return sInstance;
    }

    public String getStoreDirPath() {
        return Environment.getExternalStorageDirectory() + "/JuYouHui/downloads";
    }

    /**
     * 在后台下载应用, 保存为 appName + 下载地址的扩展名(没有时为.apk); 文件已存在时不再下载, 直接打开.
     */
    public void downloadApp(AppModel model) {
        final String url = model.getDownloadUrl();
        // The extension comes from the URL's last path segment. ".../game.zip" gives ".zip", while
        // ".../game" and ".../.hidden" give ".apk", because the dot must follow at least one
        // character.
        String last = url.substring(url.lastIndexOf('/') + 1);
        String extension = last.lastIndexOf('.') > 0 ? last.substring(last.lastIndexOf('.')) : ".apk";
        final File target = new File(getStoreDirPath(), model.getAppName() + extension);
        // These toasts run on the caller's thread, so downloadApp must be called from the main
        // thread.
        if (target.exists()) {
            ToastUtils.show(mContext, RString.FILE_EXIST);
        } else {
            ToastUtils.show(mContext, RString.DOWNLOAD_OPEN + model.getAppName());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An existing target is opened without a new download; an existing zip is unpacked
                // again on every call.
                if (target.exists() || download(url, target)) {
                    open(target.getName().endsWith(".zip") ? installZip(target) : target);
                } else {
                    toast("下载失败");
                }
            }
        }).start();
    }

    /**
     * 先下载到 target.tmp, 成功后改名为target, 失败时不留下文件.
     */
    private boolean download(String url, File target) {
        // Writing to a .tmp name keeps a partial download from ever appearing as target, so the
        // exists checks only see complete files.
        File tmp = new File(target.getPath() + ".tmp");
        try {
            // The mkdirs result is not checked; a missing folder surfaces as an IOException when
            // the output stream opens.
            target.getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            // A non-2xx status such as 404 fails the download before any bytes are written;
            // connections that are not HTTP, such as file: URLs, skip this check.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                ZipUtils.copy(in, out);
            }
            // Returns false if the rename fails, leaving the .tmp file in place.
            return tmp.renameTo(target);
        } catch (IOException e) {
            LunaLog.e("download failed: " + url + " " + e);
            tmp.delete();
            return false;
        }
    }

    /**
     * 解压到与zip同名的文件夹, 把其中的每个目录(包名文件夹)拷贝到 Android/obb/ 下.
     *
     * @return 其中的apk, 没有时为null
     */
    private File installZip(final File zip) {
        String name = zip.getName();
        // Strips ".zip": "game.zip" unpacks into a sibling folder named "game".
        File dir = new File(zip.getParentFile(), name.substring(0, name.length() - ".zip".length()));
        boolean unZipped = ZipUtils.unZip(zip, dir, new Interface_UnZipListener() {
            @Override
            public void onUnZipStart() {
                toast("正在解压数据包");
            }

            @Override
            public void onUnZipProgressUpdate(int percentage) {
                LunaLog.d("unzip " + zip.getName() + " " + percentage + "%");
            }

            @Override
            public void onUnZipError() {
                toast("解压数据包失败");
            }

            @Override
            public void onUnZipFinish(int successCount, int totalCount) {
                LunaLog.d("unzip " + zip.getName() + " " + successCount + "/" + totalCount);
            }
        });
        File apk = null;
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb");
        // A failed unzip gives an empty loop, so null is returned and open does nothing. If
        // several apks sit at the top level, the last one listed wins; apks inside folders are
        // copied to obb, not opened.
        for (File child : unZipped ? dir.listFiles() : new File[0]) {
            if (child.isDirectory()) {
                // Each top-level folder becomes Android/obb/<folder name>, merged with whatever is
                // already there.
                copyDir(child, new File(obb, child.getName()));
            } else if (child.getName().endsWith(".apk")) {
                apk = child;
            }
        }
        return apk;
    }

    /**
     * Copies a tree file by file, recursing into folders; a file that fails to copy is logged and
     * skipped, so the copy can end up partial.
     */
    private static void copyDir(File src, File dst) {
        dst.mkdirs();
        for (File child : src.listFiles()) {
            File to = new File(dst, child.getName());
            if (child.isDirectory()) {
                copyDir(child, to);
                continue;
            }
            try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(to)) {
                ZipUtils.copy(in, out);
            } catch (IOException e) {
                LunaLog.e("copy failed: " + child + " " + e);
            }
        }
    }

    /**
     * 在主线程中通过选择器打开文件, apk按安装包打开.
     */
    private void open(File file) {
        // null comes from a zip whose top level holds no apk.
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only .apk files get the package-archive MIME type; other files are sent with a bare file
        // Uri and no type.
        if (file.getName().endsWith(".apk")) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            intent.setData(Uri.fromFile(file));
        }
        // NEW_TASK is set on both intents because they are started from the application context,
        // outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Intent chooser = Intent.createChooser(intent, RString.DOWNLOAD_OPEN_TYPE);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity is posted to the main thread because open is called from the download
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(chooser);
            }
        });
    }

    private void toast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(mContext, text);
            }
        });
    }
}
