/*
 * Wraps Bmob file calls: deleting a remote file by URL or BmobFile, uploading one file or a batch,
 * and logging a local file's details. Overloads pass control inward: the URL delete builds a
 * BmobFile for the BmobFile delete, and the list upload becomes an array for the array upload. Bad
 * input is logged through LunaLog and never thrown. Upload methods return whether the request was
 * handed to BmobProFile, not whether it succeeded; the outcome arrives only through the listener.
 */
package net.talrabex.platform.file;

import android.content.Context;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.DeleteListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadBatchListener;
import com.bmob.btp.callback.UploadListener;

import java.io.File;
import java.util.ArrayList;

import net.talrabex.common.debug.LunaLog;

public class FileServer {

    /**
     * 删除远程文件.
     * 
     * @param context
     * @param urlPath
     *            文件url
     * @param listener
     *            结果回调
     */
    public static void deleteFile(Context context, String urlPath, DeleteListener listener) {
        // A fresh BmobFile carries only the URL and then goes through the same null checks as the
        // overload below.
        BmobFile bmobFile = new BmobFile();
        bmobFile.setUrl(urlPath);
        deleteFile(context, bmobFile, listener);
    }

    /**
     * 删除远程文件.
     * 
     * @param context
     * @param bmobFile
     * @param listener
     */
    public static void deleteFile(Context context, BmobFile bmobFile, DeleteListener listener) {
        // Context is checked first, so if both arguments are null only the context message is
        // logged; neither failure branch calls the listener.
        if (null == context) {
            LunaLog.d("context is null");
        }
        else if (null != bmobFile) {
            bmobFile.delete(context, listener);
        }
        else {
            LunaLog.d("file is null ,can not delete");
        }
    }

    /**
     * 展示文件具体详细信息(测试用).
     * 
     * @param file
     */
    public void showFileDetails(File file) {
        // Null and missing files share one message; this is the only instance method, so it needs
        // a FileServer object.
        if (null == file || !file.exists()) {
            LunaLog.d("file not exist");
        }
        else {
            // 拼装文件信息
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("File name: " + file.getName() + "\n");
            sBuffer.append("File path: " + file.getPath() + "\n");
            // length() is reported in bytes.
            sBuffer.append("File size: " + file.length());
            LunaLog.d(sBuffer.toString());
        }
    }

    /**
     * 上传文件.
     * 
     * @param context
     * @param path
     * 
     * @param uploadListener
     * @return 是否成功提交上传
     */
    public static boolean pushFile(Context context, String path, UploadListener uploadListener) {
        // Stays false when the path is missing or not a regular file, and also when the context is
        // null, a case that logs nothing.
        boolean pushResult = false;
        if (null != context) {
            File file = new File(path);
            // Both checks are needed: a directory exists but fails isFile(), so it is rejected.
            if (file.exists() && file.isFile()) {
                BmobProFile.getInstance(context).upload(path, uploadListener);
                // True only means the upload was submitted; the result comes through
                // uploadListener.
                pushResult = true;
            }
            else {
                LunaLog.e("file is not valid ,can not upload");
            }
        }
        return pushResult;
    }

    /**
     * 批量上传文件.
     * 
     * @param context
     * @param filePathList
     * @param upLoadBatchListener
     * @return
     */
    public static boolean pushFiles(Context context, ArrayList<String> filePathList, UploadBatchListener upLoadBatchListener) {
        boolean pushResult = false;
        // A null or empty list returns false without reaching the array overload.
        if (null != filePathList && filePathList.size() >= 1) {
            String[] filePaths = filePathList.toArray(new String[filePathList.size()]);
            pushResult = pushFiles(context, filePaths, upLoadBatchListener);
        }
        else {
            LunaLog.e("fileList is null,stop upload");
        }
        return pushResult;
    }

    /**
     * 批量上传文件.
     * 
     * @param context
     * @param filePaths
     *            文件路径列表
     * @param upLoadBatchListener
     *            回调Listener.
     * @return
     */
    public static boolean pushFiles(Context context, String[] filePaths, UploadBatchListener upLoadBatchListener) {
        // Starts true and only the null or empty branch clears it; unlike pushFile, neither the
        // context nor each path's existence is checked here.
        boolean pushResult = true;
        if (null != filePaths && filePaths.length >= 1) {
            // 批量上传文件时需要保证文件都存在且是文件.
            BmobProFile.getInstance(context).uploadBatch(filePaths, upLoadBatchListener);
        }
        else {
            pushResult = false;
            LunaLog.e("fileList is null,stop upload");
        }
        return pushResult;
    }
}
