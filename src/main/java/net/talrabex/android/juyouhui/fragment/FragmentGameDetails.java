/*
 * Shows the details of one Card: a title bar with back and love buttons, plus a GameGallery filled
 * from the card. The card travels serialized in the arguments and is read in onCreate, before
 * onCreateView hands it to the gallery. Back removes this fragment with slide animations and tells
 * a GamePushActivity host it is no longer in detail view. Love plays a scale pulse once, and two
 * flags block repeats.
 */
package net.talrabex.android.juyouhui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.activity.GamePushActivity;
import net.talrabex.android.juyouhui.model.Card;
import net.talrabex.android.juyouhui.widget.GameGallery;
import net.talrabex.android.juyouhui.widget.TitleBar;

public class FragmentGameDetails extends Fragment {
    private static final String TAG = "FragmentGameDetails";
    private static final boolean DEBUG = false;
    private static final String GET_CARD_KEY = "card";
    /**
     * Becomes true after the first love animation ends and is never reset here, so the animation
     * plays at most once per fragment instance.
     */
    private boolean mLoved;
    /**
     * True while the love animation runs, so taps during it are ignored.
     */
    private boolean mStartLoveAnimation;
    private Card mCard;

    /**
     * A null card is rejected at creation time. The card is stored with putSerializable, so it is
     * restored along with the arguments.
     */
    public static FragmentGameDetails newInstance(Card card) {
        if (card == null) {
            throw new NullPointerException("card can not be null");
        }
        FragmentGameDetails fragment = new FragmentGameDetails();
        Bundle args = new Bundle();
        args.putSerializable(GET_CARD_KEY, card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fragment built without newInstance has no arguments and fails immediately.
        if (args == null) {
            throw new InstantiationException("Please call newInstance() for instantiation", null);
        }
        mCard = (Card) args.getSerializable(GET_CARD_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_game_details, container, false);
        TitleBar titleBar = (TitleBar) v.findViewById(R.id.game_details_title_bar);
        titleBar.setLeftMenuIcon(R.mipmap.btn_back);
        titleBar.setOnLeftMenuClickListener(new TitleBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                // The removal is queued first, and the host flag is updated afterwards.
                backToGameList();
                Activity activity = getActivity();
                // Other host activities get no notification.
                if (activity instanceof GamePushActivity) {
                    ((GamePushActivity) activity).setToDetail(false);
                }
            }
        });
        titleBar.setTitleIcon(R.mipmap.title_logo);
        titleBar.setRightMenuIcon(R.mipmap.btn_love);
        titleBar.setOnRightMenuClickListener(new TitleBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                showLoveAnimation(v);
            }
        });
        GameGallery gallery = (GameGallery) v.findViewById(R.id.game_details_gallery);
        // The gallery receives the fragment manager and activity before setCard hands it the card.
        gallery.setFragmentManager(getFragmentManager());
        gallery.setActivity(getActivity());
        gallery.setCard(mCard);
        return v;
    }

    private void backToGameList() {
        // commit is asynchronous, so the fragment is actually removed later, with the enter and
        // exit animations given here.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out)
                .remove(FragmentGameDetails.this)
                .commit();
    }

    private void showLoveAnimation(View loveBtn) {
        // Once loved or while animating, further taps do nothing.
        if (mLoved || mStartLoveAnimation) {
            return;
        }
        mStartLoveAnimation = true;
        // The selected icon appears immediately, before the pulse starts.
        loveBtn.setBackgroundResource(R.mipmap.btn_love_selected);
        // Each animator runs 1→2→1 in 1000 ms and repeats twice more. That gives three pulses,
        // about 3000 ms in total, with X and Y kept in step by playTogether.
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(loveBtn, "scaleX", 1f, 2f, 1f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(loveBtn, "scaleY", 1f, 2f, 1f);
        animScaleX.setRepeatCount(2);
        animScaleX.setRepeatMode(ValueAnimator.RESTART);
        animScaleX.setDuration(1000);
        animScaleY.setRepeatCount(2);
        animScaleY.setRepeatMode(ValueAnimator.RESTART);
        animScaleY.setDuration(1000);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animScaleX, animScaleY);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mStartLoveAnimation = false;
                mLoved = true;
            }
        });
        animSet.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
