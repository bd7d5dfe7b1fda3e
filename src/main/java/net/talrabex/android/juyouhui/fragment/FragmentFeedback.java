/*
 * Shows a feedback form under a title bar. The title bar's back button removes this fragment and
 * tells a hosting GamePushActivity that the feedback layer is closed. The send button reads the
 * text and rejects a blank one with a toast; otherwise it saves a Feedback row through Bmob and
 * shows a toast with the outcome when the save calls back.
 */
package net.talrabex.android.juyouhui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.bmob.v3.listener.SaveListener;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.activity.GamePushActivity;
import net.talrabex.android.juyouhui.model.Feedback;
import net.talrabex.android.juyouhui.widget.AlphaButton;
import net.talrabex.android.juyouhui.widget.TitleBar;
import net.talrabex.common.util.StringUtils;
import net.talrabex.common.util.ToastUtils;

/**
 * Lets the user send a text, saved as a Feedback row.
 */
public class FragmentFeedback extends Fragment {

    private EditText mContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the container's context, not the inflater passed in; container must be
        // non-null, so this fragment has to be added into a view container.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_feedback, container, false);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.feedback_title_bar);
        titleBar.setTitleTextColor(Color.WHITE);
        titleBar.setTitle(getString(R.string.menu_feedback));
        titleBar.setLeftMenuIcon(R.mipmap.btn_back);
        titleBar.setOnLeftMenuClickListener(new TitleBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(View view) {
                // The removal slides out with the left-out animation. commit only schedules the
                // transaction, so setFeedback(false) below runs before the fragment is actually
                // gone.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out)
                        .remove(FragmentFeedback.this)
                        .commit();
                // Only a GamePushActivity host is told; any other host just loses the fragment.
                FragmentActivity activity = getActivity();
                if (activity instanceof GamePushActivity) {
                    ((GamePushActivity) activity).setFeedback(false);
                }
            }
        });
        mContent = (EditText) view.findViewById(R.id.feedback_content);
        AlphaButton send = (AlphaButton) view.findViewById(R.id.feedback_send);
        send.setOnTextClickListener(new AlphaButton.OnTextClickListener() {
            @Override
            public void onTextClick(View textView) {
                sendFeedback();
            }
        });
        return view;
    }

    private void sendFeedback() {
        // The application context is taken once and captured by the save callback, so its toasts
        // can still show after this fragment is removed. getActivity() must be non-null when send
        // is tapped.
        final Context context = getActivity().getApplicationContext();
        String text = mContent.getText().toString();
        // Whitespace-only text counts as empty: "   " is rejected and nothing is saved.
        if (StringUtils.isBlank(text)) {
            ToastUtils.show(context, "反馈内容不能为空");
            return;
        }
        // The text is saved exactly as typed, untrimmed.
        Feedback feedback = new Feedback();
        feedback.setContent(text);
        feedback.save(context, new SaveListener() {
            @Override
            public void onSuccess() {
                ToastUtils.show(context, "反馈成功，谢谢你的意见");
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.show(context, "反馈失败：" + msg);
            }
        });
    }
}
