package net.talrabex.android.juyouhui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import net.talrabex.android.juyouhui.activity.GamePushActivity;
import net.talrabex.android.juyouhui.widget.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, on tables of the Bmob stand-in in a fresh folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    protected GamePushActivity mActivity;

    protected ActivityController<GamePushActivity> mController;

    private HttpServer mServer;

    @Before
    public void useFreshTables() throws IOException {
        System.setProperty("bmob.dir", mFolder.newFolder("bmob").getPath());
        // Frames come only as the clock moves on, so an animation takes its time.
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /**
     * Serves the given files (path to bytes) on 127.0.0.1, any other path with 404; returns the
     * server's address.
     */
    protected String serve(final Map<String, byte[]> files) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    protected File table(String name) {
        return new File(System.getProperty("bmob.dir"), name + ".json");
    }

    protected void writeTable(String name, String json) throws IOException {
        Files.write(table(name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Card rows "prefix1".."prefixN" of one type, prefix1 the newest; extra is added to each row.
     */
    protected static String cards(String prefix, int type, int count, String extra) {
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            rows.append(rows.length() == 0 ? "" : ",").append(String.format(
                    "{\"title\":\"%s%d\",\"type\":%d,\"createdAt\":\"2026-12-%02d 10:00:00\","
                            + "\"titleImage\":\"file:///cover.png\"%s}",
                    prefix, i, type, 31 - i, extra));
        }
        return rows.toString();
    }

    /**
     * Starts the launcher activity of the manifest and lets the splash pass.
     */
    protected GamePushActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mController = Robolectric.buildActivity(GamePushActivity.class, launch).setup();
        mActivity = mController.get();
        idleFor(4000);
        return mActivity;
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one.
     */
    protected static void onNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Moves the clock on one frame at a time, running what falls due.
     */
    protected static void idleFor(long millis) {
        for (long done = 0; done < millis; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - done)));
        }
    }

    /**
     * Lets worker threads and the main looper run until the condition holds (10 s at most).
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idleFor(20);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition never held");
    }

    /**
     * A press and a release, as AlphaButton takes a tap.
     */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(500);
    }

    /**
     * The view of the given id and type that is on the screen (not hidden, not scrolled away).
     */
    protected <T extends View> T shown(int id, Class<T> type) {
        List<View> found = new ArrayList<>();
        collect(mActivity.getWindow().getDecorView(), id, found);
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * The TitleBar's left menu: its first child that holds a view (the right menu comes later).
     */
    protected ViewGroup leftMenuOf(int titleBarId) {
        TitleBar titleBar = shown(titleBarId, TitleBar.class);
        for (int i = 0; ; i++) {
            if (titleBar.getChildAt(i) instanceof ViewGroup) {
                return (ViewGroup) titleBar.getChildAt(i);
            }
        }
    }

    protected RecyclerView shownList() {
        return shown(R.id.game_list_recycler_view, RecyclerView.class);
    }

    /**
     * The names of all rows of the shown list, each bound by the list's own adapter.
     */
    @SuppressWarnings("unchecked")
    protected List<String> shownNames() {
        RecyclerView list = shownList();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.item_game_name)).getText().toString());
        }
        return names;
    }

    /**
     * A small PNG of one colour in the test folder, as a file:// URL.
     */
    protected String image(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = mFolder.newFile(name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * A finger drag across the view from right to left, as a swipe to the next page.
     */
    protected static void swipeLeft(View view) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = view.getWidth() * (0.9f - 0.08f * i);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        idleFor(1000);
    }

    protected static List<String> names(String prefix, int from, int to) {
        List<String> names = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            names.add(prefix + i);
        }
        return names;
    }
}
