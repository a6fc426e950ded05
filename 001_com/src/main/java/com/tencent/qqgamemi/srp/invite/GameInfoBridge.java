/*
 * Bridges a web page and the plugin. Methods marked @JavascriptInterface are callable from page
 * script. buildGameInfo is called from Java beforehand to fill the gameInfo JSON that
 * getGameInfoJSONString later hands to the page. The single static instance holds that JSON, so
 * each build replaces what the page reads next. Other page calls close the dialog on the main
 * thread, or open a share URL through the plugin's activity starter once WeChat is found
 * installed.
 */
package com.tencent.qqgamemi.srp.invite;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.VideoUtil;

import org.json.JSONObject;

/**
 * js调用java的回调类
 */
public class GameInfoBridge {
    private static GameInfoBridge instance = new GameInfoBridge();
    private JSONObject gameInfo;
    private String tag = "GameInfoJson";

    public static GameInfoBridge getInstance() {
        return instance;
    }

    @JavascriptInterface
    public String getGameInfoJSONString() {
        Logger.i(tag, "getGameInfoJSONString is called");
        // Returns an empty string before any build has assigned gameInfo, so the page never
        // receives null.
        return null == gameInfo ? "" : gameInfo.toString();
    }

    @JavascriptInterface
    public void show(String content) {
        Logger.i(tag, "show is called:" + content);
    }

    public void buildGameInfo(String orgDesc, String translateDesc, String detailUrl,
                              String coverUrl, String appId) {
        try {
            // A fresh object on each call, so optional keys such as video or token from an earlier
            // build don't linger when the new data lacks them.
            gameInfo = new JSONObject();
            gameInfo.put("title", orgDesc);
            gameInfo.put("vtitle", translateDesc);
            // The desc key carries detailUrl, not a description.
            gameInfo.put("desc", detailUrl);
            // The literal 608 is concatenated onto coverUrl as is, with no separator.
            gameInfo.put("cover", coverUrl + "608");

            String videoUrl = PathUtil.CommonUrl.createWXGH5PlayerUrl(appId);
            if (videoUrl != null) {
                gameInfo.put("video", videoUrl);
            }

            LoginManager loginManager = LoginManager.getInstance();
            MsdkWrapper.LoginInfo loginInfo = loginManager.getLoginInfo();
            // Login keys are added only when appId, openId and token are all non-empty, so the
            // page may get JSON without them.
            if (loginInfo != null && loginInfo.isValid()) {
                gameInfo.put("token", loginInfo.accessToken);
                gameInfo.put("openid", loginInfo.openId);
                gameInfo.put("appid", loginInfo.appId);
            }
            // 日志中不输出token
            JSONObject logInfo = new JSONObject(gameInfo.toString());
            // Removing from a copy re-parsed from the string keeps the token in gameInfo itself.
            logInfo.remove("token");
            Logger.i(tag, "jsonObject is " + logInfo.toString());
        } catch (Exception e) {
            Logger.e(tag, "", e);
        }
    }

    @JavascriptInterface
    public void closeWebBrowser() {
        // JavaScript interface calls arrive off the main thread, so the dismissal is posted to it.
        QMiCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                SrpUIController.getInstance().dismissWxGameCircleDialog();
            }
        });
    }

    @JavascriptInterface
    public void sendToInvitation(String shareUrl) {
        Logger.i(tag, "sendToInvitation===========");
        if (!VideoUtil.hasInstallWX(QMiCommon.getPluginContext())) { //未安装微信
            SrpUIController.getInstance().showUISRPToast(R.string.toast_local_not_install_wechat);
        } else {
            // An empty URL is ignored without a toast.
            if (!TextUtils.isEmpty(shareUrl)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    SCRPlugin.getInstance().getPluginHelper().startActivity(QMiCommon.getPluginContext(), SCRPlugin.getInstance(), intent);
                } catch (Exception e) { //唤起微信失败
                    SrpUIController.getInstance().showUISRPToast(R.string.toast_cannot_call_wechat);
                    e.printStackTrace();
                }
            }
        }
    }

}
