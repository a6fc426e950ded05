/*
 * Forwards screen-recording events (guide shown, clip start and finish, record start and finish,
 * OOM-adjust result, failure reports) to a remote IRecordClient service reached over Binder. Each
 * public method wraps its one remote call in a Runnable. If the binder is alive, the Runnable runs
 * at once on the caller's thread. Otherwise it is queued in sRunnableList and a bind is started,
 * and onServiceConnected later stores the proxy and posts the queue to a Handler. The proxy is
 * shared static state guarded by mLock; the queue is a synchronized list.
 */
package com.tencent.wetalk.screen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.cache.database.DataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 录屏客户端
 * 
 */
public class ScreenRecordClient {

	/**
	 * Binder proxy for the remote service, or null before the first connection and after a
	 * disconnect or unbind; writes and the liveness check hold mLock, but the Runnables read it
	 * without the lock.
	 */
	private static IRecordClient sIRecordService = null;
	private static final Object mLock = new Object();
	private static String TAG = "ScreenRecordClient|Qmi";
	private static final String APP_PKG_NAME = "com.tencent.wetalk";
	private static final String ACTION = "com.tencent.component.recordClient";
	/**
	 * Calls made while the service was not alive, kept in arrival order until onServiceConnected
	 * drains them.
	 */
	private static final List<Runnable> sRunnableList = Collections.synchronizedList(new ArrayList<Runnable>());

	/**
	 * One shared connection object, so every bind request and the unbind refer to the same
	 * binding.
	 */
	private static ServiceConnection sServiceConnection = new ServiceConnection() {

		/**
		 * 连接成功
		 * 
		 * @param componentName
		 * @param iBinder
		 */
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

			LogUtil.i(TAG, "onServiceConnected, is mainLooper:" + (Looper.myLooper() == Looper.getMainLooper()));

			synchronized (mLock) {
				sIRecordService = IRecordClient.Stub.asInterface(iBinder);
			}

			// The proxy is stored before draining, so each queued Runnable sees a non-null service
			// when it runs unless a disconnect clears it first.
			doPendingRunnable();

		}

		/**
		 * 断开连接
		 * 
		 * @param componentName
		 */
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			LogUtil.w(TAG, "onServiceDisconnected");

