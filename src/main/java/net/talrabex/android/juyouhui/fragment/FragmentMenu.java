/*
 * Shows the settings menu and handles its four buttons through one shared click listener that
 * switches on the view id. Feedback and tips open full-screen fragments added to the activity's
 * full-screen container. The update button starts an update check, and the cache button deletes
 * the download manager's store directory. The two child fragments are created on first click, and
 * the same instances are used on later clicks.
 */
package net.talrabex.android.juyouhui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.activity.GamePushActivity;
import net.talrabex.android.juyouhui.widget.AlphaButton;
import net.talrabex.common.debug.LunaLog;
import net.talrabex.common.download.AppDownloadManager;
import net.talrabex.common.util.FileUtils;
import net.talrabex.common.util.ToastUtils;
import net.talrabex.platform.update.AppUpdate;

public class FragmentMenu extends Fragment {

    private static final String TAG  = FragmentMenu.class.getSimpleName();
    private static final boolean DEBUG     = false;

    /**
     * Created on first click and kept, so later clicks add the same instance again.
     */
    private FragmentFeedback  mFragmentFeedback;
    private FragmentGameTips  mFragmentForeignTips;

    public FragmentMenu() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_menu,container,false);
        // Every button is wired during view creation, so the menu reacts only after onCreateView
        // has run.
        initMenu(view);
        return view;
    }

    private void initMenu(View view) {
        AlphaButton feedback = (AlphaButton) view.findViewById(R.id.menu_feedback);
        feedback.setOnTextClickListener(textClickListener);

        AlphaButton foreignTips = (AlphaButton) view.findViewById(R.id.menu_foreign_tips);
        foreignTips.setOnTextClickListener(textClickListener);

        AlphaButton checkUpdate = (AlphaButton) view.findViewById(R.id.menu_check_update);
        checkUpdate.setOnTextClickListener(textClickListener);

        AlphaButton clearCache = (AlphaButton) view.findViewById(R.id.menu_clear_cache);
        clearCache.setOnTextClickListener(textClickListener);
    }

    /**
     * Adds the feedback page to the full-screen container under the tag "FragmentFeedback",
     * sliding in from the left.
     */
    private void addFeedbackFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_left_in,R.anim.fragment_left_out);
        transaction.add(R.id.game_push_full_screen_container,mFragmentFeedback,"FragmentFeedback").commit();
    }

    /**
     * Adds the tips page to the same full-screen container under the tag that FragmentGameTips
     * defines.
     */
    private void addForeignTipsFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_left_in,R.anim.fragment_left_out);
        transaction.add(R.id.game_push_full_screen_container,mFragmentForeignTips,FragmentGameTips.FRAGMENT_FOREIGNTIPS_TAG).commit();
    }

    /**
     * One listener is shared by all four buttons; the switch on the clicked view's id picks the
     * action, and any other id does nothing.
     */
    AlphaButton.OnTextClickListener textClickListener = new AlphaButton.OnTextClickListener() {
        @Override
        public void onTextClick(View view) {
            switch(view.getId()) {
                case R.id.menu_feedback:
                    if(mFragmentFeedback == null) {
                        mFragmentFeedback = new FragmentFeedback();
                    }
                    addFeedbackFragment();
                    // Only a GamePushActivity host is told that the feedback page is open; other
                    // hosts are left unchanged.
                    FragmentActivity activity = getActivity();
                    if(activity instanceof GamePushActivity) {
                        ((GamePushActivity) activity).setFeedback(true);
                    }
                    break;
                case R.id.menu_foreign_tips:
                    if(mFragmentForeignTips == null) {
                        mFragmentForeignTips = new FragmentGameTips();
                    }
                    addForeignTipsFragment();
                    break;
                case R.id.menu_check_update:
                    // The toast appears before the check starts, and autoUpdate on an AppUpdate
                    // built with the activity and true performs the check.
                    ToastUtils.show(getActivity(),"版本检测中...");
                    AppUpdate appUpdate = new AppUpdate(getActivity(), true);
                    appUpdate.autoUpdate();
                    break;
                case R.id.menu_clear_cache:
                    ToastUtils.show(getActivity(),"已删除安装文件");
                    // Deletes the store directory path reported by the download manager singleton,
                    // then logs that same path.
                    FileUtils.deleteFile(AppDownloadManager.getInstance(getActivity()).getStoreDirPath());
                    LunaLog.e(AppDownloadManager.getInstance(getActivity()).getStoreDirPath());
                    break;
                default:
                    break;
                }
        }
    };
}
