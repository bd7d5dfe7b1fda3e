/*
 * Shows a paged, pull-to-refresh list of game cards of one type in a RecyclerView, and hides or
 * shows a bottom bar as the user scrolls. The type is written into the arguments bundle by
 * newInstance and read back in onAttach. onViewCreated then loads the first ten cards, scrolling
 * to the last visible item appends the next page using the current list size as offset, and a
 * swipe refresh reloads from offset zero. mCards is the one list shared by the fragment and its
 * adapter, so every fetch mutates it in place and then calls notifyDataSetChanged.
 * mRequestingGameList stops the scroll listener from starting another page request while one is
 * pending.
 */
package net.talrabex.android.juyouhui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.engine.GameListGenerator;
import net.talrabex.android.juyouhui.model.Card;
import net.talrabex.android.juyouhui.widget.BottomBar;
import net.talrabex.common.debug.LunaLog;

public class FragmentGameList extends Fragment {

    private static final String TAG  = FragmentGameList.class.getSimpleName();
    private static final boolean DEBUG        = false;
    /**
     * Bundle key under which newInstance stores the list type and onAttach reads it back.
     */
    private static final String  GET_TYPE_KEY = "type";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView       mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter       mAdapter;
    private List<Card>                 mCards;
    /**
     * Stays -1 until onAttach reads the argument; every query and refresh passes it as the type
     * filter.
     */
    private int mGameListType = -1;

    /* Generator */
    private GameListGenerator mGameListGenerator;

    /* Event */
    private OnItemClickListener mOnItemClickedListener;

    /* Animation */
    private BottomBar	 mBottomBar;
    /**
     * Both animation flags are set when a hide or show animation starts and cleared in its end
     * listener, so the many scroll events of one gesture start only one animation each.
     */
    private boolean     	 mStartHideAnimation;
    private boolean     	 mStartShowAnimation;
    /**
     * True from the start of a load or page request until its callback runs;
     * registerOnRequestGameList checks it before asking for more.
     */
    private boolean            mRequestingGameList;

    public interface OnItemClickListener {
        void onItemClicked(View view,int position, Card card);
        void onItemLongClicked(View view, int position, Card card);
    }

    public void setOnItemClickedListener(OnItemClickListener listener) {
        // The listener may stay null; both click handlers check it before calling.
        mOnItemClickedListener = listener;
    }

    public void scrollToTop() {
        // Does nothing before onCreateView has created the list.
        if(mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    public void setBottomBar(BottomBar bottomBar) {
        mBottomBar = bottomBar;
    }

    public FragmentGameList() {
        // The card list is created with the fragment rather than with its view, so each adapter
        // built in onCreateView wraps the same list instance the fetch callbacks fill.
        this.mCards = new ArrayList<>();
    }

    /**
     * Use this factory rather than the bare constructor: onAttach throws when the arguments bundle
     * is missing.
     */
    public static FragmentGameList newInstance(int type) {
        FragmentGameList fragment = new FragmentGameList();
        Bundle args = new Bundle();
        args.putInt(GET_TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The generator is built with the host activity and is needed before onViewCreated sends
        // the first query.
        mGameListGenerator = new GameListGenerator(getActivity());

        Bundle args = getArguments();
        // A fragment created without newInstance fails here at attach instead of querying with
        // type -1.
        if(args == null){
            throw new InstantiationException("Please call newInstance() for instantiation",null);
        }

        mGameListType = args.getInt(GET_TYPE_KEY);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_game_list,container,false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.game_list_refresh);
        // Pull to refresh reloads the current type; the spinner is stopped in refreshGameList's
        // success and failure callbacks.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGameList(mGameListType);
            }
        });
        mRecyclerView =  (RecyclerView) view.findViewById(R.id.game_list_recycler_view);
        // The adapter wraps the shared mCards list, so changes made by the fetch callbacks show up
        // after notifyDataSetChanged.
        mAdapter =  new CardItemAdapter(mCards);
        mRecyclerView.setAdapter(mAdapter);

