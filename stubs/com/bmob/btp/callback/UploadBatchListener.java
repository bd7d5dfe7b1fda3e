/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadBatchListener {

    void onSuccess(boolean isFinish, String[] fileNames, String[] urls, BmobFile[] files);

    void onProgress(int curIndex, int curPercent, int total, int totalPercent);

    void onError(int statusCode, String errorMsg);
}
