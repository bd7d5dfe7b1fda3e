package net.talrabex.common.util.zip;

/**
 * 解压结果反馈的Listener.
 */
public interface Interface_UnZipListener {

    /**
     * 解压开始.
     */
    void onUnZipStart();

    /**
     * 显示解压进度.
     * 
     * @param percentage
     */
    void onUnZipProgressUpdate(int percentage);

    /**
     * 出现错误时反馈.
     */
    void onUnZipError();

    /**
     * 解压结束.
     * 
     * @param successCount
     *            成功解压的文件数.
     * @param totalCount
     *            实际的文件数
     */
    void onUnZipFinish(int successCount, int totalCount);
}
