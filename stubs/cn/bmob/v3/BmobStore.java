/* Stand-in for the Bmob SDK (not served here): keeps its tables in local JSON files. */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

/**
 * The shared part of the stand-in: the store folder, table files, reflection (de)serialization
 * and delivery of listener calls on the main thread.
 * <p>
 * The store folder is the one that system property {@code bmob.dir} names, else
 * {@code context.getFilesDir()/bmob/}. Table {@code T} is the file {@code T.json} there, a JSON
 * array of rows; uploaded files live in its {@code files/} folder.
 */
public final class BmobStore {
    /** Guards every read and write of the store's files; hold it across a read-modify-write. */
    public static final Object LOCK = new Object();

    private static final String ID_CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    private BmobStore() {
    }

    /** The file {@code name} in the store folder (which it creates). */
    public static File file(Context context, String name) throws IOException {
        File dir;
        String property = System.getProperty("bmob.dir");
        if (property != null && !property.isEmpty()) {
            dir = new File(property);
        } else {
            Context ctx = context != null ? context : Bmob.getContext();
            if (ctx == null) {
                throw new IOException("no context for the store folder");
            }
            dir = new File(ctx.getFilesDir(), "bmob");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, name);
    }

    /** The store's {@code files/} folder (which it creates), where uploads are kept. */
    public static File filesDir(Context context) throws IOException {
        File dir = file(context, "files");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    public static File tableFile(Context context, String table) throws IOException {
        return file(context, table + ".json");
    }

    /** The rows of a table; a missing or blank file is an empty table. */
    public static JSONArray readTable(Context context, String table) throws IOException {
        synchronized (LOCK) {
            String text = readText(tableFile(context, table));
            if (text == null || text.trim().isEmpty()) {
                return new JSONArray();
            }
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                throw new IOException("bad table " + table + ": " + e.getMessage(), e);
            }
        }
    }

    public static void writeTable(Context context, String table, JSONArray rows)
            throws IOException {
        synchronized (LOCK) {
            try {
                writeText(tableFile(context, table), rows.toString(2));
            } catch (JSONException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /** The text of a file, null when it does not exist. */
    static String readText(File file) throws IOException {
        synchronized (LOCK) {
            if (!file.exists()) {
                return null;
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
    }

    static void writeText(File file, String text) throws IOException {
        synchronized (LOCK) {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {@code _User} for BmobUser and its subclasses, else the class's simple name. */
    public static String tableName(Class<?> cls) {
        return BmobUser.class.isAssignableFrom(cls) ? "_User" : cls.getSimpleName();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Ten random letters and digits. */
    public static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** A string value of a row; null when the key is missing or null. */
    public static String str(JSONObject row, String key) {
        return row.isNull(key) ? null : String.valueOf(row.opt(key));
    }

    /** The index of the first row whose value under the key is this string, or -1. */
    public static int indexOf(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value.equals(str(row, key))) {
                return i;
            }
        }
        return -1;
    }

    /** Calls the listener later on the main thread; a null listener is skipped. */
    public static <L> void post(L listener, Consumer<L> call) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> call.accept(listener));
        }
    }

    /** A row of the object's fields (null fields are left out); nested objects are kept whole. */
    public static JSONObject toJson(Object object) throws IOException {
        JSONObject row = new JSONObject();
        try {
            for (Field field : fields(object.getClass()).values()) {
                Object value = field.get(object);
                if (value != null) {
                    row.put(field.getName(), toJsonValue(value));
                }
            }
        } catch (JSONException | ReflectiveOperationException e) {
            String name = object.getClass().getSimpleName();
            throw new IOException("cannot write " + name + ": " + e, e);
        }
        return row;
    }

    /** A new object of the class filled from the row. */
    public static <T> T fromJson(JSONObject row, Class<T> cls) throws IOException {
        T object = newInstance(cls);
        fill(row, object);
        return object;
    }

    /** Sets the object's fields from the row; fields the row lacks keep their values. */
    static void fill(JSONObject row, Object object) throws IOException {
        try {
            for (Field field : fields(object.getClass()).values()) {
                if (!row.isNull(field.getName())) {
                    Object value = row.get(field.getName());
                    field.set(object, convert(field.getType(), field.getGenericType(), value));
                }
            }
        } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
            throw new IOException("cannot read " + object.getClass().getSimpleName() + ": " + e, e);
        }
    }

    private static <T> T newInstance(Class<T> cls) throws IOException {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IOException("cannot create " + cls.getSimpleName() + ": " + e, e);
        }
    }

    /**
     * The stored fields of a class, by name, from BmobObject's down to the class's own (a field
     * of a subclass hides one of the same name above it): non-static, non-transient fields of
     * supported types.
     */
    private static Map<String, Field> fields(Class<?> cls) {
        List<Class<?>> chain = new ArrayList<>();
        Class<?> c = cls;
        while (c != null && BmobObject.class.isAssignableFrom(c)) {
            chain.add(0, c);
            c = c.getSuperclass();
        }
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> link : chain) {
            for (Field field : link.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || !isSupported(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                fields.put(field.getName(), field);
            }
        }
        return fields;
    }

    private static boolean isSupported(Class<?> type) {
        return type == int.class || type == String.class
                || type == List.class || type == ArrayList.class
                || BmobObject.class.isAssignableFrom(type);
    }

    private static Object toJsonValue(Object value) throws IOException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof BmobObject) {
            return toJson(value);
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object element : (List<?>) value) {
                array.put(toJsonValue(element));
            }
            return array;
        }
        return value;
    }

    /** A JSON value (not null) as the field type wants it. */
    private static Object convert(Class<?> type, Type genericType, Object value)
            throws IOException {
        if (type == String.class) {
            return value.toString();
        } else if (type == List.class || type == ArrayList.class) {
            return convertList(genericType, (JSONArray) value);
        } else if (BmobObject.class.isAssignableFrom(type)) {
            return fromJson((JSONObject) value, type);
        } else if (type == int.class) {
            return ((Number) value).intValue();
        }
        return value;
    }

    /** A list of the field's generic element type (raw JSON values when it is unknown). */
    private static List<Object> convertList(Type genericType, JSONArray array) throws IOException {
        Class<?> elementType = Object.class;
        if (genericType instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                elementType = (Class<?>) argument;
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object element = array.opt(i);
            boolean isNull = element == null || element == JSONObject.NULL;
            list.add(isNull ? null : convert(elementType, elementType, element));
        }
        return list;
    }
}
