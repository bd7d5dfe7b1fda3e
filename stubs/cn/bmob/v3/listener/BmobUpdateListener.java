/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {

    /** 0 newer version, 1 up to date, 2 required field missing, 3 version ignored, 4 error. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
