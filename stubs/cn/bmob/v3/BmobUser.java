/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import cn.bmob.v3.listener.SaveListener;

/**
 * A row of table {@code _User}. Sign-in is a plain stand-in that checks no password; the current
 * user's objectId is kept in the file {@code _current} beside the tables.
 */
public class BmobUser extends BmobObject {
    private static final long serialVersionUID = 1L;
    private static final String TABLE = "_User";
    private static final String CURRENT_FILE = "_current";

    private String username;

    public void setUsername(String username) {
        this.username = username;
    }

    /** The current user read back from its row into the class, or null when there is none. */
    public static <T> T getCurrentUser(Context context, Class<T> cls) {
        try {
            synchronized (BmobStore.LOCK) {
                String currentId = BmobStore.readText(BmobStore.file(context, CURRENT_FILE));
                if (currentId == null) {
                    return null;
                }
                JSONArray rows = BmobStore.readTable(context, TABLE);
                JSONObject row = findRow(rows, "objectId", currentId.trim());
                return row == null ? null : BmobStore.fromJson(row, cls);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Takes the {@code _User} row with this username into this object, or saves this user as a
     * new row, and makes it the current user.
     */
    public void login(Context context, SaveListener listener) {
        try {
            synchronized (BmobStore.LOCK) {
                JSONArray rows = BmobStore.readTable(context, TABLE);
                JSONObject row = username == null ? null : findRow(rows, "username", username);
                if (row == null) {
                    insert(context);
                } else {
                    BmobStore.fill(row, this);
                }
                BmobStore.writeText(BmobStore.file(context, CURRENT_FILE), getObjectId());
            }
            BmobStore.post(listener, SaveListener::onSuccess);
        } catch (IOException e) {
            BmobStore.post(listener, l -> l.onFailure(9015, e.getMessage()));
        }
    }

    private static JSONObject findRow(JSONArray rows, String key, String value) {
        int index = BmobStore.indexOf(rows, key, value);
        return index < 0 ? null : rows.optJSONObject(index);
    }
}