			synchronized (mLock) {
				// Queued or later Runnables that find null skip their remote call silently; the
				// next notify call fails isServiceAlive and binds again.
				sIRecordService = null;
			}
		}
	};

	/**
	 * 是否已经显示过视频引导
	 * 
	 * @param context
	 * @param isGuideShowed
	 */
	public static void notifyGuideShowed(final Context context, final boolean isGuideShowed) {
		LogUtil.i(TAG, "notifyEnterClip, context:" + context);

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Taking a local copy means a concurrent disconnect cannot null the field between
				// the check and the call.
				final IRecordClient service = sIRecordService;
				if (service != null) {
					try {
						service.onGuideShowed(isGuideShowed);
					} catch (RemoteException e) {
						LogUtil.e(TAG, "notifyGuideShowed:" + e);
					}
				}
			}

		};

		// Every call made while the service is down queues its Runnable and issues another bind
		// with the same connection, so several calls before connection give several bind requests
		// but one drained queue.
		if (!isServiceAlive()) {
			addPendingRunnable(runnable);
			bindRecordClientService(context);
		} else {
			runnable.run();
		}

	}

	/**
	 * 进入剪辑界面时通知客户端
	 * 
	 * @param context
	 * @param pkgName
	 * @param gameName
	 */
	public static void notifyEnterClip(final Context context, final String pkgName, final String gameName) {

		LogUtil.i(TAG, "notifyEnterClip, context:" + context + ", pkgName:" + pkgName + ", gameName:" + gameName);

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				final IRecordClient service = sIRecordService;
				if (service != null) {
					try {
						service.onClipStart(gameName);
					} catch (RemoteException e) {
						LogUtil.e(TAG, "notifyEnterClip:" + e);
					}
				}
			}
		};

		if (!isServiceAlive()) {
			addPendingRunnable(runnable);
			bindRecordClientService(context);
		} else {
			runnable.run();
		}

	}

	/**
	 * 剪辑完成后通知客户端
	 * 
	 * @param context
	 * @param clipFile
	 * @param videoFilePath
	 * @param pkgName
	 * @param gameName
	 * @param cutTime
	 * @param resultCode
	 */
	public static void notifyClipFinish(final Context context, final String clipFile, final String videoFilePath, final String pkgName, final String gameName, final int cutTime, final int resultCode) {

		LogUtil.i(TAG, "notifyClipFinish, context:" + context + ", pkgName:" + pkgName + ", gameName:" + gameName);

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				final IRecordClient service = sIRecordService;
				if (service != null) {
					try {
						// The description is looked up by the file's bare name, e.g. "/x/y/v.mp4"
						// gives "v.mp4"; when the call was queued, this lookup runs on the
						// Handler's thread only after the service connects.
						String des = DataModel.getInstance(context).findDescribeByFileName(new File(videoFilePath).getName());
						service.onClipFinish(resultCode, gameName, pkgName, cutTime, clipFile, videoFilePath, des);
					} catch (RemoteException e) {
						LogUtil.e(TAG, "notifyClipFinish:" + e);
					}
				}
			}
		};

		if (!isServiceAlive()) {
			addPendingRunnable(runnable);
			bindRecordClientService(context);
		} else {
			runnable.run();
		}
	}

	/**
	 * 开始录制时通知客户端
	 * 
	 * @param context
	 * @param pkgName
	 * @param gameName
	 */
	public static void notifyRecordStart(final Context context, final String pkgName, final String gameName) {
		LogUtil.i(TAG, "notifyRecordStart, context:" + context + ", pkgName:" + pkgName + ", gameName:" + gameName);

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				final IRecordClient service = sIRecordService;
				if (service != null) {
					try {
						service.onRecordStart(gameName);
					} catch (RemoteException e) {
						LogUtil.e(TAG, "notifyRecordStart:" + e);
					}
				}
			}
		};

		if (!isServiceAlive()) {
			addPendingRunnable(runnable);
			bindRecordClientService(context);
		} else {
			runnable.run();
		}

	}

	/**
	 * 录制完成后通知客户端
	 * 
	 * @param context
	 * @param videoFilePath
	 * @param recordTimeLen
	 * @param pkgName
	 * @param gameName
	 * @param resultCode
	 */
	public static void notifyRecordFinish(final Context context, final String videoFilePath, final int recordTimeLen, final String pkgName, final String gameName, final int resultCode) {

		LogUtil.i(TAG, "notifyRecordFinish, context:" + context + ", pkgName:" + pkgName + ", gameName:" + gameName);

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				final IRecordClient service = sIRecordService;
				if (service != null) {
					try {
						service.onRecordFinish(resultCode, gameName, recordTimeLen, videoFilePath);
					} catch (RemoteException e) {
						LogUtil.e(TAG, "notifyRecordFinish:" + e);
					}
				}
			}
		};

		if (!isServiceAlive()) {
			addPendingRunnable(runnable);
			bindRecordClientService(context);
		} else {
			runnable.run();
		}

	}

	/**
	 * Oom调节回调
	 * 
	 * @param resultCode
	 */
	public static void notifyOomAdjAccessResult(final int resultCode) {

		LogUtil.i(TAG, "notifyOomAdjAccessResult, resultCode:" + resultCode);

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				final IRecordClient service = sIRecordService;
				if (service != null) {
					try {
						service.onOomAdjAccessResult(resultCode);
					} catch (RemoteException e) {
						LogUtil.e(TAG, "notifyOomAdjAccessResult:" + e);
					}
				}
			}
		};

		if (!isServiceAlive()) {
			addPendingRunnable(runnable);
			// No Context is passed in here, so binding uses the one held by the SCRPlugin
			// singleton.
			bindRecordClientService(SCRPlugin.getInstance().getContext());
		} else {
			runnable.run();
		}

	}

	/**
	 * 上报录制失败时的设备信息
	 */
	public static void reportRecordFailDeviceInfo() {

		LogUtil.i(TAG, "reportRecordFailDeviceInfo");

		// Flushes buffered log output before the remote report is requested or queued.
		LogUtil.flush();

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				final IRecordClient service = sIRecordService;
				if (service != null) {
					try {
						service.onReportDeviceInfoForRecordFailed();
					} catch (RemoteException e) {
						LogUtil.e(TAG, "reportRecordFailDeviceInfo:" + e);
					}
				}
			}
		};

		if (!isServiceAlive()) {
			addPendingRunnable(runnable);
			bindRecordClientService(SCRPlugin.getInstance().getContext());
		} else {
			runnable.run();
		}

	}

	/**
	 * 上报RootRecord错误码
	 * 
	 * @param resultCode
	 */
	public static void reportRootRecordErrorCode(final int resultCode) {

		LogUtil.i(TAG, "reportRootRecordErrorCode, resultCode:" + resultCode);

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				final IRecordClient service = sIRecordService;
				if (service != null) {
					try {
						service.onReportErrorCodeForRootRecordFailed(resultCode);
					} catch (RemoteException e) {
						LogUtil.e(TAG, "reportRootRecordErrorCode:" + e);
					}
				}
			}
		};

		if (!isServiceAlive()) {
			addPendingRunnable(runnable);
			bindRecordClientService(SCRPlugin.getInstance().getContext());
		} else {
			runnable.run();
		}

	}

	// -----------------------------------------------------------private methods
	/**
	 * 服务是否仍然存活
	 * 
	 * @return
	 */
	private static boolean isServiceAlive() {
		boolean ret = false;
		synchronized (mLock) {
			// Requires a non-null proxy whose binder reports alive and also answers pingBinder,
			// which makes a call to the remote process; any failure sends the caller down the
			// queue-and-bind path.
			ret = sIRecordService != null && sIRecordService.asBinder().isBinderAlive() && sIRecordService.asBinder().pingBinder();
		}
		return ret;
	}

	private static void addPendingRunnable(Runnable runnable) {
		sRunnableList.add(runnable);
	}

	private static void doPendingRunnable() {
		LogUtil.d(TAG, "doPendingRunnable");
		// The no-argument Handler binds to the current thread's Looper, so this needs a Looper
		// thread (the log in onServiceConnected records whether it is the main one); posting
		// defers each call until onServiceConnected has returned.
		Handler handler = new Handler();
		// Takes the head, posts it, then removes it, so runnables run in FIFO order; the loop ends
		// once the list is empty, including items added while draining.
		while (!sRunnableList.isEmpty()) {
			Runnable runnable = sRunnableList.get(0);
			handler.post(runnable);
			sRunnableList.remove(0);
			if (sRunnableList.isEmpty())
				break;
		}
	}

	/**
	 * 绑定服务
	 * 
	 * @param context
	 */
	private static void bindRecordClientService(Context context) {
		LogUtil.d(TAG, "binderRecordClientService");

		try {
			Intent intent = new Intent(ACTION);
			// Setting the package makes the Intent explicit, which bindService requires on newer
			// Android; a failure to bind is only logged, and the queued Runnables then stay in the
			// list until a later connection.
			intent.setPackage(APP_PKG_NAME);
			// BIND_AUTO_CREATE starts the remote service if it is not running; the result arrives
			// asynchronously in sServiceConnection.
			context.bindService(intent, sServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			LogUtil.e(TAG, "bindRecordClientService:" + e);
		}
	}

	/**
	 * 断开服务
	 * 
	 * @param context
	 */
	private static void unBindService(Context context) {

		LogUtil.d(TAG, "unBinderService");

		try {
			// Throws IllegalArgumentException if this connection is not currently bound to that
			// Context; the exception is logged and ignored.
			context.unbindService(sServiceConnection);
		} catch (Exception e) {
			LogUtil.e(TAG, "unBinderService:" + e);
		} finally {
			// Runs in finally so the stored proxy is cleared even when unbinding throws, making
			// the next isServiceAlive return false.
			synchronized (mLock) {
				sIRecordService = null;
			}
		}
	}
}
