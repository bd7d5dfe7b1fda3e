/*
 * Deletes a file or a whole folder tree depth first, children before their folder, because a
 * folder must be empty to delete.
 */
package net.talrabex.common.util;

import java.io.File;

/**
 * 文件工具.
 */
public class FileUtils {

    /**
     * 删除文件或文件夹(连同其中的全部内容), 不存在时什么也不做.
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Delete failures are ignored.
        file.delete();
    }
}
