package net.talrabex.android.juyouhui.engine;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import net.talrabex.android.juyouhui.model.Card;

/**
 * Fetches pages of Card rows of one type, newest first.
 */
public class GameListGenerator {

    private Context mContext;

    public GameListGenerator(Context context) {
        mContext = context;
    }

    /**
     * Asks for limit rows of the given type after the first skip ones. The listener is called on
     * the main thread.
     */
    public void queryList(int limit, int skip, int type, BmobQuery.CachePolicy cachePolicy,
                          final DataRequestListener listener) {
        BmobQuery<Card> query = new BmobQuery<Card>();
        query.addWhereEqualTo("type", type);
        query.order("-createdAt");
        query.setLimit(limit);
        query.setSkip(skip);
        query.setCachePolicy(cachePolicy);
        query.findObjects(mContext, new FindListener<Card>() {
            @Override
            public void onSuccess(List<Card> list) {
                listener.onFetchSuccess(new ArrayList<Card>(list));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFetchFail(code, msg);
            }
        });
    }

    public interface DataRequestListener {
        void onFetchSuccess(ArrayList<Card> cards);

        void onFetchFail(int status, String reason);
    }
}