        // registerOnRequestGameList only detects the bottom of the list for a LinearLayoutManager,
        // so this choice is what enables paging.
        mLayoutManager = new LinearLayoutManager(container.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        /* RecyclerView scroll listener */
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step drives both the bottom bar animation and the check for loading
                // the next page.
                registerOnBottomBarAnimation(dx,dy);
                registerOnRequestGameList(recyclerView);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load starts only once the view and adapter exist, because its callback calls
        // notifyDataSetChanged on mAdapter.
        requestGameList();
    }

    /* Event */
    public void smoothScrollOneItem(int newPosition) {
        // Needs onCreateView to have run, since mAdapter is read without a null check.
        int itemCount = mAdapter.getItemCount();
        // Scrolls so the item after newPosition comes into view; for the last item there is
        // nothing further. With 10 items, newPosition 9 returns and newPosition 3 scrolls to 4.
        if(newPosition == itemCount - 1) {
            return;
        }

        mRecyclerView.smoothScrollToPosition(newPosition + 1);
    }

    /**
     * Binds each Card to a row; every row is inflated as a game item with a cover image and a
     * name.
     */
    private class CardItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Card> mCards;

        public CardItemAdapter(List<Card> cards) {
            mCards = cards;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

                return new GameItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_fragment_game_list_game, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof GameItemViewHolder) {
                ((GameItemViewHolder) holder).bindData(mCards.get(position));
                ((GameItemViewHolder) holder).bindEvent(position,mCards.get(position));
        } else if(holder instanceof DateItemViewHolder) {
                ((DateItemViewHolder) holder).bindData(mCards.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from each card's own type field.
            return mCards == null ? 0 : mCards.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return mCards == null ? 0 : mCards.size();
        }

        private class GameItemViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView mCover;
            private TextView         mName;


            public GameItemViewHolder(View itemView) {
                super(itemView);

                mCover =(SimpleDraweeView) itemView.findViewById(R.id.item_game_cover);
                mName =(TextView) itemView.findViewById(R.id.item_game_name);
            }

            public void bindData(Card card) {
                // The cover is loaded by the drawee view from the card's title image string parsed
                // as a URI.
                mCover.setImageURI(Uri.parse(card.getTitleImage()));
                mName.setText(card.getTitle());
            }

            /**
             * Listeners are replaced on every bind, so a recycled row reports the position and
             * card it was last bound to.
             */
            public void bindEvent(final int position,final Card card) {
                mCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnItemClickedListener != null) {
                            mOnItemClickedListener.onItemClicked(v,position,card);
                        }
                    }
                });

                mCover.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(mOnItemClickedListener != null) {
                            mOnItemClickedListener.onItemLongClicked(v,position,card);
                        }
                        // Returning true consumes the long press so no ordinary click follows it.
                        return true;
                    }
                });
            }
        }

        /**
         * Holds a single text view filled from the card's date.
         */
        private class DateItemViewHolder extends RecyclerView.ViewHolder {
            private TextView mDate;

            public DateItemViewHolder(View itemView) {
                super(itemView);

                mDate = (TextView) itemView.findViewById(R.id.item_date_text);
            }

            public void bindData(Card card) {
                mDate.setText(card.getDate());
            }
        }
    }

    /**
     *  请求游戏列表
     */
    private void requestGameList() {
        LunaLog.d("请求列表");
        // The flag is cleared in both callbacks.
        mRequestingGameList = true;
        /* 首次加载10个卡片 */
        mGameListGenerator.queryList(10, 0, mGameListType, BmobQuery.CachePolicy.CACHE_THEN_NETWORK, new GameListGenerator.DataRequestListener() {
            @Override
            public void onFetchSuccess(ArrayList<Card> cards) {
                // The list is replaced only when it lacks some fetched card. Shown [A,B] and
                // fetched [A,B] leaves it as is; fetched [A,C] clears it and shows [A,C].
                if(mCards != null && !mCards.containsAll(cards)) {
                    mCards.clear();
                    mCards.addAll(cards);
                    mAdapter.notifyDataSetChanged();
                }
                mRequestingGameList = false;
            }

            @Override
            public void onFetchFail(int status,String reason) {
                mRequestingGameList = false;
            }
        });
    }

    /**
     * 上滑获取游戏列表
     */
    private void addGameList() {
        LunaLog.d("增加列表");
        mRequestingGameList = true;
        // The offset is the number of cards already held; with 20 cards the next request asks for
        // 10 starting at 20.
        int size = 0;
        if(mCards != null) {
            size = size + mCards.size();
        }
        LunaLog.e("offset: " + size);
        mGameListGenerator.queryList(10, size, mGameListType, BmobQuery.CachePolicy.NETWORK_ELSE_CACHE, new GameListGenerator.DataRequestListener() {
            @Override
            public void onFetchSuccess(ArrayList<Card> cards) {
                if(mCards != null) {
                    // New cards are appended to the end, not merged or deduplicated.
                    mCards.addAll(cards);
                    mAdapter.notifyDataSetChanged();
                    mRequestingGameList = false;
                }
            }

            @Override
            public void onFetchFail(int status,String reason) {
                LunaLog.e("获取数据失败" + reason);
                mRequestingGameList = false;
            }
        });
    }

    private void refreshGameList(final int filterType) {
        LunaLog.d("刷新列表");
        /* 重置为最新的卡片，数量与当前列表相同（至少10个） */
        final int limit = mCards != null && mCards.size() > 10 ? mCards.size() : 10;
        // The query is started from a new thread; its callbacks replace the list, notify the
        // adapter and stop the spinner.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mGameListGenerator.queryList(limit, 0, filterType, BmobQuery.CachePolicy.NETWORK_ELSE_CACHE, new GameListGenerator.DataRequestListener() {
                    @Override
                    public void onFetchSuccess(ArrayList<Card> cards) {
                        if(mCards != null) {
                            // The list is cleared and refilled rather than replaced, because the
                            // adapter holds this same list object.
                            mCards.clear();
                            mCards.addAll(cards);
                            mAdapter.notifyDataSetChanged();
                            mSwipeRefreshLayout.setRefreshing(false);
                            mRequestingGameList = false;
                        }
                    }

                    @Override
                    public void onFetchFail(int status,String reason) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mRequestingGameList = false;
                    }
                });
            }
        }).start();
    }

    /**
     * 滑动列表时隐藏或显示底部标签
     */
    private void registerOnBottomBarAnimation(int dx, int dy) {
        if(mBottomBar != null) {
            // Hides the bar when one scroll step moves down more than 60 pixels while the bar is
            // visible and no hide is running. The bar slides down by its own height and fades out
            // together over 800 ms.
            if(dy > 60 && mBottomBar.getVisibility() == View.VISIBLE && !mStartHideAnimation) {
                mStartHideAnimation = true;
                ObjectAnimator translationY = ObjectAnimator.ofFloat(mBottomBar, "translationY", 0, mBottomBar.getHeight());
                ObjectAnimator alpha        = ObjectAnimator.ofFloat(mBottomBar, "alpha", 1f, 0f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(800);
                animatorSet.playTogether(translationY,alpha);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mStartHideAnimation = false;
                        // Setting GONE at the end is what the show branch tests for, so a bar is
                        // only shown again after a full hide.
                        mBottomBar.setVisibility(View.GONE);
                    }
                });

                animatorSet.start();
            } else if(dy < -60 && mBottomBar.getVisibility() == View.GONE && !mStartShowAnimation){
                mStartShowAnimation = true;
                // It is made VISIBLE first so the slide up from its height and the fade in are
                // drawn.
                mBottomBar.setVisibility(View.VISIBLE);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(mBottomBar,"translationY",mBottomBar.getHeight(),0);
                ObjectAnimator alpha        = ObjectAnimator.ofFloat(mBottomBar,"alpha", 0f,1f);

                AnimatorSet animatorSet     = new AnimatorSet();
                animatorSet.setDuration(800);
                animatorSet.playTogether(translationY,alpha);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mStartShowAnimation = false;
                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * 滑动到底时请求更多数据
     */
    private void registerOnRequestGameList(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // A page is requested when the last item is visible and no request is pending. With 10
            // items, last visible position 9 triggers it, and repeated onScrolled calls at the
            // bottom are ignored while the flag is set.
            if(lastVisibleItemPosition == (layoutManager.getItemCount() -1) && ! mRequestingGameList) {
                addGameList();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
