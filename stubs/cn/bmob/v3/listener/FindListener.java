/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3.listener;

import java.util.List;

/** A query reads the table that the type argument names, as in new FindListener<Card>() {}. */
public abstract class FindListener<T> {

    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
