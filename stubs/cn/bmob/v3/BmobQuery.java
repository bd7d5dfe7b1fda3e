/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.bmob.v3.listener.FindListener;

/**
 * A query on the table named by the listener's type argument. The cache is a process-wide map
 * from the query (table, conditions, order, skip, limit) to the rows it last found.
 */
public class BmobQuery<T> {

    /**
     * This stub has only three cache policies; the SDK's enum also offers IGNORE_CACHE, CACHE_ONLY
     * and NETWORK_ONLY, so code that names those will not compile against it.
     */
    public enum CachePolicy {
        NETWORK_ELSE_CACHE, CACHE_ELSE_NETWORK, CACHE_THEN_NETWORK
    }

    private static final int DEFAULT_LIMIT = 100;
    private static final Map<String, List<JSONObject>> sCache = new ConcurrentHashMap<>();

    private final List<Map.Entry<String, Object>> mConditions = new ArrayList<>();
    private int mLimit;
    private int mSkip;
    private String mOrder;
    private CachePolicy mCachePolicy;

    /** Rows must have this value under the key; a BmobObject value matches by objectId. */
    public void addWhereEqualTo(String key, Object value) {
        mConditions.add(new AbstractMap.SimpleEntry<>(key, value));
    }

    /** 0 (the default) means 100. */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setSkip(int skip) {
        mSkip = skip;
    }

    /** One key, "-key" for descending. */
    public void order(String order) {
        mOrder = order;
    }

    /** Does nothing: rows keep their pointers whole. */
    public void include(String keys) {
    }

    public boolean hasCachedResult(Context context, Class<?> cls) {
        return sCache.containsKey(cacheKey(BmobStore.tableName(cls)));
    }

    public void setCachePolicy(CachePolicy policy) {
        mCachePolicy = policy;
    }

    /**
     * Finds the rows; CACHE_ELSE_NETWORK answers from the cache when it can, CACHE_THEN_NETWORK
     * answers from the cache (when it can) and then from the table, NETWORK_ELSE_CACHE (and no
     * policy) read the table. Errors report 9015.
     */
    public void findObjects(Context context, FindListener<T> listener) {
        if (listener == null) {
            return;
        }
        Class<T> cls = resultType(listener);
        if (cls == null) {
            BmobStore.post(listener, l -> l.onError(9015, "the listener names no result class"));
            return;
        }
        String key = cacheKey(BmobStore.tableName(cls));
        List<JSONObject> cached = sCache.get(key);
        if (cached != null && (mCachePolicy == CachePolicy.CACHE_ELSE_NETWORK
                || mCachePolicy == CachePolicy.CACHE_THEN_NETWORK)) {
            deliver(cached, cls, listener);
            if (mCachePolicy == CachePolicy.CACHE_ELSE_NETWORK) {
                return;
            }
        }
        List<JSONObject> rows;
        try {
            rows = select(context, BmobStore.tableName(cls));
        } catch (IOException e) {
            if (cached != null && mCachePolicy == CachePolicy.NETWORK_ELSE_CACHE) {
                deliver(cached, cls, listener);
            } else {
                BmobStore.post(listener, l -> l.onError(9015, e.getMessage()));
            }
            return;
        }
        sCache.put(key, rows);
        deliver(rows, cls, listener);
    }

    private void deliver(List<JSONObject> rows, Class<T> cls, FindListener<T> listener) {
        List<T> list = new ArrayList<>();
        try {
            for (JSONObject row : rows) {
                list.add(BmobStore.fromJson(row, cls));
            }
        } catch (IOException e) {
            BmobStore.post(listener, l -> l.onError(9015, e.getMessage()));
            return;
        }
        BmobStore.post(listener, l -> l.onSuccess(list));
    }

    /** The type argument of FindListener in the listener's class or its superclasses. */
    @SuppressWarnings("unchecked")
    private Class<T> resultType(FindListener<T> listener) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == FindListener.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof ParameterizedType) {
                    argument = ((ParameterizedType) argument).getRawType();
                }
                return argument instanceof Class ? (Class<T>) argument : null;
            }
        }
        return null;
    }

    private String cacheKey(String table) {
        JSONArray key = new JSONArray();
        key.put(System.getProperty("bmob.dir"));
        key.put(table);
        for (Map.Entry<String, Object> condition : mConditions) {
            Object value = condition.getValue();
            key.put(condition.getKey());
            key.put(value instanceof BmobObject ? "@" + ((BmobObject) value).getObjectId()
                    : value instanceof String ? "'" + value : String.valueOf(value));
        }
        key.put(String.valueOf(mOrder));
        key.put(mSkip);
        key.put(mLimit > 0 ? mLimit : DEFAULT_LIMIT);
        return key.toString();
    }

    /** The table's rows filtered, ordered, skipped and limited. */
    private List<JSONObject> select(Context context, String table) throws IOException {
        JSONArray all = BmobStore.readTable(context, table);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (row != null && matches(row)) {
                rows.add(row);
            }
        }
        if (mOrder != null && !mOrder.trim().isEmpty()) {
            Collections.sort(rows, comparator(mOrder));
        }
        int from = Math.min(Math.max(mSkip, 0), rows.size());
        int to = Math.min(from + (mLimit > 0 ? mLimit : DEFAULT_LIMIT), rows.size());
        return new ArrayList<>(rows.subList(from, to));
    }

    private boolean matches(JSONObject row) {
        for (Map.Entry<String, Object> condition : mConditions) {
            Object wanted = condition.getValue();
            Object actual = row.isNull(condition.getKey()) ? null : row.opt(condition.getKey());
            boolean same;
            if (wanted == null || actual == null) {
                same = wanted == actual;
            } else if (wanted instanceof BmobObject) {
                String id = ((BmobObject) wanted).getObjectId();
                same = id != null && actual instanceof JSONObject
                        && id.equals(BmobStore.str((JSONObject) actual, "objectId"));
            } else if (wanted instanceof Number) {
                BigDecimal a = number(actual);
                BigDecimal b = number(wanted);
                same = a != null && b != null && a.compareTo(b) == 0;
            } else {
                same = String.valueOf(wanted).equals(String.valueOf(actual));
            }
            if (!same) {
                return false;
            }
        }
        return true;
    }

    /** Orders by "key" or "-key": numbers as numbers, else as strings (a missing value is ""). */
    private static Comparator<JSONObject> comparator(String order) {
        String key = order.trim();
        boolean descending = key.startsWith("-");
        String name = descending ? key.substring(1) : key;
        Comparator<JSONObject> byKey = (a, b) -> compare(a.opt(name), b.opt(name));
        return descending ? byKey.reversed() : byKey;
    }

    private static int compare(Object a, Object b) {
        BigDecimal x = a instanceof Number ? number(a) : null;
        BigDecimal y = b instanceof Number ? number(b) : null;
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return text(a).compareTo(text(b));
    }

    private static String text(Object value) {
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /** The value as a number, or null when it is none. */
    private static BigDecimal number(Object value) {
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
