package net.talrabex.common.util.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具.
 */
public class ZipUtils {

    /**
     * 把zip包解压到目录dir中(不存在时创建), 在调用线程中同步执行.
     * 依次回调onUnZipStart, onUnZipProgressUpdate(0~100), 每个出错的条目(或无法读取的zip包)回调一次onUnZipError,
     * 最后总是回调onUnZipFinish(成功解压的文件数, zip中的文件数). 路径跳出dir的条目不会被解压, 记为出错.
     *
     * @return 全部文件都解压成功时返回true
     */
    public static boolean unZip(File zip, File dir, Interface_UnZipListener listener) {
        listener.onUnZipStart();
        int success = 0;
        int total = 0;
        boolean ok = true;
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
                if (!e.nextElement().isDirectory()) {
                    total++;
                }
            }
            String root = dir.getCanonicalPath() + File.separator;
            int done = 0;
            int lastPercent = -1;
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                File out = new File(dir, entry.getName());
                boolean inside = (out.getCanonicalPath() + File.separator).startsWith(root);
                if (entry.isDirectory()) {
                    if (!inside || !(out.isDirectory() || out.mkdirs())) {
                        ok = false;
                        listener.onUnZipError();
                    }
                    continue;
                }
                if (inside && extract(zipFile, entry, out)) {
                    success++;
                } else {
                    ok = false;
                    listener.onUnZipError();
                }
                int percent = ++done * 100 / total;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onUnZipProgressUpdate(percent);
                }
            }
        } catch (IOException | RuntimeException e) {
            ok = false;
            listener.onUnZipError();
        }
        listener.onUnZipFinish(success, total);
        return ok && success == total;
    }

    private static boolean extract(ZipFile zipFile, ZipEntry entry, File out) {
        File parent = out.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            out.delete();
            return false;
        }
    }
}
