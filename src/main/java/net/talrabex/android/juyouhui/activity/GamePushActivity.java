package net.talrabex.android.juyouhui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.lbpt.ksvnzkma.lztj.a.a;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;

import cn.bmob.v3.update.BmobUpdateAgent;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.fragment.FragmentFeedback;
import net.talrabex.android.juyouhui.fragment.FragmentFullGallery;
import net.talrabex.android.juyouhui.fragment.FragmentGameDetails;
import net.talrabex.android.juyouhui.fragment.FragmentGameList;
import net.talrabex.android.juyouhui.fragment.FragmentMenu;
import net.talrabex.android.juyouhui.model.Card;
import net.talrabex.android.juyouhui.widget.BottomBar;
import net.talrabex.android.juyouhui.widget.TitleBar;
import net.talrabex.platform.ui.SplashPlayer;

/**
 * Main screen with domestic and foreign game lists under one container. Side menu, details,
 * feedback and gallery layers are stacked on top and unwound by back presses.
 */
public class GamePushActivity extends BaseActivity {

    boolean isRooter = false;

    private static final boolean DEBUG = false;
    private static final String TAG = "GamePushActivity";

    private TitleBar mTitleBar;
    private BottomBar mBottomBar;

    private View mLeftMenu;

    private FragmentGameList mFragmentDomesticGameList;
    private FragmentGameList mFragmentForeignGameList;
    private FragmentMenu mFragmentMenu;
    private FragmentGameDetails mFragmentGameDetails;

    private Card mCard;

    private boolean mLeftMenuOpened;

