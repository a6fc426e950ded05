/*
 * WebView that replaces addJavascriptInterface with a prompt-based bridge. Each registered Java
 * object becomes a window object in a generated javascript: URL; its functions call prompt with a
 * "MyApp:"-prefixed JSON message, and the private chrome client parses that message and invokes
 * the matching public method by reflection, answering the prompt with the result. The script is
 * cached in injectionScript, cleared whenever the interface map changes, and reloaded on page
 * start, page finish, resource loads, history updates, progress and title events. Platform bridge
 * names are removed at construction, and links with the weixin scheme go to GameInfoBridge instead
 * of loading.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.invite.GameInfoBridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WebViewEx extends WebView {
	private String logTag = "WebViewEx";
	private Context context;

	private HashMap<String, Object> jsInterfaces;
	private String injectionScript;
	/**
	 * Object method names that are neither exposed to script nor invoked from it.
	 */
	private static final String[] RESERVED_METHODS = { "getClass", "hashCode",
			"notify", "notifyAll", "equals", "toString", "wait" };

	public WebViewEx(Context context) {
		super(context);
		this.init(context);
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private void init(Context aContext) {
		context = aContext;
		jsInterfaces = new HashMap<String, Object>();
		injectionScript = null;
		// The private clients installed here drive both reinjection and prompt handling; replacing
		// them through the public setters would turn the bridge off.
		super.setWebChromeClient(new ChromeClientImpl());
		super.setWebViewClient(new WebViewClientImpl());
		this.removeSearchBoxBridge();
		this.removeAccessibilityBridges();
	}

	/**
	 * Empty names are ignored and a repeated name replaces the earlier object. The page sees the
	 * change only at the next reinjection event, not here.
	 */
	public void addJsInterface(Object object, String name) {
		if (!TextUtils.isEmpty(name)) {
			jsInterfaces.put(name, object);
			injectionScript = null;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void removeJavascriptInterface(String name) {
		// Unlike addJsInterface, this rebuilds and reloads the script at once; it changes only
		// this class's map.
		jsInterfaces.remove(name);
		injectionScript = null;
		reinjectInterfaces();
	}

	@SuppressLint("NewApi")
	private boolean removeSearchBoxBridge() {
		// Removal happens only on API 11 through 16; on 17 and later the method returns false
		// without removing anything.
		if (isHoneycombOrLater()) {
			if (!isJellyBeanMr1OrLater()) {
				super.removeJavascriptInterface("searchBoxJavaBridge_");
				return true;
			}
		}

		return false;
	}

	private void removeAccessibilityBridges() {
		if (isHoneycombOrLater()) {
			super.removeJavascriptInterface("accessibility");
			super.removeJavascriptInterface("accessibilityTraversal");
		}
	}

	/**
	 * Builds the script lazily on the first event after a change, then reuses the cached string on
	 * every later event.
	 */
	private void reinjectInterfaces() {
		if (!TextUtils.isEmpty(injectionScript)) {
			loadInjectionScript();
		} else {
			injectionScript = buildInjectionScript();
			loadInjectionScript();
		}
	}

	/**
	 * Every client callback goes through this check, and the reinjection always targets this
	 * instance rather than view.
	 */
	private void reinjectIfWebViewEx(WebView view) {
		if (view instanceof WebViewEx) {
			reinjectInterfaces();
		}
	}

	/**
	 * The script is a javascript: URL, so loading it runs the code inside the current page.
	 */
	private void loadInjectionScript() {
		loadUrl(injectionScript);
	}

	private String buildInjectionScript() {
		String script = null;
		int size = jsInterfaces.size();
		// With no registered interfaces the result is null.
		if (size == 0) {
			injectionScript = null;
		} else {
			Iterator<Map.Entry<String, Object>> it = jsInterfaces.entrySet()
					.iterator();
			StringBuilder sbJsCode = new StringBuilder();
			sbJsCode.append("javascript:(function JsAddJavascriptInterface_(){");
			// An exception on one entry ends the loop, but the closing wrapper is still appended
			// after whatever was written.
			try {
				while (it.hasNext()) {
					Map.Entry<String, Object> entry = it
							.next();
					appendInterfaceScript(entry.getKey(),
							entry.getValue(), sbJsCode);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			sbJsCode.append("})()");
			script = sbJsCode.toString();
		}

		return script;
	}

	private void appendInterfaceScript(String name, Object obj,
			StringBuilder sbJsCode) {

		// Example for name app with public int add(int,int): emits a guard that only logs if
		// window.app exists, otherwise window.app={add:function(arg0,arg1){return
		// prompt('MyApp:'+JSON.stringify({obj:'app',func:'add',args:[arg0,arg1]}));}, ...}.
		if (!TextUtils.isEmpty(name) && obj != null && sbJsCode != null) {
			Class<?> clazz = obj.getClass();
			sbJsCode.append("if(typeof(window.").append(name)
					.append(")!='undefined'){");
			sbJsCode.append("    console.log('window." + name
					+ "_js_interface_name is exist!!');");
			sbJsCode.append("}else {");
			sbJsCode.append("    window.").append(name).append("={");
			// getMethods lists public methods including inherited ones, so Object's are filtered
			// by name. Overloads share one key in the literal, and the last one listed wins.
			for (Method method : clazz.getMethods()) {
				String methodName = method.getName();
				boolean isInnerMethod = isReservedMethod(methodName);
				if (!isInnerMethod) {
					sbJsCode.append("        ").append(methodName)
							.append(":function(");
					int size = method.getParameterTypes().length;
					if (size > 0) {
						int sizeMinusOne = size - 1;
						for (int i = 0; i < sizeMinusOne; i++) {
							sbJsCode.append("arg").append(i).append(",");
						}
						sbJsCode.append("arg").append(size - 1);
					}
					sbJsCode.append(") {");

					// Only non-void methods hand the prompt's answer back to the calling script.
					if (method.getReturnType() != void.class) {
						sbJsCode.append("            return ")
								.append("prompt('").append("MyApp:")
								.append("'+");
					} else {
						sbJsCode.append("            prompt('")
								.append("MyApp:").append("'+");
					}
					sbJsCode.append("JSON.stringify({");
					sbJsCode.append("obj").append(":'").append(name).append("',");
					sbJsCode.append("func").append(":'").append(methodName)
							.append("',");
					sbJsCode.append("args").append(":[");
					if (size > 0) {
						int sizeMinusOne = size - 1;
						for (int i = 0; i < sizeMinusOne; i++) {
							sbJsCode.append("arg").append(i).append(",");
						}
						sbJsCode.append("arg").append(sizeMinusOne);
					}
					sbJsCode.append("]})");
					sbJsCode.append(");");
					sbJsCode.append("        }, ");
				}
			}
			sbJsCode.append("    };");
			sbJsCode.append("}");
		}
	}

	private boolean handleJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {

		boolean handled = false;
		// Messages without the prefix are left unhandled so onJsPrompt falls back to the default
		// prompt behaviour.
		if (message.startsWith("MyApp:")) {

			String jsonStr = message.substring("MyApp:".length());
			try {
				JSONObject obj = new JSONObject(jsonStr);
				String objName = obj.getString("obj");
				String funcName = obj.getString("func");
				// A missing field throws and ends in the cancel below; argument values keep their
				// JSON types, such as Integer, Double or String.
				JSONArray argsAry = obj.getJSONArray("args");
				Object[] args = null;
				if (argsAry != null) {
					int len = argsAry.length();
					if (len > 0) {
						args = new Object[len];
						for (int i = 0; i < len; i++) {
							args[i] = argsAry.get(i);
						}
					}
				}

				handled = invokeJavaMethod(result, objName, funcName, args);
				if (handled) {
					return handled;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when the prefix matched but the call failed; the prompt is cancelled, yet
			// handled stays false, so onJsPrompt still calls super.
			result.cancel();
		}
		return handled;
	}

	private boolean invokeJavaMethod(JsPromptResult result, String objName,
			String funcName, Object[] args) {
		boolean handled = true;
		Object obj = jsInterfaces.get(objName);
		if (null == obj) {
			handled = false;
		} else {
			// reflect
			Class<?>[] argsClazz = null;
			// Parameter types come from the JSON values: Integer maps to int, Boolean to boolean,
			// anything else to String. So add(1,2) looks up add(int,int), while 1.5 arrives as
			// Double, looks for a String parameter and fails. With no arguments, getMethod
			// receives null and looks up the no-argument overload.
			int len = args != null ? args.length : 0;
			if (len > 0) {
				argsClazz = new Class<?>[len];
				for (int i = 0; i < len; i++) {
					Object arg = args[i];
					if (arg instanceof Integer) {
						argsClazz[i] = int.class;
					} else if (arg instanceof Boolean) {
						argsClazz[i] = boolean.class;
					} else {
						argsClazz[i] = String.class;
					}
				}
			}
			try {
				Method method = obj.getClass().getMethod(funcName, argsClazz);
				// Rejects reserved names and Object's methods even when script sends a hand-built
				// message.
				if (isReservedMethod(funcName)
						|| method.getDeclaringClass() == Object.class) {
					handled = false;
				} else {
					Object retV = method.invoke(obj, args);
					// A null return, including every void call, confirms with an empty string; any
					// other value is sent back as its toString.
					boolean isVoid = retV == null || retV.getClass() == void.class;
					result.confirm(isVoid ? "" : retV.toString());
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				handled = false;
			} catch (Exception e) {
				e.printStackTrace();
				handled = false;
			}
		}
		return handled;
	}

	private boolean isReservedMethod(String methodName) {
		boolean isReservedMethod = false;
		for (String reservedMethodName : RESERVED_METHODS) {
			if (reservedMethodName.equals(methodName)) {
				isReservedMethod = true;
				break;
			}
		}
		return isReservedMethod;
	}

	private boolean isHoneycombOrLater() {
		// Can use static final constants like HONEYCOMB, declared in later
		// versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private boolean isJellyBeanMr1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	private class WebViewClientImpl extends WebViewClient {

		public WebViewClientImpl() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only an exact lowercase weixin scheme is intercepted and kept from loading; every
			// other URL loads normally.
			LogUtil.i(logTag, "shouldOverrideUrlLoading:" + url);
			if(url != null){
				Uri uri = Uri.parse(url);
		        String scheme = uri.getScheme();
		        if(scheme != null && scheme.equals("weixin")){
		            GameInfoBridge bridge = GameInfoBridge.getInstance();
		            bridge.sendToInvitation(url);
		            return true;
		        }
			}

			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			reinjectIfWebViewEx(view);
			super.onLoadResource(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			reinjectIfWebViewEx(view);
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			reinjectIfWebViewEx(view);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			reinjectIfWebViewEx(view);
			super.onPageFinished(view, url);
			// Clears the cache, disk files included, after every finished page.
			view.clearCache(true);
		}
	}

	private class ChromeClientImpl extends WebChromeClient {
		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			reinjectIfWebViewEx(view);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public final boolean onJsPrompt(WebView view, String url,
				String message, String defaultValue, JsPromptResult result) {
			boolean handled = false;
			if (view instanceof WebViewEx) {
				handled = handleJsPrompt(view, url, message, defaultValue,
						result);
			}
			// Prompts the bridge did not handle get the default WebChromeClient treatment.
			if (!handled) {
				handled = super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
			return handled;
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			// Only reinjects; super is not called.
			reinjectIfWebViewEx(view);
		}
	}
	
	/**
	 * Deletes every cookie in the app's shared CookieManager, not just this view's, then detaches
	 * both clients, which ends reinjection and prompt bridging, and disables JavaScript.
	 */
	public void release() {
		CookieSyncManager.createInstance(context);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		CookieSyncManager.getInstance().sync();

		setWebChromeClient(null);
		setWebViewClient(null);
		getSettings().setJavaScriptEnabled(false);

		this.clearCache(true);
	}

}
