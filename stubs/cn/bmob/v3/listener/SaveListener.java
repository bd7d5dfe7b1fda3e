/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3.listener;

public abstract class SaveListener {

    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
