/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.Serializable;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * A row of the table named after the class. The fields keep the SDK's names (not m-prefixed)
 * because rows store fields under their Java names.
 */
public class BmobObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /** Appends this object as a new row (a new objectId if it has none); IO errors report 9015. */
    public void save(Context context, SaveListener listener) {
        try {
            insert(context);
            BmobStore.post(listener, SaveListener::onSuccess);
        } catch (IOException e) {
            BmobStore.post(listener, l -> l.onFailure(9015, e.getMessage()));
        }
    }

    /** Replaces the row with this objectId, keeping its createdAt; 101 when there is none. */
    public void update(Context context, UpdateListener listener) {
        try {
            if (replace(context)) {
                BmobStore.post(listener, UpdateListener::onSuccess);
            } else {
                BmobStore.post(listener, l -> l.onFailure(101, "object not found"));
            }
        } catch (IOException e) {
            BmobStore.post(listener, l -> l.onFailure(9015, e.getMessage()));
        }
    }

    void insert(Context context) throws IOException {
        String table = BmobStore.tableName(getClass());
        synchronized (BmobStore.LOCK) {
            JSONArray rows = BmobStore.readTable(context, table);
            if (objectId == null) {
                objectId = BmobStore.newId();
            }
            createdAt = BmobStore.now();
            updatedAt = createdAt;
            rows.put(BmobStore.toJson(this));
            BmobStore.writeTable(context, table, rows);
        }
    }

    private boolean replace(Context context) throws IOException {
        if (objectId == null) {
            return false;
        }
        String table = BmobStore.tableName(getClass());
        synchronized (BmobStore.LOCK) {
            JSONArray rows = BmobStore.readTable(context, table);
            int index = BmobStore.indexOf(rows, "objectId", objectId);
            if (index < 0) {
                return false;
            }
            String rowCreatedAt = BmobStore.str(rows.optJSONObject(index), "createdAt");
            if (rowCreatedAt != null) {
                createdAt = rowCreatedAt;
            }
            updatedAt = BmobStore.now();
            try {
                rows.put(index, BmobStore.toJson(this));
            } catch (JSONException e) {
                throw new IOException(e.getMessage(), e);
            }
            BmobStore.writeTable(context, table, rows);
            return true;
        }
    }
}
