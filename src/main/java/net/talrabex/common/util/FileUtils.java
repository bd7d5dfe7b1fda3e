package net.talrabex.common.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具.
 */
public class FileUtils {

    /**
     * 删除文件或文件夹(连同其中的全部内容), 不存在时什么也不做.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        // 符号链接只删除链接本身, 不进入其指向的目录
        if (file.isDirectory() && !isSymlink(file)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    private static boolean isSymlink(File file) {
        try {
            File parent = file.getParentFile() == null ? null : file.getParentFile().getCanonicalFile();
            File self = new File(parent, file.getName());
            return !self.getCanonicalFile().equals(self.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