    private boolean mFeedback; // 反馈
    private boolean mToDetail; // 点击列表进入详情
    private boolean mFullGallery; // 全屏图集

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_push);

        // isRooter is reset to false before anything reads it, so as written every isRooter branch
        // below takes the else path.
        isRooter =false;

        mBottomBar = (BottomBar) findViewById(R.id.game_push_bottom_bar);
        if (isRooter) {
            mBottomBar.setLeftMenuTitle(R.string.muzhiwan);
            mBottomBar.setRightMenuTitle(R.string.itmo);
        } else {
            mBottomBar.setLeftMenuTitle(R.string.game_list_bottom_bar_domestic);
            mBottomBar.setRightMenuTitle(R.string.game_list_bottom_bar_foreign);
        }
        // The bottom-bar tabs hide one list before showing the other, so only one list is visible
        // at a time.
        mBottomBar.setOnLeftMenuClickListener(new BottomBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                hideForeignGameList();
                showDomesticGameList();
            }
        });
        mBottomBar.setOnRightMenuClickListener(new BottomBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                hideDomesticGameList();
                showForeignGameList();
            }
        });

        mTitleBar = (TitleBar) findViewById(R.id.game_push_title_bar);

        mTitleBar.setLeftMenuIcon(R.mipmap.btn_sidebar);
        mTitleBar.setOnLeftMenuClickListener(new TitleBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                // The flag must flip with every add/remove. Otherwise the next tap would add the
                // same menu fragment twice or remove one that is absent.
                if (mLeftMenuOpened) {
                    registerCloseMenuAnimation(v);
                    removeMenuFragment();
                    mLeftMenuOpened = false;
                } else {
                    // The first tapped icon view is remembered so onBackPressed can rotate it back
                    // when it closes the menu.
                    if (mLeftMenu == null) {
                        mLeftMenu = v;
                    }
                    registerOpenMenuAnimation(v);
                    addMenuFragment();
                    mLeftMenuOpened = true;
                }
            }
        });

        mTitleBar.setTitleIcon(R.mipmap.title_logo);
        mTitleBar.setOnTitleDoubleClickListener(new TitleBar.OnTitleDoubleClickListener() {
            @Override
            public void onTitleDoubleClicked(View v) {
                // Double-tapping the title scrolls whichever list the bottom bar marks as
                // selected. An unbuilt list is skipped.
                if (mBottomBar != null) {
                    if (mBottomBar.isLeftMenuSelected()) {
                        if (mFragmentDomesticGameList != null) {
                            mFragmentDomesticGameList.scrollToTop();
                        }
                    } else {
                        if (mFragmentForeignGameList != null) {
                            mFragmentForeignGameList.scrollToTop();
                        }
                    }
                }
            }
        });

        showGameList();

        showSplash();

        // 检查应用更新
        BmobUpdateAgent.update(this);

        a.b(this);
    }

    private void showGameList() {
        if (mFragmentDomesticGameList == null) {
            if (isRooter)
                mFragmentDomesticGameList = FragmentGameList.newInstance(102);
            else
                mFragmentDomesticGameList = FragmentGameList.newInstance(0);
            mFragmentDomesticGameList.setBottomBar(mBottomBar);
        }
        if (mFragmentForeignGameList == null) {
            if (isRooter)
                mFragmentForeignGameList = FragmentGameList.newInstance(101);
            else
                mFragmentForeignGameList = FragmentGameList.newInstance(1);
            mFragmentForeignGameList.setBottomBar(mBottomBar);
        }

        mFragmentDomesticGameList.setOnItemClickedListener(new FragmentGameList.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position, Card card) {
                // mCard and mToDetail are set on every click so back knows a details layer is
                // open.
                mCard = card;
                addGameDetailsFragment(mFragmentDomesticGameList, position, card);
                mToDetail = true;
            }

            @Override
            public void onItemLongClicked(View v, int position, Card card) {
                showScaleAnimation(v);
            }
        });

        mFragmentForeignGameList.setOnItemClickedListener(new FragmentGameList.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position, Card card) {
                mCard = card;
                addGameDetailsFragment(mFragmentForeignGameList, position, card);
                mToDetail = true;
            }

            @Override
            public void onItemLongClicked(View v, int position, Card card) {
                showScaleAnimation(v);
            }
        });

        // replace() clears the container and adds the domestic list. The foreign list is then
        // added on top and hidden at once, so domestic is visible first. Both stay attached, so
        // tab switches use show/hide and each list keeps its scroll state.
        getSupportFragmentManager().beginTransaction().replace(R.id.game_push_list_container, mFragmentDomesticGameList).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.game_push_list_container, mFragmentForeignGameList).commit();
        hideForeignGameList();
    }

    private void showScaleAnimation(final View v) {
        // Scale goes 1.0 to 1.1 and back over 1000 ms linearly, peaking 10% larger at about 500
        // ms.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.1f, 1.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setScaleX((float) animation.getAnimatedValue());
                v.setScaleY((float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    private void showDomesticGameList() {
        if (mFragmentDomesticGameList != null) {
            getSupportFragmentManager().beginTransaction().show(mFragmentDomesticGameList).commit();
        }
    }

    private void hideDomesticGameList() {
        if (mFragmentDomesticGameList != null) {
            getSupportFragmentManager().beginTransaction().hide(mFragmentDomesticGameList).commit();
        }
    }

    private void showForeignGameList() {
        if (mFragmentForeignGameList != null) {
            getSupportFragmentManager().beginTransaction().show(mFragmentForeignGameList).commit();
        }
    }

    private void hideForeignGameList() {
        if (mFragmentForeignGameList != null) {
            getSupportFragmentManager().beginTransaction().hide(mFragmentForeignGameList).commit();
        }
    }

    private void registerOpenMenuAnimation(View view) {
        // The icon turns 0 to 90 degrees in 150 ms. The close animation must mirror these values
        // so the icon ends upright.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 90f);
        animator.setDuration(150);
        animator.start();
    }

    private void registerCloseMenuAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 90f, 0f);
        animator.setDuration(150);
        animator.start();
    }

    private void showSplash() {
        ViewStub stub = (ViewStub) findViewById(R.id.splash_stub);
        SplashPlayer splashPlayer = new SplashPlayer();
        // The splash is shown for 3000 ms (3 s) over the layout, using the splash_stub ViewStub.
        splashPlayer.setPlayTime(3000L);
        splashPlayer.attach(this, stub, R.id.splash_img);
    }

    /**
     * These flags are read by onBackPressed to choose which layer a back press closes.
     */
    public void setFeedback(boolean feedback) {
        mFeedback = feedback;
    }

    public void setToDetail(boolean toDetail) {
        mToDetail = toDetail;
    }

    public void setFullGallery(boolean fullGallery) {
        mFullGallery = fullGallery;
    }

    @Override
    public void onBackPressed() {
        if (mFullGallery) {
            Fragment fragmentFullGallery = getSupportFragmentManager().findFragmentByTag("FragmentFullGallery");
            if (fragmentFullGallery != null && fragmentFullGallery instanceof FragmentFullGallery) {
                removeFullGalleryFragment((FragmentFullGallery) fragmentFullGallery);
                mFullGallery = false;
            }
        } else if (mToDetail) {
            removeGameDetailsFragment();
            mToDetail = false;
        } else if (mFeedback) {
            Fragment fragmentFeedback = getSupportFragmentManager().findFragmentByTag("FragmentFeedback");
            if (fragmentFeedback != null && fragmentFeedback instanceof FragmentFeedback) {
                removeFeedbackFragment((FragmentFeedback) fragmentFeedback);
                mFeedback = false;
            }
        } else if (mLeftMenuOpened) {
            if (mLeftMenu != null) {
                registerCloseMenuAnimation(mLeftMenu);
            }
            removeMenuFragment();
            mLeftMenuOpened = false;
        } else {
            super.onBackPressed();
        }
    }

    private void addMenuFragment() {
        if (mFragmentMenu == null) {
            mFragmentMenu = new FragmentMenu();
        }
        // Add and remove use the same top-in/top-out pair, so opening and closing animate
        // consistently.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_top_in, R.anim.fragment_top_out)
                .add(R.id.game_push_menu_container, mFragmentMenu)
                .commit();
    }

    private void removeMenuFragment() {
        // This keeps remove() from receiving null even if the menu was never opened.
        if (mFragmentMenu == null) {
            mFragmentMenu = new FragmentMenu();
        }
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_top_in, R.anim.fragment_top_out)
                .remove(mFragmentMenu)
                .commit();
    }

    private void addGameDetailsFragment(final FragmentGameList fragmentGameList, final int position, Card data) {
        // A new details fragment is created per click, unless one is already open (a second quick
        // tap before it covers the list). That one is removed on back.
        if (mToDetail) {
            return;
        }
        mFragmentGameDetails = FragmentGameDetails.newInstance(data);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out)
                .add(R.id.game_push_full_screen_container, mFragmentGameDetails)
                .commit();

        // Posted 500 ms later on the title bar's handler, so the scroll runs after the details
        // transaction has been committed.
        mTitleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentGameList.smoothScrollOneItem(position);
            }
        }, 500);
    }

    private void removeGameDetailsFragment() {
        // This keeps remove() from receiving null when no details fragment was ever created. mCard
        // is the last clicked card.
        if (mFragmentGameDetails == null) {
            mFragmentGameDetails = FragmentGameDetails.newInstance(mCard);
        }
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out)
                .remove(mFragmentGameDetails)
                .commit();
    }

    private void removeFullGalleryFragment(FragmentFullGallery fragmentFullGallery) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_top_in, R.anim.fragment_bottom_out)
                .remove(fragmentFullGallery)
                .commit();
    }

    private void removeFeedbackFragment(FragmentFeedback fragmentFeedback) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out)
                .remove(fragmentFeedback)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
