package net.talrabex.common.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import net.talrabex.common.constant.RString;
import net.talrabex.common.debug.LunaLog;
import net.talrabex.common.download.model.AppModel;
import net.talrabex.common.util.FileUtils;
import net.talrabex.common.util.StringUtils;
import net.talrabex.common.util.ToastUtils;
import net.talrabex.common.util.zip.Interface_UnZipListener;
import net.talrabex.common.util.zip.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 应用下载管理: 下载到 外部存储/JuYouHui/downloads 后打开安装;
 * 带数据包的zip包解压到同名文件夹, 数据包拷贝到 Android/obb/ 下, 再安装其中的apk.
 */
public class AppDownloadManager {

    private static final String DOWNLOAD_FAIL = "下载失败";
    private static final String BUSY = "正在下载或解压中，请稍候";
    private static final String UNZIP_START = "正在解压数据包";
    private static final String UNZIP_FAIL = "解压数据包失败";
    private static final String COPY_FAIL = "数据包拷贝失败，请手动拷贝";
    private static final String NO_APK = "数据包中没有找到安装文件";
    private static final String OPEN_FAIL = "无法打开文件";

    private static AppDownloadManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** 正在下载或解压的目标文件 */
    private final Set<String> mRunning = new HashSet<>();

    private AppDownloadManager(Context context) {
        mContext = context;
    }

