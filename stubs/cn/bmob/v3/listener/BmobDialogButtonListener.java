/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3.listener;

public interface BmobDialogButtonListener {

    /** 6 update now, 7 later, 8 ignore this version. */
    void onClick(int status);
}
