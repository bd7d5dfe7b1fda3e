/*
 * Tests MomentManager's posting, commenting, liking and finding against a backend that stores each
 * table as a JSON array of rows in a file. Users are signed in with a name only, and each
 * MomentManager keeps the user who was signed in when it was built. Listener results and failure
 * messages go into one shared list, in the order they arrive, so a single list assertion checks
 * both outcome and order. The second test checks that no user, or blank text, leaves both tables
 * unwritten.
 */
package net.talrabex.platform;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import net.talrabex.android.juyouhui.AppTestCase;
import net.talrabex.platform.moment.Comment;
import net.talrabex.platform.moment.Moment;
import net.talrabex.platform.moment.MomentManager;
import net.talrabex.platform.user.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MomentManagerTest extends AppTestCase {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<Object> mResults = new ArrayList<>();
    /**
     * Both success and failure add an entry, so any failure message shows up as an unexpected
     * element in the shared list.
     */
    private final SaveListener mSaved = new SaveListener() {
        public void onSuccess() { mResults.add("saved"); }
        public void onFailure(int code, String msg) { mResults.add(msg); }
    };

    private User signIn(String name) {
        User user = new User();
        user.setUsername(name);
        user.login(mContext, null);
        // The looper runs after login so the user is signed in, and has its object id, before the
        // next call uses it.
        idleFor(50);
        return user;
    }

    private static Moment moment(String text, String... images) {
        Moment moment = new Moment();
        moment.setContent(text);
        moment.setImages(new ArrayList<>(Arrays.asList(images)));
        return moment;
    }

    private JSONObject firstRow(String table) throws Exception {
        // table(name) is the file backing that table; it holds a JSON array whose first row is
        // read here.
        return new JSONArray(new String(Files.readAllBytes(table(table).toPath()))).getJSONObject(0);
    }

    /** The texts of the moments that updateMoments finds. */
    private List<String> moments(MomentManager manager) {
        List<String> found = new ArrayList<>();
        // Error messages are added to the same list as moment texts, so an error appears as an
        // entry that does not match.
        manager.updateMoments(10, new FindListener<Moment>() {
            public void onSuccess(List<Moment> list) { for (Moment m : list) found.add(m.getContent()); }
            public void onError(int code, String msg) { found.add(msg); }
        });
        idleFor(50);
        return found;
    }

    @Test
    public void postsWithImagesCommentsLikesAndFindsTheUsersOwnMoments() throws Exception {
        User alice = signIn("alice");
        MomentManager manager = new MomentManager(mContext);
        String image = mFolder.newFile("a.png").getPath();
        Moment moment = moment("第一条", image, image);
        manager.postMoment(moment, mSaved);
        idleFor(50);
        // The comment is made while alice is still signed in, so she is the recorded commenter
        // even though bob signs in right after.
        manager.comment(moment, "好看", mSaved);
        User bob = signIn("bob");
        // like is given the liking user explicitly, and bob ends up in the moment's likes array.
        manager.like(moment, bob, new UpdateListener() {
            public void onSuccess() { mResults.add("liked"); }
            public void onFailure(int code, String msg) { mResults.add(msg); }
        });
        manager.findComments(moment, new FindListener<Comment>() {
            public void onSuccess(List<Comment> list) { for (Comment c : list) mResults.add(c.getContent()); }
            public void onError(int code, String msg) { mResults.add(msg); }
        });
        idleFor(50);
        // Expected order: the post's save, the comment's save, the like, then the text of the one
        // comment found.
        assertEquals(Arrays.asList("saved", "saved", "liked", "好看"), mResults);
        JSONObject saved = firstRow("Moment");
        Set<String> images = new HashSet<>();
        for (int i = 0; i < saved.getJSONArray("images").length(); i++) {
            images.add(saved.getJSONArray("images").getString(i));
        }
        // The saved images are exactly the names of the files the upload stored, not the local
        // paths that were passed in.
        assertEquals(new HashSet<>(Arrays.asList(new File(System.getProperty("bmob.dir"), "files").list())), images);
        assertEquals(alice.getObjectId(), saved.getJSONObject("poster").getString("objectId"));
        assertEquals(bob.getObjectId(), saved.getJSONArray("likes").getJSONObject(0).getString("objectId"));
        assertEquals(alice.getObjectId(), firstRow("Comment").getJSONObject("commenter").getString("objectId"));

        // This manager is built while bob is signed in, so it posts as bob; no listener is passed.
        MomentManager bobs = new MomentManager(mContext);
        bobs.postMoment(moment("bob 的"), null);
        idleFor(50);
        assertEquals(Arrays.asList("bob 的"), moments(bobs));
        // manager, built while alice was signed in, still finds only alice's moment after bob has
        // signed in.
        assertEquals(Arrays.asList("第一条"), moments(manager));
    }

    @Test
    public void withoutAUserOrWithBlankTextNothingIsSaved() throws Exception {
        MomentManager manager = new MomentManager(mContext);
        // With no one signed in, updateMoments adds nothing to the list and shows a toast asking
        // the user to log in first.
        assertEquals(Arrays.asList(), moments(manager));
        assertEquals("无用户数据，请先登陆", ShadowToast.getTextOfLatestToast());
        // This post without a user must save nothing, which the empty mResults at the end
        // confirms.
        manager.postMoment(moment("无人"), mSaved);

        signIn("alice");
        // The manager is rebuilt after signing in, because the one built before has no user.
        manager = new MomentManager(mContext);
        // Text that is only whitespace counts as blank, for a moment and for a comment alike, and
        // is refused with a toast.
        manager.postMoment(moment("  "), mSaved);
        manager.comment(moment("有人"), " ", mSaved);
        idleFor(50);
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());
        // No row was ever written, so neither table's file exists.
        assertFalse(table("Moment").exists() || table("Comment").exists());
        assertEquals(Arrays.asList(), mResults);
    }
}
