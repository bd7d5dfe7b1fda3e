/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadListener {

    void onSuccess(String fileName, String url, BmobFile file);

    void onProgress(int progress);

    void onError(int statusCode, String errorMsg);
}
