/*
 * Runs a floating panel's lifecycle on the main thread. The panel is displayed either through a
 * CustomToast or by adding its FloatViewContainer to the WindowManager, and init fixes which mode
 * applies from FloatPanelUtil.isNeedPremissionPhone. Callers use show, hide and finish, which pick
 * the mode-specific inner method and run it through runOnUIThread. Those inner methods report
 * create, start, hide and finish to the FloatViewManager. The package-private dispatch methods run
 * the overridable lifecycle hooks on the main thread, and a RuntimeException is thrown if a hook
 * skipped its super call. Dialogs are cached by id and dismissed in onDestroy.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.support.v6.app.dialog.BaseDialog;
import com.tencent.qqgamemi.plugin.support.v6.utils.FloatPanelUtil;

/**
 * Hosts a floating panel in one of two modes, chosen once at construction. In toast mode it is
 * shown through CustomToast; otherwise it is added directly to the WindowManager. Every show, hide,
 * finish and attributes call branches on isNeedPremissionPhone.
 */
public class FloatPanel
  implements KeyEvent.Callback, FloatViewContainer.FloatContainerListener
{
  private static final String TAG = "FloatPanel";

  public static final int RESULT_CANCELED = 0;
  public static final int RESULT_OK = -1;
  public static final int LANDSCAPE = 0;
  public static final int PORTRAIT = 1;

  /**
   * Window-mode layout params, filled by initFloatViewContainer; getAttributes returns them only
   * when isNeedPremissionPhone is false, otherwise the toast's own layoutParams are used.
   */
  private final android.view.WindowManager.LayoutParams mWindowAttributes = new android.view.WindowManager.LayoutParams();
  FloatViewContainer mViewContainer;
  private FloatViewIntent mIntent;
  private boolean mFinished;
  WindowManager mWindowManager;
  private boolean mShowing;
  private Context mContext;
  private LayoutInflater mLayoutInflater;
  private int mResultCode = 0;
  private Intent mResultData;
  private SparseArray<ManagedDialog> mManagedDialogs;
  private volatile boolean mFinishOnTouchOutside;
  private Handler mUIHandler;
  private FloatViewManager mPluginViewManager;
  /**
   * True once mViewContainer has been added to the WindowManager, so showInner adds it at most
   * once; finishInner resets it.
   */
  private boolean mAttatched;
  /**
   * Panel size chosen by setOrientation; initFloatViewContainer copies it into the window width
   * and height.
   */
  int mScreenWidth;
  int mScreenHeight;
  private DisplayMetrics mDisplayMetrics;
  private boolean mCreated;
  /**
   * Cleared before each lifecycle hook and set by the base implementations; checkSuperMethodCalled
   * reads it right after the hook returns.
   */
  private volatile boolean mCalled;
  private OnKeyListener mOnKeyListener;
  private CustomToast miToast;
  /**
   * Set once in init, which prepares only the objects of the chosen mode (miToast in toast mode),
   * so every branch assumes it keeps that value.
   */
  public boolean isNeedPremissionPhone = false;
  private Runnable mCreateAction = new Runnable()
  {
    public void run()
    {
      // Second guard besides dispatchOnCreate: two posts queued before either ran would otherwise
      // call onCreate twice.
      if (!FloatPanel.this.mCreated)
      {
        // Reset first so a true left over from an earlier hook cannot satisfy the check.
        FloatPanel.this.mCalled = false;
        FloatPanel.this.onCreate();
        FloatPanel.this.checkSuperMethodCalled("onCreate()");
        // Set only after the check passes; if the check throws, mCreated stays false.
        FloatPanel.this.mCreated = true;
      }
    }
  };
  private Runnable mStartAction = new Runnable()
  {
    public void run()
    {
      FloatPanel.this.mCalled = false;
      FloatPanel.this.onStart();
      FloatPanel.this.checkSuperMethodCalled("onStart()");
    }
  };
  private Runnable mStopAction = new Runnable()
  {
    public void run()
    {
      FloatPanel.this.mCalled = false;
      FloatPanel.this.onStop();
      FloatPanel.this.checkSuperMethodCalled("onStop()");
    }
  };
  private Runnable mDestroyAction = new Runnable()
  {
    public void run()
    {
      FloatPanel.this.mCalled = false;
      FloatPanel.this.onDestroy();
      FloatPanel.this.checkSuperMethodCalled("onDestroy()");
    }
  };

  private Runnable mShowAction = new Runnable() {
	@Override
	public void run() {
		if(isNeedPremissionPhone)
			showMiExToast();
		else
			showInner();
	}
  };

  private Runnable mFinishAction = new Runnable() {
	@Override
	public void run() {
		if(isNeedPremissionPhone)
			finishMiInner();
		else 
			finishInner();
	}
  };

  /**
   * Orientation -1 matches no case in setOrientation, so the display's reported width and height
   * are kept.
   */
  public FloatPanel(Context context)
  {
    init(context, -1);
  }

  public FloatPanel(Context context, int orientation)
  {
    init(context, orientation);
  }

  private void init(Context context, int orientation)
  {
    this.mContext = context;
    this.mUIHandler = new Handler(Looper.getMainLooper());
    this.mPluginViewManager = FloatViewManager.getDefaultViewManager();
    this.mViewContainer = new FloatViewContainer(context);
    this.mViewContainer.setFloatContainerListener(this);
    // "window" is the window service name; the application context is used to obtain it.
    this.mWindowManager = ((WindowManager)context.getApplicationContext().getSystemService("window"));
    this.mDisplayMetrics = new DisplayMetrics();
    // Metrics are read once here, so later rotations do not change mScreenWidth or mScreenHeight.
    this.mWindowManager.getDefaultDisplay().getMetrics(this.mDisplayMetrics);
    // Must run before initFloatViewContainer, which copies the resulting size into
    // mWindowAttributes.
    setOrientation(orientation);
    
    this.isNeedPremissionPhone = FloatPanelUtil.isNeedPremissionPhone(context);
    if(this.isNeedPremissionPhone)
    	initMiExToast(context);
    else
    	initFloatViewContainer(context);
  }

  /**
   * Example: a display reporting 1080x1920 gives 1920 wide by 1080 high for LANDSCAPE, and 1080 by
   * 1920 for PORTRAIT. Calling this after construction changes getScreenWidth and getScreenHeight
   * but not mWindowAttributes.
   */
  protected void setOrientation(int orientation)
  {
    switch (orientation)
    {
    case LANDSCAPE:
      this.mScreenWidth = Math.max(this.mDisplayMetrics.widthPixels, this.mDisplayMetrics.heightPixels);
      this.mScreenHeight = Math.min(this.mDisplayMetrics.widthPixels, this.mDisplayMetrics.heightPixels);
      break;
    case PORTRAIT:
      this.mScreenWidth = Math.min(this.mDisplayMetrics.widthPixels, this.mDisplayMetrics.heightPixels);
      this.mScreenHeight = Math.max(this.mDisplayMetrics.widthPixels, this.mDisplayMetrics.heightPixels);
      break;
    default:
      this.mScreenWidth = this.mDisplayMetrics.widthPixels;
      this.mScreenHeight = this.mDisplayMetrics.heightPixels;
    }
  }

  protected int getScreenWidth()
  {
    return this.mScreenWidth;
  }

  protected int getScreenHeight()
  {
    return this.mScreenHeight;
  }

  /**
   * Places the window at origin 0,0 and sizes it to mScreenWidth by mScreenHeight; the remaining
   * fields are fixed constants.
   */
  private void initFloatViewContainer(Context context)
  {
    this.mWindowAttributes.x = 0;
    this.mWindowAttributes.y = 0;
    this.mWindowAttributes.format = 1;
    this.mWindowAttributes.gravity = 51;
    
    this.mWindowAttributes.type = 2005;
    
    this.mWindowAttributes.softInputMode = 18;
    this.mWindowAttributes.flags = 256;
    this.mWindowAttributes.width = this.mScreenWidth;
    this.mWindowAttributes.height = this.mScreenHeight;
  }
  
  private void initMiExToast(Context context)
  {
	this.miToast = new CustomToast(context);
	this.miToast.setDuration(Toast.LENGTH_SHORT);
  }
  
  public FloatViewIntent getIntent()
  {
    return this.mIntent;
  }

  public void setIntent(FloatViewIntent newIntent)
  {
    this.mIntent = newIntent;
  }

  public View getViewContainer()
  {
    return this.mViewContainer;
  }
  
  /**
   * Valid only in toast mode, because miToast is created only there.
   */
  public void setGravity(int gravity,int xOffset,int yOffset)
  {
	this.miToast.setGravity(gravity,xOffset,yOffset);  
  }

  /**
   * Checked here to avoid posting a runnable that would do nothing.
   */
  void dispatchOnCreate()
  {
    if (!this.mCreated)
      runOnUIThread(this.mCreateAction);
  }

  void dispatchOnStart()
  {
    runOnUIThread(this.mStartAction);
  }

  void dispatchOnStop()
  {
    runOnUIThread(this.mStopAction);
  }

  void dispatchOnDestroy()
  {
    runOnUIThread(this.mDestroyAction);
  }

  void dispatchOnNewIntent(final FloatViewIntent intent)
  {
    runOnUIThread(new Runnable()
    {
      public void run()
      {
        FloatPanel.this.onNewIntent(intent);
      }
    });
  }

  void dispatchPanelResult(final int requestCode, final int resultCode, final Intent data)
  {
    runOnUIThread(new Runnable()
    {
      public void run()
      {
        FloatPanel.this.onFloatPanelResult(requestCode, resultCode, data);
      }
    });
  }

  /**
   * Overrides of these hooks must call super, or the dispatching runnable throws a
   * RuntimeException naming the hook.
   */
  protected void onCreate()
  {
    this.mCalled = true;
  }

  protected void onStart()
  {
    this.mCalled = true;
  }

  protected void onStop()
  {
    this.mCalled = true;
  }

  /**
   * Dismisses only the dialogs currently showing, then drops the whole cache; a later showDialog
   * builds a new cache and new dialogs through onCreateDialog.
   */
  protected void onDestroy()
  {
    this.mCalled = true;
    if (this.mManagedDialogs != null)
    {
      int numDialogs = this.mManagedDialogs.size();
      for (int i = 0; i < numDialogs; i++)
      {
        ManagedDialog md = this.mManagedDialogs.valueAt(i);
        if (md.mDialog.isShowing())
          md.mDialog.dismiss();
      }
      this.mManagedDialogs = null;
    }
  }

  protected void onNewIntent(FloatViewIntent intent)
  {
  }

  protected void onFloatPanelResult(int requestCode, int resultCode, Intent data)
  {
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  }

  protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
  }

  /**
   * These start and request methods do nothing when no FloatViewManager is available.
   */
  public void startFloatPanel(FloatViewIntent intent)
  {
    if (this.mPluginViewManager != null)
      this.mPluginViewManager.startFloatPanel(this, intent);
  }

  public void startFloatPanelForResult(FloatViewIntent intent, int requestCode)
  {
    if (this.mPluginViewManager != null)
      this.mPluginViewManager.startFloatPanelForResult(this, intent, requestCode);
  }

  public void startActivityForResult(boolean moveTaskToBack, Intent intent, int requestCode)
  {
    if (this.mPluginViewManager != null)
      this.mPluginViewManager.startActivityForResult(this, moveTaskToBack, intent, requestCode);
  }
  
  public void requestPermissions(boolean moveTaskToBack, String[] permissions, int requestCode)
  {
    if (this.mPluginViewManager != null)
      this.mPluginViewManager.requestPermissions(this, moveTaskToBack, permissions, requestCode);
  }
  
  public void show()
  {
    runOnUIThread(this.mShowAction);
  }

  public void hide()
  {
    hide(true);
  }

  //通过 CustomToast 显示面板，不添加到 WindowManager
  private void showMiExToast()
  {
	if(this.mViewContainer == null)
		  return;

    // hideMiinner clears mShowing, so after a hide this branch is skipped and the else branch sets
    // the view and shows the toast again.
    if (this.mShowing)
    {
      this.mViewContainer.setVisibility(View.VISIBLE);
    }
    else
    {
      // Create is reported only while onCreate has not yet run; start is reported each time the
      // panel goes from not showing to showing.
      if ((!this.mCreated) && (this.mPluginViewManager != null))
        this.mPluginViewManager.reportPanelCreate(this);

      if (this.mPluginViewManager != null)
        this.mPluginViewManager.reportPanelStart(this);

      // mShowing becomes true only when a toast exists, so without one every show repeats the
      // reports.
      if (this.miToast != null) {
        this.miToast.setView(this.mViewContainer);
        this.miToast.show();
        this.mShowing = true;
        this.mViewContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  private void showInner()
  {
	  
    if (this.mViewContainer == null)
      return;

    if (this.mShowing)
    {
      this.mViewContainer.setVisibility(View.VISIBLE);
    }
    else
    {
      if ((!this.mCreated) && (this.mPluginViewManager != null))
        this.mPluginViewManager.reportPanelCreate(this);

      if (this.mPluginViewManager != null)
        this.mPluginViewManager.reportPanelStart(this);

      // After hideinner the view is still attached but mShowing is false; only visibility is
      // restored, because adding an attached view to the WindowManager again would throw.
      if (!this.mAttatched)
      {
        WindowManager.LayoutParams l = getAttributes();
        this.mWindowManager.addView(this.mViewContainer, l);
        this.mShowing = true;
        this.mAttatched = true;
      }
      else
      {
        this.mShowing = true;
      }

      this.mViewContainer.setVisibility(View.VISIBLE);
      Log.i(TAG, "showInner");
    }
  }

  public void finish()
  {
    runOnUIThread(this.mFinishAction);
  }

  private void finishMiInner()
  {
	// mFinished makes repeated finish calls return early, but it is set only when miToast exists.
	if(this.mViewContainer == null || this.mFinished)
		return;
	
    if (this.mPluginViewManager != null){
        // Finish is reported with the current result code and data before the toast is hidden.
        this.mPluginViewManager.reportPanelFinish(this, this.mResultCode, this.mResultData);
    }

    if (this.miToast != null) {
        this.miToast.hide();
        this.mFinished = true;
        this.mShowing = false;
    }
  }
  
  private void finishInner()
  {
    if (this.mViewContainer == null)
      return;

    if (this.mFinished)
      return;
    // If removeView throws, mFinished stays false, so a later finish retries removal, while the
    // finally block still reports finish and clears the showing and attached flags on every
    // attempt.
    try
    {
      this.mWindowManager.removeView(this.mViewContainer);
      this.mFinished = true;
    }
    catch (Exception e)
    {
      LogUtil.w("FloatPanel", e.getMessage(), e);
    }
    finally
    {
      if (this.mPluginViewManager != null)
        this.mPluginViewManager.reportPanelFinish(this, this.mResultCode, this.mResultData);

      this.mShowing = false;
      this.mAttatched = false;
    }
  }

  /**
   * The flag is passed through to reportPanelHide; hide() passes true.
   */
  void hide(final boolean mauanl)
  {
    runOnUIThread(new Runnable()
    {
      public void run()
      {
        if(isNeedPremissionPhone)
        	FloatPanel.this.hideMiinner(mauanl);
        else
        	FloatPanel.this.hideinner(mauanl);
      }
    });
  }
  
  private void hideMiinner(boolean mauanl)
  {
	  // mShowing is cleared unconditionally, but the hide is reported only on an actual change
	  // from visible to GONE, so repeated hides report once.
	  this.mShowing = false;
	  if (this.mViewContainer != null && this.mViewContainer.getVisibility() != View.GONE)
	  {
	      this.mViewContainer.setVisibility(View.GONE);
	      if (this.mPluginViewManager != null)
	        this.mPluginViewManager.reportPanelHide(this, mauanl);
	  }
  }
  private void hideinner(boolean mauanl)
  {
    this.mShowing = false;
    if ((this.mViewContainer != null) && (this.mViewContainer.getVisibility() != View.GONE))
    {
      this.mViewContainer.setVisibility(View.GONE);
      if (this.mPluginViewManager != null)
        this.mPluginViewManager.reportPanelHide(this, mauanl);
    }
    Log.i(TAG, "hideinner:" + mauanl);
  }

  /**
   * mViewContainer is created in init, so these delegations rely on it being non-null after
   * construction.
   */
  public View findViewById(int id)
  {
    return this.mViewContainer.findViewById(id);
  }

  /**
   * onContentChange runs after the container holds the new content, letting subclasses react to
   * it.
   */
  public void setContentView(int layoutResID)
  {
    this.mViewContainer.setContentView(layoutResID);
    onContentChange();
  }

  public void setContentView(View view)
  {
    this.mViewContainer.setContentView(view);
    onContentChange();
  }

  protected void setBackgroundResource(int resid)
  {
    this.mViewContainer.setBackgroundResource(resid);
  }

  protected void setBackground(Drawable background)
  {
    this.mViewContainer.setBackgroundDrawable(background);
  }

  protected void onContentChange()
  {
  }

  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // The key listener gets the first chance; returning true stops the event there.
    if ((this.mOnKeyListener != null) && (this.mOnKeyListener.onKey(event.getKeyCode(), event)))
      return true;
    
    // KeyEvent.dispatch routes to this panel's onKeyDown, onKeyUp and related callbacks. Passing
    // the container's dispatcher state lets startTracking in onKeyDown make isTracking true in
    // onKeyUp.
    return event.dispatch(this, this.mViewContainer != null ? this.mViewContainer.getKeyDispatcherState() : null, this); 
  }

  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    return onTouchEvent(ev);
  }

  public void onTouchOutside()
  {
    // Finishes only if setFinishOnTouchOutside(true) was called earlier.
    if (this.mFinishOnTouchOutside)
      finish();
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    return false;
  }

  public void setOnKeyListener(OnKeyListener onKeyListener)
  {
    this.mOnKeyListener = onKeyListener;
  }

  public LayoutInflater getLayoutInflater()
  {
    if (this.mLayoutInflater == null)
      this.mLayoutInflater = LayoutInflater.from(this.mContext);
    return this.mLayoutInflater;
  }

  public Context getContext()
  {
    return this.mContext;
  }

  /**
   * Window mode copies the fields into its own params, so later edits to a have no effect there;
   * toast mode stores the reference itself.
   */
  public void setAttributes(android.view.WindowManager.LayoutParams a)
  {
    if (this.isNeedPremissionPhone)
    	this.miToast.layoutParams = a;
    else
    	this.mWindowAttributes.copyFrom(a);
  }

  public final android.view.WindowManager.LayoutParams getAttributes()
  {
	return this.isNeedPremissionPhone ? this.miToast.layoutParams : this.mWindowAttributes;
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean t = false;
    // Starting tracking on back key down lets onKeyUp recognize a complete, uncanceled back press.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      event.startTracking();
      t = true;
    }
    return t;
  }

  public boolean onKeyLongPress(int keyCode, KeyEvent event)
  {
    return false;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean t = false;
    // A tracked, uncanceled back key-up calls onBackPressed, which by default finishes the panel.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isTracking()) && (!(event.isCanceled())))
    {
      onBackPressed();
      t = true;
    }
    return t;
  }

  public void setFinishOnTouchOutside(boolean finish)
  {
    // Only a change of value touches the flags. The mask in the clear branch is the bitwise
    // complement of the one in the set branch, so true sets that bit and false clears it in
    // whichever params getAttributes returns.
    if (finish != this.mFinishOnTouchOutside)
    {
      if (finish)
        getAttributes().flags |= 262144;
      if (!(finish))
        getAttributes().flags &= -262145;
      this.mFinishOnTouchOutside = finish;
    }
  }

  public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
  {
    return false;
  }

  public void onBackPressed()
  {
    finish();
  }

  public boolean isFinishing()
  {
    return this.mFinished;
  }

  public boolean isShowing()
  {
    return this.mShowing;
  }

  public WindowManager getWindowManager()
  {
    return this.mWindowManager;
  }

  /**
   * Synchronized because finish may read mResultCode and mResultData on the main thread while this
   * runs on another; mResultCode starts as 0, equal to RESULT_CANCELED.
   */
  public final void setResult(int resultCode)
  {
    synchronized (this)
    {
      this.mResultCode = resultCode;
      this.mResultData = null;
    }
  }

  public final void setResult(int resultCode, Intent data)
  {
    synchronized (this)
    {
      this.mResultCode = resultCode;
      this.mResultData = data;
    }
  }

  /**
   * Throws when the hook just run did not reach its base implementation, since only those set
   * mCalled.
   */
  private void checkSuperMethodCalled(String method)
  {
    if (!(this.mCalled))
      throw new RuntimeException("FloatPanel " + getClass().getName() + " did not call through to super." + method);
  }

  protected BaseDialog onCreateDialog(int id)
  {
    return null;
  }

  protected BaseDialog onCreateDialog(int id, Bundle args)
  {
    return onCreateDialog(id);
  }

  public final void showDialog(int id)
  {
    showDialog(id, null);
  }

  
  /**
   * Each id creates its dialog only once, with the first args; later calls store the new args and
   * show the cached dialog again. When onCreateDialog returns null, nothing is cached, so the next
   * call asks again.
   */
  public final boolean showDialog(int id, Bundle args)
  {
    if (this.mManagedDialogs == null)
      this.mManagedDialogs = new SparseArray();

    ManagedDialog md = this.mManagedDialogs.get(id);
    if (md == null)
    {
      md = new ManagedDialog();
      md.mDialog = createDialog(Integer.valueOf(id), null, args);
      if (md.mDialog == null)
        return false;
      this.mManagedDialogs.put(id, md);
    }

    md.mArgs = args;

    md.mDialog.show();
    return true;
  }

  /**
   * Dismisses but keeps the cached dialog, so the next showDialog for this id reuses it;
   * removeDialog also drops it from the cache.
   */
  public final void dismissDialog(int id)
  {
    if (this.mManagedDialogs == null)
      return;

    ManagedDialog md = this.mManagedDialogs.get(id);
    if (md == null)
      return;

    md.mDialog.dismiss();
  }

  private BaseDialog createDialog(Integer dialogId, Bundle state, Bundle args)
  {
    return onCreateDialog(dialogId.intValue(), args);
  }

  public final void removeDialog(int id)
  {
    if (this.mManagedDialogs == null)
      return;

    ManagedDialog md = this.mManagedDialogs.get(id);
    if (md == null)
      return;

    md.mDialog.dismiss();
    this.mManagedDialogs.remove(id);
  }

  /**
   * On the main thread the action runs inline, so show, hide and finish take effect before they
   * return; other threads post to the main-looper handler. A null action is ignored.
   */
  public void runOnUIThread(Runnable action)
  {
    if (action != null)
    {
      if (Looper.myLooper() == Looper.getMainLooper())
        action.run();
      else
        this.mUIHandler.post(action);
    }
  }

  public boolean isManualManage()
  {
    return false;
  }

  /**
   * Cache entry per dialog id; mArgs holds the args from the latest showDialog call.
   */
  private static class ManagedDialog
  {
    BaseDialog mDialog;
    Bundle mArgs;
  }

  public static abstract interface OnKeyListener
  {
    public abstract boolean onKey(int keyCode, KeyEvent event);
  }
}
