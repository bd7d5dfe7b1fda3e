/*
 * Shows a full-screen help page: a title bar, a fixed block of play instructions, and a row of
 * underlined links that each start a download through the application's shared AppDownloadManager.
 * onCreateView fetches the download manager before initTipText builds the links, and the click
 * handlers use it later. The back menu removes this fragment with a slide animation and, when the
 * host is GamePushActivity, calls its setFeedback with false.
 */
package net.talrabex.android.juyouhui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talrabex.android.juyouhui.R;
import net.talrabex.android.juyouhui.activity.GamePushActivity;
import net.talrabex.android.juyouhui.application.GamePushApplication;
import net.talrabex.android.juyouhui.widget.TitleBar;
import net.talrabex.common.download.AppDownloadManager;
import net.talrabex.common.download.model.AppModel;

public class FragmentGameTips extends Fragment {
    /**
     * FragmentMenu adds this fragment under this tag, so other code can find it by tag.
     */
    public static final String FRAGMENT_FOREIGNTIPS_TAG = "ForeignTips";
    private AppDownloadManager appDownloadManager;

    private TitleBar mTitleBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_menu_foreign_tip,container,false);
        mTitleBar = (TitleBar) view.findViewById(R.id.menu_tips_title_bar);
        mTitleBar.setTitleTextColor(Color.WHITE);
        mTitleBar.setTitle("游戏下载游玩说明");
        mTitleBar.setLeftMenuIcon(R.mipmap.btn_back);
        mTitleBar.setOnLeftMenuClickListener(new TitleBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(View view) {
                removeTipsFragment();
                FragmentActivity activity = getActivity();
                if(activity instanceof GamePushActivity) {
                    ((GamePushActivity) activity).setFeedback(false);
                }
            }
        });

        // The host application is cast to GamePushApplication to get the shared download manager.
        GamePushApplication application= (GamePushApplication) getActivity().getApplication();
        appDownloadManager = application.getAppDownloadManager();
        initTipText(view);
        return view;
    }

    private void initTipText(View view) {
        TextView gameTips = (TextView) view.findViewById(R.id.foreign_tips);
        // The instructions are set as one concatenated string with blank lines between sections;
        // the download links are added as separate views below it.
        gameTips.setText("国内游戏提示：\n\n国内游戏只不需要GooglePlay和VPN便能游玩的游戏。 \n\n" +
                "注意：带数据包的游戏下载后为zip包，里面包含apk包和数据包。程序会自动安装数据包，如果没有成功录入数据包，请手动到/JuYouHui/downloads拷贝数据包内容到Android/data/包名 或者Android/obb/包名中即可."+
                "\n\n"+
                "国外游戏提示：\n\n"+
                "海外游戏指运行可能需要用到Google play。请点击下方链接进行下载安装。某些游戏需要使用VPN游玩或者需要使用VPN登录Google Play。\n\n\n"+
                "google框架和一些可用的VPN下载地址："
        );
        LinearLayout tipslayout = (LinearLayout) view.findViewById(R.id.download_layout);
        // Each entry pairs a display name with its download URL; productDownloadText turns the
        // pair into a clickable link.
        tipslayout.addView(productDownloadText("Google框架下载器",
                "http://file.bmob.cn/M02/56/DF/oYYBAFXmaayAOmBEADXaB3_I-tE809.apk"));
        tipslayout.addView(productDownloadText("Atrill Vpn",
                "http://file.bmob.cn/M02/56/E8/oYYBAFXmcoWAJ9_IAK72POLMuoo634.apk"));
        tipslayout.addView(productDownloadText("ArK Vpn",
                "http://file.bmob.cn/M02/57/88/oYYBAFXmqU6ADpiDAHnFfvxamaM562.apk"));
    }

    /**
     * Builds one red, underlined 16sp text view with 24 pixels of top padding. A click wraps the
     * name and URL in a new AppModel and hands it to the download manager.
     */
    private TextView productDownloadText(final String appName, final String downloadUrl) {
        TextView downloader = new TextView(getActivity());
        downloader.setText(Html.fromHtml("<u>"+appName+"</u>"));
        downloader.setTextColor(Color.RED);
        downloader.setTextSize(16);
        downloader.setPadding(0,24,0,0);
        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppModel appModel = new AppModel();
                appModel.setAppName(appName);
                appModel.setDownloadUrl(downloadUrl);
                appDownloadManager.downloadApp(appModel);
            }
        });
        return downloader;
    }

    /**
     * The fragment removes itself through the manager that added it, using the same
     * left-in/left-out animations FragmentMenu uses when adding it.
     */
    private void removeTipsFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_left_in,R.anim.fragment_left_out);
        transaction.remove(this).commit();
    }
}
