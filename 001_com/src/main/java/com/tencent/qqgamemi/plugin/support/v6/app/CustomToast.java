/*
 * Shows a Toast for a chosen number of seconds by reaching into its internal TN object by
 * reflection and calling TN's show and hide directly, with a full-screen window layout. The
 * constructor reads the Toast's mTN field, TN's public show and hide methods and its mParams
 * layout, then centres the toast. show copies the current view into TN's mNextView before invoking
 * show, and posts hideRunnable on the Handler to close it after durationSeconds. The showing flag
 * makes repeated show or hide calls do nothing.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomToast {
	
	private Context context;
	private Toast toast;
	
	/**
	 * The Toast's internal TN instance; showMethod and hideMethod are invoked on it, so all three
	 * stay null if the reflection in initReflection fails.
	 */
	private Object tnObject;
	private Method showMethod;
	private Method hideMethod;
	
	/**
	 * The TN window parameters themselves, so changes made through this public field change the
	 * toast's window directly.
	 */
	public WindowManager.LayoutParams layoutParams;
	private LayoutInflater inflator;

	/**
	 * A value of 0 or below means show posts no automatic hide.
	 */
	private int durationSeconds = 2;
	private int animationRes = -1;
	
	private boolean showing = false;
	
	/**
	 * Created with no Looper argument, so it runs hideRunnable on the Looper of the thread that
	 * constructs this object.
	 */
	private Handler h = new Handler();
	
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public CustomToast(Context context) {
		this.context = context;
		if (toast == null) {
			toast = new Toast(this.context);
		}

		this.inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initReflection();
	}

	public void setView(View view) {
		toast.setView(view);
	}

	public View getView() {
		return toast.getView();
	}
	
	public void show() {
		if (!showing) {
			bindNextView();
			try {
				showMethod.invoke(tnObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showing = true;
			
			// Clears any hide already queued before posting a new one, so an earlier delay cannot
			// cut this showing short.
			h.removeCallbacks(hideRunnable);
			if (durationSeconds > 0) {
				// The delay is in milliseconds, so the default of 2 seconds posts the hide after
				// 2000 ms.
				h.postDelayed(hideRunnable, durationSeconds * 1000);
			}
		}
	}

	public void hide() {
		if (showing) {
			try {
				hideMethod.invoke(tnObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showing = false;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void initReflection() {
		try {
			Field tnField = toast.getClass().getDeclaredField("mTN");
			tnField.setAccessible(true);
			tnObject = tnField.get(toast);

			showMethod = tnObject.getClass().getMethod("show");
			hideMethod = tnObject.getClass().getMethod("hide");

			Field tnParamsField = tnObject.getClass().getDeclaredField("mParams");
			tnParamsField.setAccessible(true);
			layoutParams = (WindowManager.LayoutParams) tnParamsField.get(tnObject);
			// FLAG_LAYOUT_IN_SCREEN replaces every flag TN had set rather than adding one, and
			// MATCH_PARENT makes the window fill the screen.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			if (animationRes != -1) {
				layoutParams.windowAnimations = animationRes;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the gravity is set even when the reflection fails.
		setGravity(Gravity.CENTER, 0, 0);
	}
	
	private void bindNextView() {
		try {
			toast.setView(getView());
			// TN shows the view held in mNextView, so the Toast's current view has to be copied
			// there before each show.
			Field tnNextViewField = tnObject.getClass().getDeclaredField("mNextView");
			tnNextViewField.setAccessible(true);
			tnNextViewField.set(tnObject, toast.getView());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setDuration(int second) {
		durationSeconds = second;
	}
	
	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}
}
