/*
 * Shows a web page in a float panel and hands it a set of video details. The constructor stores
 * the title, description, cover and id in the shared GameInfoJson singleton. onCreate binds that
 * singleton to the page's scripts as "gameInfoJson", loads the URL from PathUtil and sets the
 * window's status-bar flags. The close button asks SrpUIController to dismiss the panel, and
 * onDestroy clears the web view's cache before the base teardown.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.model.GameInfoJson;
import com.tencent.qqgamemi.srp.ui.component.WebViewEx;
import com.tencent.qqgamemi.srp.util.PathUtil;

/**
 * 微信游戏圈
 */
public class WXGameCircleDialog extends SRPFloatPanel
{
	private WebViewEx webView;
	private String TAG = "WXGameCircleDialog";
	private static final String title = "";
	private ImageView btn_close;
	
	public WXGameCircleDialog(Context context, String vTitle, String desc, String cover, String vid)
	{
		super(context);
		// The details go into the shared singleton, which onCreate later exposes to the page, so
		// the page reads them from there.
		GameInfoJson.getInstance().createJsonObject(title, vTitle, desc, cover, vid);
	}
	
	
	@Override
	protected void onCreate()
	{
		super.onCreate();
		
		webView = (WebViewEx)findViewById(R.id.webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		// Registered before loadUrl, so the interface is in place when the page first runs its
		// scripts.
		webView.addJsInterface(GameInfoJson.getInstance(), "gameInfoJson");

		String wxgUrl = PathUtil.CommonUrl.getWXGUrl();
		LogUtil.i(TAG, "wxgUrl:" + wxgUrl);
		webView.loadUrl(wxgUrl);
		
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel does not close itself here; the controller handles the dismissal.
                SrpUIController.getInstance().dismissWxGameCircleDialog();
            }
        });

        WindowManager.LayoutParams l = getAttributes();
        // Clearing FLAG_FULLSCREEN lets the status bar show; from KitKat (API 19) on it is also
        // made translucent over the panel.
        l.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            l.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        View decorView = getViewContainer();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // LOW_PROFILE dims the system bars instead of hiding them.
        decorView.setSystemUiVisibility(uiOptions);
	}
    

	@Override
	protected int getLayoutId()
	{
		return R.layout.wx_game_circle_layout;
	}
	
	@Override
	protected void onDestroy()
	{
	    // Passing true also drops cached files on disk, and this runs before the base teardown
	    // while the web view still exists.
	    webView.clearCache(true);
		super.onDestroy();
	}
}