    /** 每个应用一个实例, 持有ApplicationContext. */
    public static synchronized AppDownloadManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AppDownloadManager(app);
        }
        return sInstance;
    }

    /** @return 下载文件的保存目录 */
    public String getStoreDirPath() {
        return Environment.getExternalStorageDirectory() + "/JuYouHui/downloads";
    }

    /**
     * 在后台下载应用, 保存为 appName + 下载地址的扩展名(没有时为.apk); 文件已存在时不再下载, 直接打开.
     */
    public void downloadApp(AppModel model) {
        final String url = model == null ? null : model.getDownloadUrl();
        if (StringUtils.isBlank(url)) {
            toast(DOWNLOAD_FAIL);
            return;
        }
        String name = StringUtils.isBlank(model.getAppName()) ? "app"
                : model.getAppName().trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        final File target = new File(getStoreDirPath(), name + extensionOf(url));
        final boolean exists = target.isFile();
        if (exists && !isZip(target)) {
            toast(RString.FILE_EXIST);
            open(target);
            return;
        }
        final String key = target.getPath();
        synchronized (mRunning) {
            if (!mRunning.add(key)) {
                toast(BUSY);
                return;
            }
        }
        toast(exists ? RString.FILE_EXIST : RString.DOWNLOAD_OPEN + model.getAppName());
        new Thread(() -> {
            File result = null;
            try {
                if (!exists && !download(url, target)) {
                    toast(DOWNLOAD_FAIL);
                } else {
                    result = isZip(target) ? installZip(target) : target;
                }
            } catch (RuntimeException e) {
                LunaLog.e("download failed: " + url + " " + e);
                toast(DOWNLOAD_FAIL);
            } finally {
                synchronized (mRunning) {
                    mRunning.remove(key);
                }
            }
            if (result != null) {
                open(result);
            }
        }, "AppDownload").start();
    }

    /** 下载到 target.tmp, 成功后改名为target; 失败时不留下文件. */
    private boolean download(String url, File target) {
        File tmp = new File(target.getPath() + ".tmp");
        try {
            File dir = target.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            URLConnection conn = new URL(url).openConnection();
            for (int i = 0; conn instanceof HttpURLConnection; i++) {
                HttpURLConnection http = (HttpURLConnection) conn;
                http.setConnectTimeout(15000);
                http.setReadTimeout(30000);
                int code = http.getResponseCode();
                String location = http.getHeaderField("Location");
                if (code / 100 == 2) {
                    break;
                }
                http.disconnect();
                if (code / 100 != 3 || location == null || i >= 5) {
                    throw new IOException("HTTP " + code);
                }
                conn = new URL(http.getURL(), location).openConnection(); // 包括http到https的跳转
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out);
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            LunaLog.e("download failed: " + url + " " + e);
            tmp.delete();
            return false;
        }
    }

    /**
     * 解压到与zip同名的文件夹, 把其中的每个目录(包名文件夹)拷贝到 Android/obb/ 下.
     *
     * @return 其中待安装的apk, 失败时为null
     */
    private File installZip(File zip) {
        String name = zip.getName();
        File dir = new File(zip.getParentFile(), name.substring(0, name.length() - ".zip".length()));
        FileUtils.deleteFile(dir.getPath());
        boolean ok = ZipUtils.unZip(zip, dir, new Interface_UnZipListener() {
            public void onUnZipStart() {
                toast(UNZIP_START);
            }

            public void onUnZipProgressUpdate(int percentage) {
                LunaLog.d("unzip " + zip.getName() + " " + percentage + "%");
            }

            public void onUnZipError() {
                LunaLog.e("unzip error " + zip.getName());
            }

            public void onUnZipFinish(int successCount, int totalCount) {
                LunaLog.d("unzip " + zip.getName() + " " + successCount + "/" + totalCount);
            }
        });
        if (!ok) {
            FileUtils.deleteFile(dir.getPath());
            toast(UNZIP_FAIL);
            return null;
        }
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb");
        try {
            for (File child : list(dir)) {
                if (child.isDirectory()) {
                    copyDir(child, new File(obb, child.getName()));
                }
            }
        } catch (IOException | RuntimeException e) {
            LunaLog.e("copy data failed " + e);
            toast(COPY_FAIL);
        }
        File apk = findApk(dir);
        if (apk == null) {
            toast(NO_APK);
        }
        return apk;
    }

    private static void copyDir(File src, File dst) throws IOException {
        if (!dst.isDirectory() && !dst.mkdirs()) {
            throw new IOException("cannot create " + dst);
        }
        for (File child : list(src)) {
            File to = new File(dst, child.getName());
            if (child.isDirectory()) {
                copyDir(child, to);
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(to)) {
                    copy(in, out);
                }
            }
        }
    }

    /** 先找本层的apk, 再按名称顺序找子目录. */
    private static File findApk(File dir) {
        File[] children = list(dir);
        for (File child : children) {
            if (child.isFile() && child.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                return child;
            }
        }
        for (File child : children) {
            File apk = child.isDirectory() ? findApk(child) : null;
            if (apk != null) {
                return apk;
            }
        }
        return null;
    }

    /** 在主线程中通过选择器打开文件, apk按安装包打开. */
    private void open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        } else {
            intent.setData(Uri.fromFile(file));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, RString.DOWNLOAD_OPEN_TYPE);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mHandler.post(() -> {
            try {
                mContext.startActivity(chooser);
            } catch (RuntimeException e) {
                LunaLog.e("open failed " + file + " " + e);
                ToastUtils.show(mContext, OPEN_FAIL);
            }
        });
    }

    private void toast(String text) {
        mHandler.post(() -> ToastUtils.show(mContext, text));
    }

    private static File[] list(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return new File[0];
        }
        Arrays.sort(children);
        return children;
    }

    private static boolean isZip(File file) {
        return file.getName().toLowerCase(Locale.US).endsWith(".zip");
    }

    /** 地址路径最后一段的扩展名(含"."), 没有时为".apk". */
    private static String extensionOf(String url) {
        String path = url.split("[?#]", 2)[0];
        int scheme = path.indexOf("://");
        String last = path.indexOf('/', scheme < 0 ? 0 : scheme + 3) < 0 ? ""
                : path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot > 0 && last.substring(dot).matches("\\.[A-Za-z0-9]{1,8}") ? last.substring(dot) : ".apk";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
