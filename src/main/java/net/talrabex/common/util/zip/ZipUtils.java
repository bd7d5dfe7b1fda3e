/*
 * Unpacks a zip archive into a folder on the calling thread. It reports start, per-entry progress,
 * error and finish through the listener. It also provides the stream copy that the download code
 * uses.
 */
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
     * 把zip包解压到目录dir中, 在调用线程中执行, 经listener反馈开始, 进度, 错误和结果.
     *
     * @return 全部文件都解压成功时返回true
     */
    public static boolean unZip(File zip, File dir, Interface_UnZipListener listener) {
        listener.onUnZipStart();
        int success = 0;
        int total = 0;
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Progress counts every entry, folders included: with 4 entries it reports 25, 50, 75
            // and 100.
            int count = zipFile.size();
            int done = 0;
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    total++;
                    out.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry);
                         OutputStream os = new FileOutputStream(out)) {
                        copy(in, os);
                        success++;
                    }
                }
                // Integer division rounds down, so entry 1 of 3 reports 33.
                listener.onUnZipProgressUpdate(++done * 100 / count);
            }
        } catch (IOException e) {
            // On any IOException the finish callback is skipped and false is returned; entries
            // already written stay on disk.
            listener.onUnZipError();
            return false;
        }
        // Reaching here means every file entry was written, so success always equals total.
        listener.onUnZipFinish(success, total);
        return true;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Reads to end of stream in 8 KB chunks and closes neither stream; the callers own both.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
