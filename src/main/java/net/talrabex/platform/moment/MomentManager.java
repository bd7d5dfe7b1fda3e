/*
 * Builds and sends the current user's moments, comments and likes to the Bmob backend, and queries
 * them back. The user is looked up once in the constructor and stored; postMoment and comment
 * return without calling their listener when it is missing, and updateMoments shows a toast
 * instead. A moment with images takes two steps: FileServer uploads the images, and the moment is
 * saved only when that batch ends. Results reach the caller through the listener it passes in.
 */
package net.talrabex.platform.moment;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bmob.btp.callback.UploadBatchListener;

import java.util.ArrayList;
import java.util.List;

import net.talrabex.common.util.StringUtils;
import net.talrabex.common.util.ToastUtils;
import net.talrabex.platform.file.FileServer;
import net.talrabex.platform.user.User;
import net.talrabex.platform.user.UserOperation;

public class MomentManager {
    private Context mContext;
    private User mUser;
    private List<Moment> mMoments;

    public MomentManager(Context context){
        mContext = context;
        mUser = UserOperation.getCurrentUser(mContext);
    }

    /**
     * Retries the lookup when the constructor found no user; the other methods read the field
     * directly, so they only see a user stored here or in the constructor.
     */
    public User getCurrentUser(){
        if(mUser == null)
            mUser = UserOperation.getCurrentUser(mContext);

        return mUser;
    }

    public void postMoment(final Moment moment, final SaveListener listener){
        // A null user or moment ends the call, and the listener is never invoked.
        if(mUser == null || moment == null)
            return;

        // Blank content shows a toast, and again the listener is not called.
        if(StringUtils.isBlank(moment.getContent())){
            ToastUtils.show(mContext, "发布内容不能为空");
            return;
        }else {
            if(moment.getImages() != null && moment.getImages().size() > 0){
                // Upload the images first, then save the moment with the uploaded file names
                FileServer.pushFiles(mContext, moment.getImages(), new UploadBatchListener() {
                    @Override
                    public void onSuccess(boolean isFinish, String[] fileNames, String[] urls, BmobFile[] bmobFiles) {
                        // Only the call that ends the batch holds every file name.
                        if (!isFinish) {
                            return;
                        }
                        moment.setPoster(mUser);
                        ArrayList<String> imagesName = new ArrayList<String>();
                        for (String name : fileNames) {
                            imagesName.add(name);
                        }
                        moment.setImages(imagesName);

                        moment.save(mContext, listener);
                    }

                    @Override
                    public void onProgress(int curIndex, int curPercent, int total, int totalPercent) {

                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                        // An upload failure reaches the caller with the server's status code and
                        // message, and the moment is not saved.
                        if(listener != null)
                            listener.onFailure(statusCode, msg);
                    }
                });
            }else {
                moment.setPoster(mUser);
                moment.save(mContext, listener);
            }
        }
    }

    /**
     * Returns silently for a missing user or blank text; the moment is not checked and becomes the
     * comment's link to its moment.
     */
    public void comment(Moment moment, String comment, SaveListener listener){
        if(mUser == null || StringUtils.isBlank(comment))
            return;

        Comment newComment = new Comment();
        newComment.setContent(comment);
        newComment.setCommenter(mUser);
        newComment.setMoment(moment);
        newComment.save(mContext, listener);
    }

    public void updateMoments(int limits, FindListener<Moment> listener){
        if(mUser == null) {
            ToastUtils.show(mContext, "无用户数据，请先登陆");
            return;
        }

        BmobQuery<Moment> query = new BmobQuery<Moment>();
        // Only moments posted by the stored user are matched, newest update first, with poster and
        // comment expanded rather than left as pointers.
        query.addWhereEqualTo("poster", mUser);
        query.setLimit(limits);
        query.order("-updatedAt");
        query.include("poster,comment");

        // When a cached result exists it is served first, with the network only as fallback;
        // otherwise the network comes first and the cache is the fallback.
        boolean isCache = query.hasCachedResult(mContext, Moment.class);
        if(isCache)
            query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
        else
            query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findObjects(mContext, listener);
    }

    public void like(Moment moment, User likeUser, UpdateListener listener){
        // The like is added to the moment's in-memory list before the update, so the local object
        // keeps it even if the update fails.
        moment.getLikes().add(likeUser);
        moment.update(mContext, listener);
    }

    public void findComments(Moment moment, FindListener<Comment> listener){
        // Fetches the comments linked to the moment, with no limit and no user check, expanding
        // each commenter.
        BmobQuery<Comment> query = new BmobQuery<Comment>();
        query.addWhereEqualTo("moment", moment);
        query.include("commenter");
        query.findObjects(mContext, listener);
    }
}
