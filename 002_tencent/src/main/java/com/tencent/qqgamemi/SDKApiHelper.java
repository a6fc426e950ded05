/*
 * Acts as the singleton front door for recording features, allowing them only when a feature
 * bitmask from a whitelist request permits. checkSDKFeature sends that request once, on the main
 * thread. While it is pending, callbacks are queued and callback-less calls from Unity are
 * counted; handlerSDKFeatureMessage then caches the result and releases them all. showRecorder,
 * startMomentRecording and showVideoListDialog test their bit, run init, and send an SDKApiCMD
 * command, or else show a warning. init posts its setup to the main looper, so its flag turns true
 * only after that posted work runs; initMGC sets its flag when it posts, so its setup runs once.
 */
package com.tencent.qqgamemi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.component.UtilitiesInitial;
import com.tencent.component.net.download.multiplex.FileDownload;
import com.tencent.component.utils.NetworkUtil;
import com.tencent.log.LogUtil;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.login.QMiLoginManager;
import com.tencent.qqgamemi.pbware.core.Bootstrap;
import com.tencent.qqgamemi.srp.protocol.pbproxy.BaseProxy;
import com.tencent.qqgamemi.srp.protocol.pbproxy.PBProxyManager;
import com.tencent.qqgamemi.srp.util.DeviceDetectUtil;
import com.tencent.qt.base.net.Request;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SDKApiHelper extends BaseSDKApi {
	/**
	 * Created eagerly when the class loads; getInstance always returns this object.
	 */
	private static SDKApiHelper instance = new SDKApiHelper();

	private String TAG = "SDKApiHelper";

	/**
	 * Bound to the main looper, so every posted runnable here runs on the UI thread, in the order
	 * it was posted.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Context context;

	public Context globalContext;
	
	//视频的业务id，由白名单请求返回
	private int videoBusId = 0;

	/**
	 * Set only at the end of the runnable posted by init. It is volatile so that other threads see
	 * the change.
	 */
	private volatile boolean isInit = false;

	private volatile boolean isMGCInit = false;

	/**
	 * Set by the first checkSDKFeature call with a non-null context and never reset. Later calls
	 * only read the cache or join the queue.
	 */
	private boolean isCheckFeatureCalled = false;

	/**
	 * A value of -1 means no whitelist result has arrived yet. Otherwise it holds the SDKFeauture
	 * bitmask, which is 0 after any failure.
	 */
	private int sdkFeatureCache = -1;
	// 用读写锁 处理接口同步
	private  ReadWriteLock mLock = new ReentrantReadWriteLock();

	// 发送消息给Unity的次数
	private int sendUnityMsgCount = 0;
	// 时刻录像
	private final int TYPE_MOMENT = 0;
	// 手动录像
	private final int TYPE_MANUAL = 1;
	
	/**
	 * Feature title cached by showRecorderWarning; it becomes "" when the looked-up value is
	 * empty, so later lookups are skipped.
	 */
	private String manualTitle;
    private String momentTitle;
	
	public static SDKApiHelper getInstance() {
		return instance;
	}

	public SDKApiHelper() {
		cacheCheckSDKFeatureCallbacks = new ArrayList<CheckSDKFeatureCallback>();
	}

	/**
	 * Returns early once the plugin manager has finished initialising. A null context also returns
	 * early, but only after the globalContext step.
	 */
	public void init(Context context) {

		if (isInit) {
			return;
		}

		try {
			
			LogUtil.i(TAG,
					"QmiSdkApi init --> context:"
							+ context);
			
			// globalContext takes the application context of the first non-null context seen and
			// is never replaced afterwards.
			if (globalContext==null&& context!=null) {
				globalContext = context.getApplicationContext();
			}
			
			if (context == null) {
				return;
			}
			this.context = context;
			initMGC(context);

			// QmiCorePluginManager.init is deferred to the main thread, and isInit becomes true
			// only once it has returned.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// 初始化插件管理类
					QmiCorePluginManager.init(context);
					isInit = true;
				}
			});

		} catch (Throwable e) {
			// Any Throwable is logged and swallowed, so callers cannot tell that init failed.
			LogUtil.e(TAG, "QmiSdkApi init error! "
					+ e.getMessage());
		}

	}

	/**
	 * The runnable initialises PBProxyManager, UtilitiesInitial, FileDownload and the MGC core
	 * (Bootstrap), in that order, then signs in.
	 */
	private synchronized void initMGC(final Context context) {
		if (isMGCInit) {
			return;
		}
		isMGCInit = true;

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				LogUtil.i(TAG, "initMGC====");
				PBProxyManager.getInstance().init();
				UtilitiesInitial.init(context);
				FileDownload.init(context);
				Bootstrap.start(context);
				// The whitelist request needs a QT connection signed in with the game's MSDK record;
				// a callback makes the sign-in count, so later logins do not sign in again.
				QMiLoginManager.getInstance().login(context, new LoginCallBack() {
					public void onLoginSuccess() {
					}

					public void onLoginCancel() {
					}

					public void onLoginClose() {
					}
				});
				com.tencent.component.utils.log.LogUtil.setLogcatEnable(true);
			}
		});
	}

	/**
	 * A null context drops the message. Otherwise the toast uses the application context on the
	 * main thread.
	 */
	public void showUIToast(Context context, final String msg) {
		if (context == null) {
			return;
		}

		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg,
						Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * On the main thread the runnable runs before this method returns. From any other thread it is
	 * queued and runs later.
	 */
	public void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}

	

	/**
	 * Runs the whitelist check and, if the Manual bit is set, initialises and sends CMD_START_QMI.
	 * Otherwise it shows the manual-recording warning.
	 */
	public void showRecorder( final Context context,
			final String gameEngineType, final float x, final float y) {

		LogUtil.i(TAG, "showRecorder is called");

		// 查询手机的白名单
		checkSDKFeature(context, new CheckSDKFeatureCallback() {
			@Override
			public void check(int sdkFeature) {
				if (SDKFeauture.Manual.isEnable(sdkFeature)) {
					init(context);

					// init posts its work, so isInit is usually still false here on a first use;
					// in that case the plugin loading dialog is shown while loading completes.
					if (!isInit) {
						QmiCorePluginManager.getInstance()
								.showPluginLoadingDialog(context);
					}

					// The argument order the receiver expects is context, engine type, x, y,
					// videoBusId, then the bitmask. videoBusId is the value stored from the
					// whitelist response.
					invokeQmiWriteCmd(
							SDKApiCMD.CMD_START_QMI,
							new Object[] { context, gameEngineType, x, y,videoBusId, sdkFeature });

				} else {
					showRecorderWarning(context, TYPE_MANUAL);
				}
			}
		});

	}

	/**
	 * Sends the stop command directly, with no feature check or init.
	 */
	public void stopRecorder(Context context) {
		getInstance().invokeQmiWriteCmd(SDKApiCMD.CMD_STOP_QMI, context);

	}

	/**
	 * Gated on the Moment bit. If the bit is missing, the Unity side is told that the start failed
	 * and a warning toast is shown.
	 */
	public void startMomentRecording(final Context context,
			final String gameEngineType) {
		LogUtil.i(TAG, "startMomentRecording is called");
		checkSDKFeature(context, new CheckSDKFeatureCallback() {
			@Override
			public void check(int sdkFeature) {
				if (SDKFeauture.Moment.isEnable(sdkFeature)) {

					LogUtil.i(TAG, "startMomentRecording  onSuccess====");
					init(context);
					invokeQmiWriteCmd(
							SDKApiCMD.CMD_START_MOMENT_RECORDING,
							new Object[] { context, gameEngineType,videoBusId, sdkFeature });
				} else {
					
					LogUtil.i(TAG, "查询白名单startMomentRecording onFail");

					UnityPlayer.UnitySendMessage("GameJoySDK",
							"IsStartRecordingSuccess", "false");

					showRecorderWarning(context, TYPE_MOMENT);
				}
			}
		});

	}

	/**
	 * Allowed when either the Moment or the Manual bit is set, so a bitmask of 1, 2 or 3 passes.
	 * With 0 nothing happens and no warning is shown.
	 */
	public void showVideoListDialog(final Context context) {
		LogUtil.i(TAG, "showVideoListDialog is called ："
				);
		checkSDKFeature(context, new CheckSDKFeatureCallback() {
			@Override
			public void check(int sdkFeature) {

				if (SDKFeauture.Moment.isEnable(sdkFeature)
						|| SDKFeauture.Manual.isEnable(sdkFeature)) {
						
					LogUtil.i(TAG, "showVideoListDialog onSuccess=====");

					init(context);
				    
					SDKApiHelper.getInstance().invokeQmiWriteCmd(
							SDKApiCMD.CMD_SHOW_VIDEO_LIST_DIALOG,
							new Object[] {videoBusId, sdkFeature});

				}
			}
		});
	}

	

	/**
	 * 
	 * 弹出提示，说明当前手机不支持该录像功能
	 * 
	 * @param type
	 */
	private void showRecorderWarning(Context context, int type) {
		// Only TYPE_MANUAL and TYPE_MOMENT build a message. Any other type leaves warn null for
		// showUIToast.
		String warn = null;
		switch (type) {
		case TYPE_MANUAL:
			if (manualTitle==null) {
				manualTitle = QMiConfig.getInstance().getManualTile(context);
			}
			
			if (TextUtils.isEmpty(manualTitle)) {
				manualTitle = "";
			}
			warn = String
					.format("暂不支持此手机开启%s录像功能,\n待测试完善后开放！",
							manualTitle);
			break;
		case TYPE_MOMENT:
			
			if (momentTitle==null) {
				momentTitle = QMiConfig.getInstance().getMomentsTile(context);
			}
			
			if (TextUtils.isEmpty(momentTitle)) {
				momentTitle = "";
			}
			warn = String.format("暂不支持此手机开启%s录像功能,\n待测试完善后开放！",
					momentTitle);
			break;

		}
		showUIToast(context, warn);
	}

	/**
	 * Sends the bitmask as a decimal string, for example "3", to the OnCheckSDKFeature method of
	 * the Unity object GameJoySDK.
	 */
	private void sendUntiyMsg(int sdkFeature){
		 LogUtil.i(TAG, "sendUntiyMsg sdkFeature :　" + sdkFeature);
		UnityPlayer.UnitySendMessage("GameJoySDK",
				"OnCheckSDKFeature", String.valueOf(sdkFeature));
	}
	
	
	/**
	 * Caches the result first, so later checkSDKFeature calls answer at once. It then runs the
	 * queued callbacks and sends one Unity message for each callback-less request. For example,
	 * two such requests while pending give sendUnityMsgCount 2, which means two OnCheckSDKFeature
	 * messages before the count resets to 0.
	 */
	private void handlerSDKFeatureMessage(int sdkFeature){
		mLock.writeLock().lock();
		try {
		if (sdkFeatureCache!=sdkFeature) {
			sdkFeatureCache = sdkFeature;
		}
		
		
		LogUtil.i(TAG, "handlerSDKFeatureMessage sdkFeatureCache :　" + sdkFeatureCache	);
		
		notifyCheckSDKFeatureCallback(sdkFeature);
		for (int i = 0; i < sendUnityMsgCount ; i++) {
			sendUntiyMsg(sdkFeatureCache);
		}
		sendUnityMsgCount = 0;
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Each queued callback runs once and is then removed, which leaves the list empty for the next
	 * batch.
	 */
	private void notifyCheckSDKFeatureCallback(int sdkFeature) {
		Iterator<CheckSDKFeatureCallback> iterator = cacheCheckSDKFeatureCallbacks.iterator();
		CheckSDKFeatureCallback callback;
		while (iterator.hasNext()) {
			callback = iterator.next();
			LogUtil.i(TAG, "notifyCheckSDKFeatureCallback sdkFeature :　" + sdkFeature);
			callback.check(sdkFeature);
			iterator.remove();
		}
	}
	/**
	 * 定义 qmi支持的功能
	 *
	 */
	enum SDKFeauture {
		/**
		 * 动态图
		 */
		Moment(1), 
		/**
		 * 历史录像
		 */
		Manual(2), 
		/**
		 * 可以游戏内音频
		 */
		InGameAudio(4);

		/**
		 * A single bit of the bitmask: 1, 2 or 4.
		 */
		private int mode = -1;

		private SDKFeauture(int mode) {
			this.mode = mode;
		}

		/**
		 * For sdkFeature 3, Moment (3&1=1) and Manual (3&2=2) are enabled but InGameAudio (3&4=0)
		 * is not. A value of 0 enables nothing.
		 */
		public boolean isEnable(int sdkFeature) {
			if ((sdkFeature & mode) == mode) {
				return true;
			}
			return false;
		}

	}

	
	/**
	 * Callbacks waiting for the first whitelist result, filled by checkSDKFeature and drained by
	 * notifyCheckSDKFeatureCallback.
	 */
	private List<CheckSDKFeatureCallback> cacheCheckSDKFeatureCallbacks;
	/**
	 * 
	 * 查询sdkFeature。无缓存sdkFeature时，只发起一次白名单请求，
	 * 其余调用先缓存起来，待请求结束后统一回调；用readWrite锁处理同步。
	 * 
	 */
	public void checkSDKFeature(final Context context,
			final CheckSDKFeatureCallback callback) {
		// A null context returns without calling the callback or counting a Unity request.
		if (context == null) {
			return;
		}
		LogUtil.i(TAG,
				"checkSDKFeature sdkFeatureCache :　" + sdkFeatureCache + "  isCheckFeatureCalled:" + isCheckFeatureCalled);
		// 之前已发起过请求，加写锁
		if (isCheckFeatureCalled) {
			LogUtil.i(TAG, "checkSDKFeature sdkFeatureCache :　" + sdkFeatureCache);
			// The write lock waits while checkSDKFeatrueInner or handlerSDKFeatureMessage holds it.
			mLock.writeLock().lock();
			
			if (sdkFeatureCache != -1) {
				if (callback != null) {
					// A cached result goes straight to the callback, or to Unity if there is no
					// callback, on the caller's thread.
					callback.check(sdkFeatureCache);
				} else {
					sendUntiyMsg(sdkFeatureCache);
				}
			} else {// 可能之前的请求还没结束，应该把所有接口都缓存起来，等待当前请求结束后，统一接入
				if (callback != null) {
					cacheCheckSDKFeatureCallbacks.add(callback);
				} else {
					sendUnityMsgCount++;
				}
			}
			mLock.writeLock().unlock();
			return;
		}
		// This is the first call: it records the waiter, then posts initMGC's runnable before the
		// request. Because the Handler is first in, first out, MGC setup runs before the whitelist
		// request.
		isCheckFeatureCalled = true;
		if (callback != null) {
			cacheCheckSDKFeatureCallbacks.add(callback);
		} else {
			sendUnityMsgCount++;
		}
		initMGC(context);
		LogUtil.i(TAG, "no call checkSDKFeature sdkFeatureCache :　" + sdkFeatureCache);
		// 在主线程中发起白名单请求
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				checkSDKFeatrueInner(context);
			}
		});
	}
	
	private void checkSDKFeatrueInner(final Context context) {
		try {
			// Held until the finally block, so readers in checkSDKFeature wait until the request
			// has been sent.
			mLock.writeLock().lock();
			if (NetworkUtil.isNetworkAvailable(context)) {

				final boolean isDeviceEnable = DeviceDetectUtil.isDeviceEnable(context);
				LogUtil.i(TAG, "checkSDKFeature isDeviceEnable :　" + isDeviceEnable);
				int pluginVerCode = getPluginVersionCode("com.tencent.qqgamemi.plugin.dpsrp");
				
				PBProxyManager.getInstance().requestWhiteListInfo(
						pluginVerCode,
						new BaseProxy.MessageListener() {
							@Override
							public void onSuccess(Object... results) {

								// The response carries videoBusId at index 1 and the bitmask at
								// index 2, both read as Integer.
								videoBusId = (Integer) results[1];

								int sdkFeature = (Integer) results[2];

								LogUtil.i(TAG,
										"sdkFeature is "
												+ sdkFeature + ",videoBusId:"+videoBusId);
								// When the device check fails, all features are turned off, but
								// videoBusId is still kept.
								if (!isDeviceEnable) {
									sdkFeature = 0;
								}
								
								handlerSDKFeatureMessage(sdkFeature);
							
							}

							@Override
							public void onError(BaseProxy.ProxyStatus proxyStatus, final String errorMsg) {
								LogUtil.e(TAG,
										"checkSDKFeature fail is "
												+ proxyStatus + ":" + errorMsg);

								// Errors, timeouts, having no network and exceptions all report 0.
								// This still releases every waiter, with no features enabled.
								handlerSDKFeatureMessage(0);
							}

							@Override
							public void onTimeOut(Request request) {
								LogUtil.e(TAG,
										"checkSDKFeature onTimeOut === "
												);
								handlerSDKFeatureMessage(0);
							}
						});
			}else {
				handlerSDKFeatureMessage(0);
			}

		}catch(Exception e){
			handlerSDKFeatureMessage(0);
			e.printStackTrace();
			LogUtil.e(TAG, "checkSDKFeature fail : "
							+ e.getMessage());
		}
		finally {
			// Released even if sending the request throws.
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Returns the current plugin version from QmiCorePluginManager, or 0 if that call throws.
	 */
	public int getPluginVersionCode(String pluginPackage) {

		try {
			return QmiCorePluginManager.getInstance().getCurPluginVersion();

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG,
					"getPluginVersionCode fail: " + e.getMessage());
		}

		return 0;
	}

}
