/*
 * Hosts a web page in a floating panel for sharing a video to a game circle. The constructor fills
 * the shared GameInfoBridge with the app name, video id, path and thumbnail. onCreated exposes
 * that bridge to page script as "gameInfoJson" before loading the URL from ShareConfig, then wires
 * a close button that asks SrpUIManager to dismiss the panel. onRelease frees the web view.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.invite.GameInfoBridge;
import com.tencent.qqgamemi.srp.invite.ShareConfig;
import com.tencent.qqgamemi.srp.ui.SrpUIManager;
import com.tencent.qqgamemi.srp.ui.component.WebViewEx;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPFloatPanel;

public class WxGameCircleDialog extends SRPFloatPanel {

    private String logTag = "WXGameCircleDialog";

    private ImageView closeButton;
    private WebViewEx webView;

    public WxGameCircleDialog(Context context, String appName, String videoId, String videoPath, String thumb_imgUrl) {
        super(context);
        releaseWebView();
        // The first argument is passed as an empty string; the other four come straight from the
        // constructor.
        GameInfoBridge.getInstance().buildGameInfo("", appName, videoId, videoPath, thumb_imgUrl);
    }

    @Override
    protected void onCreated() {
        super.onCreated();
        webView = (WebViewEx) findViewInPanel(R.id.webview);
        // Script and DOM storage are enabled so the page can call the bridge; the app cache is off
        // and loads prefer cached copies.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Registered before loadUrl so the interface already exists when the page's scripts run.
        webView.addJsInterface(GameInfoBridge.getInstance(), "gameInfoJson");

        String wxgUrl = ShareConfig.getWxgUrl();
        Logger.i(logTag, "wxgUrl:" + wxgUrl);
        webView.loadUrl(wxgUrl);

        closeButton = (ImageView) findViewInPanel(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SrpUIManager.getInstance().dismissInfoDialog();
            }
        });

        // On API 19 and above, the panel's layout params are changed in place to make the status
        // bar translucent.
        WindowManager.LayoutParams params = getPanelLayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    @Override
    protected int getPanelLayoutId() {
        return R.layout.wx_game_circle_layout;
    }

    /**
     * Releases the web view before the base release tears the panel down.
     */
    @Override
    protected void onRelease() {
        webView.release();
        super.onRelease();
    }
}
