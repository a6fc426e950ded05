/*
 * Turns the raw touch stream on a TransformImageView into drag, pinch-zoom, fling, single tap,
 * double tap and long press. onTouchEvent is the only entry point. It feeds a VelocityTracker and
 * moves a touch mode between none, drag and zoom. It also posts delayed TAP and LONG_PRESS
 * messages to a GestureHandler, which calls the listeners unless a later event removes those
 * messages first. When a drag ends, MUST_CENTER flings through a shared Scroller polled by
 * FlingRunnable, and MUST_IN_RECT animates back inside mRestricRect through RestricInRectRunnable.
 * Each runnable reposts itself on the view until it is done.
 */
package com.tencent.qqgamemi.srp.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.tencent.component.utils.PlatformUtil;

/**
 * 触屏事件处理类，调整图片位置，支持缩放、拖动等
 *
 */
public class ImagePositionController {
	private static final boolean DEBUG = false;
	
	public static final String TAG = "PositionController"; 
	/**
	 * These are read once, when the class loads, from ViewConfiguration's static defaults, so they
	 * are not scaled per context.
	 */
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
	
	/**
	 * Message codes for GestureHandler; they are removed by the same codes on up and on cancel.
	 */
	private static final int SHOW_PRESS = 1;
	private static final int LONG_PRESS = 2;
	private static final int TAP = 3; 
	
	/**
	 * Holds one of the MODE_ constants. It becomes DRAG once a single finger passes the touch slop
	 * and ZOOM when a second pointer goes down, and it returns to NONE on up or cancel.
	 */
	int mTouchMode = MODE_NONE;
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	
	private Scroller mScroller;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	
	private MotionEvent mCurrentDownEvent;
	private boolean mInLongPress;
	
	/**
	 * Both start true on each down. The first is cleared once movement passes the system touch
	 * slop, the second once it passes the fixed 20px threshold. The bigger region decides whether
	 * the next down can count as a double tap.
	 */
	private boolean mAlwaysInTapRegion, mAlwaysInBiggerTapRegion;
	/**
	 * Kept squared so it can be compared directly with squared distances without a square root;
	 * this gives 400 for 20 unscaled pixels.
	 */
	private int mBiggerTouchSlopSquare = 20 * 20;
	private int mTouchSlopSquare;
	
	private boolean mIsDoubleTapping;
	private boolean mStillDown;
	private int mDoubleTapSlopSquare;//在双击事件判断中的移动阈值
	private MotionEvent mPreviousUpEvent;//第一次TAP时的ACTION_UP事件
	
	private OnGestureListener mGestureListener;
	private OnDoubleTapListener mDoubleTapListener;
	
	private int mTouchSlop;
	
	private float mLastMotionX;
	private float mLastMotionY;
	
	private VelocityTracker mVelocityTracker;
	
	boolean mIsLongpressEnabled;//是否支持长按操作
	boolean mIsDoubleTapZoomEnabled = true;//是否支持双击放大缩小功能
	
	/**
	 * These are captured when the second finger goes down. Each later move zooms to mBaseScale *
	 * currentDistance / mBaseDist.
	 */
	private float mBaseDist;
	private float mBaseScale;
	
	/**
	 * Defaults to 0, which is TYPE_MUST_CENTER, when the single-argument constructor is used.
	 */
	private int mCenterType = 0;
	public static final int TYPE_MUST_CENTER = 0;//保证图片中心对准RECT的中心
	public static final int TYPE_MUST_IN_RECT = 1;//保证图片不出RECT
	public static final int TYPE_FREE = 2;//图片自由移动，不限制位置
	
	/**
	 * The pinch pivot is fixed when the pinch starts and does not follow the fingers afterwards.
	 */
	private PointF mPivot = new PointF();
	
	private FlingRunnable mFlingRunnable;
	
	private OnImageFlingListener mImageFlingListener;
	
	private Rect mRestricRect;//限制图片活动的区域
	
	private Interpolator mInterpolator;
	
	private RestricInRectRunnable mRestrictInRectRunnable;
	
	GestureHandler mHandler;
	
	
	
	/**
	 * type selects which release behaviour follows a drag: fling, snap back into the rect, or
	 * nothing.
	 */
	public ImagePositionController(Context context, int type) {
		this(context);
		mCenterType = type;
	}
	
	public ImagePositionController(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
        mHandler = new GestureHandler();
        
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        // Squared here because every slop test below compares squared distances.
        mTouchSlopSquare = mTouchSlop * mTouchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
	}
	
	public void setOnGestureListener(OnGestureListener listener) {
		mGestureListener = listener;
	}
	
	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		mDoubleTapListener = listener;
	}
	
	public void setOnImageFlingListener(OnImageFlingListener listener) {
		mImageFlingListener = listener;
	}
	
	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mIsLongpressEnabled = isLongpressEnabled;
	}
	
	public boolean isLongpressEnabled() {
		return mIsLongpressEnabled;
	}
	
	public void setOnDoubleTapZoomEnabled(boolean isDoubleTapZoomEnabled) {
		mIsDoubleTapZoomEnabled = isDoubleTapZoomEnabled;
	}

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
	/**
	 * For example, pointers at (100,200) and (300,400) give (200,300).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		if(event.getPointerCount() == 1) {
			point.set(event.getX(), event.getY());
		} else {// 双指坐标的中点
			float x1 = event.getX(1);
		    float x0 = event.getX(0);
		    float y1 = event.getY(1);
		    float y0 = event.getY(0);
		    
		    point.set((x1 + x0) / 2, (y1 + y0) / 2);
		}
	}
	
	public void setRestricRect(Rect rect) {
		mRestricRect = rect;
	}

	/**
	 * 在图片开始拖动后，松开手指后，给图片一速度，使其再次滑动一段距离
	 * @param view TransformImageView对象
	 * @param velocityX x轴上的速度
	 * @param velocityY y轴上的速度
	 */
	public void fling(TransformImageView view, int velocityX, int velocityY) {
		// A fling only starts when at least one axis reaches the system minimum fling velocity;
		// slower releases leave the image where it is.
		if(Math.abs(velocityY) >= mMinimumVelocity || Math.abs(velocityX) >= mMinimumVelocity) {
			RectF rectf = view.getTransformRect();
			if(rectf == null)  return;
			
			int minX = 0, maxX = 0, minY = 0, maxY = 0;
			// The Scroller starts at (0,0), so the bounds are offsets equal to how far the image
			// overflows the view. For example, an image 1500 wide in a view 1000 wide gives
			// 0..500, and a negative velocityX turns this into -500..0.
			maxX = (int) Math.max(0, (rectf.width() - view.getWidth()));
			maxY = (int) Math.max(0, (rectf.height() - view.getHeight()));
			
			if(velocityX <= 0) {
				minX = -maxX;
				maxX = 0;
			}
			
			if(velocityY <= 0) {
				minY = -maxY;
				maxY = 0;
			}
			
			// One runnable is reused for every fling; reset zeroes its last position because each
			// fling restarts the scroller from the origin.
			if(mFlingRunnable == null) mFlingRunnable = new FlingRunnable(view);
			mFlingRunnable.reset();
			mScroller.fling(0, 0, velocityX, velocityY, minX, maxX, minY, maxY);
			view.post(mFlingRunnable);
			
			if(mImageFlingListener != null) {
				mImageFlingListener.onSingleImageFlingBegin();
			}
		}
		
	}
	
	/**
	 * 停止fling
	 * @param view
	 */
	public void endFling(TransformImageView view) {
		// Stopping the scroller and removing both runnables also means onSingleImageFlingEnd is
		// not called for a fling that is cut short here.
		mScroller.forceFinished(true);
		if(mFlingRunnable != null) {
			view.removeCallbacks(mFlingRunnable);
		}
		if(mRestrictInRectRunnable != null) {
			view.removeCallbacks(mRestrictInRectRunnable);
		}
	}
	
	/**
	 * 根据RECT，将当前图片位置进行调整，将其调至可视范围
	 * @param view
	 */
	public void restricInRect(TransformImageView view) {
		// Without a restricting rect this does nothing.
		if(mRestricRect == null)  return;
		RectF rectf = view.getTransformRect();
		float dx = 0, dy = 0;
		
		// These are the allowed limits for the image centre. For example, with a rect from 0 to
		// 1000 and an image 1500 wide, left is 750 and right is 250. A centre at 900 gives dx
		// -150, which brings the image's left edge to 0; a centre at 100 gives dx 150; a centre at
		// 500 gives 0.
		float left = mRestricRect.left + rectf.width() / 2;
		float right = mRestricRect.right - rectf.width() / 2;
		float top = mRestricRect.top + rectf.height() / 2;
		float bottom = mRestricRect.bottom - rectf.height() / 2;
		
		float centerX = rectf.left + rectf.width() / 2;
		float centerY = rectf.top + rectf.height() / 2;
		
		if(centerX > left) dx = left - centerX;
		if(centerX <= right) dx = right - centerX;
		if(centerY > top) dy = top - centerY;
		if(centerY <= bottom) dy = bottom - centerY;
		
		if(mRestrictInRectRunnable == null) {
			mRestrictInRectRunnable = new RestricInRectRunnable(view);
		}
		
		// The correction is animated over 150 ms rather than applied in one step.
		mRestrictInRectRunnable.startAnimation(dx, dy, 150);
	}

	/**
	 * The tracker is obtained lazily and shared across one gesture; it is released on up and on
	 * cancel.
	 */
	private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
	
    /**
     * 根据多点触屏的状态切换缩放模式
     * @param view
     * @param event
     * @return
     */
    @SuppressLint("InlinedApi")
	public boolean onTouchEvent(TransformImageView view, MotionEvent event) {
        boolean handled = false;
        
        // The event is recorded before the drawable check, but with no drawable the method returns
        // false and nothing else changes.
        acquireVelocityTrackerAndAddMovement(event);
        
        if(view.getDrawable() == null)  return handled;
        
        final int action;
        
        // When PlatformUtil.version() is 5 or more, ACTION_MASK removes the pointer-index bits, so
        // POINTER_DOWN and POINTER_UP match whichever finger caused them.
        if(PlatformUtil.version() >= 5) {
        	action = event.getAction() & MotionEvent.ACTION_MASK;
        } else {
        	action = event.getAction();
        }
        
        switch (action) {
        case MotionEvent.ACTION_POINTER_DOWN:
        	// Only the change to exactly two pointers starts a pinch; a third finger is consumed
        	// without changing the mode or the base values.
        	if(event.getPointerCount() == 2  && view.getDrawable() != null) {
            	mTouchMode = MODE_ZOOM;
            	//手指间的初始距离
            	mBaseDist = distance(event);
            	
            	//保存当前的缩放比例
            	mBaseScale = view.getZoomScale();
                //记录双指中点
            	midPoint(mPivot, event);
            	handled = true;
        	} else {
        		handled = true;
        	}
        	break;
		case MotionEvent.ACTION_POINTER_UP:
			// During POINTER_UP the count still includes the finger that is lifting, so 2 means
			// going from two fingers to one. Any zoom outside [min, max] is then animated back to
			// the nearer limit around the view centre over 200.
			if(event.getPointerCount() == 2  && mTouchMode == MODE_ZOOM) {
				if(view.getZoomScale() < view.minZoomScale()) {
					view.animationZoomTo(view.minZoomScale(), view.getWidth() / 2, view.getHeight() / 2, 200f);
				} else if(view.getZoomScale() > view.maxZoomScale()) {
					view.animationZoomTo(view.maxZoomScale(), view.getWidth() / 2, view.getHeight() / 2, 200f);
				}
			}
			handled = true;
			break;
		case MotionEvent.ACTION_DOWN:
			if(mDoubleTapListener != null) {
				// A pending TAP means the previous up happened less than DOUBLE_TAP_TIMEOUT ago.
				// Removing it stops onSingleTapConfirmed, whether or not this down turns out to be
				// a double tap.
				boolean hadTapMessage = mHandler.hasMessages(TAP);
				if(hadTapMessage) {
					mHandler.removeMessages(TAP);
				}
				
				// At this point mCurrentDownEvent still holds the first tap's down, because it is
				// only replaced further below.
				if(mCurrentDownEvent != null && mPreviousUpEvent != null && hadTapMessage && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
					mIsDoubleTapping = true;
					
					handled |= mDoubleTapListener.onDoubleTapEvent(event);
				} else {
					// Without a second down in time, this message later confirms a single tap.
					mHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
				}
			}
			
			if(mCurrentDownEvent != null) {
				mCurrentDownEvent.recycle();
			}
			
			// A copy is kept because the framework may reuse the event object; the previous copy
			// is recycled first.
			mCurrentDownEvent = MotionEvent.obtain(event);
			mAlwaysInTapRegion = true;
			mAlwaysInBiggerTapRegion = true;
			mStillDown = true;
			mInLongPress = false;
			
			if(mIsLongpressEnabled) {
				mHandler.removeMessages(LONG_PRESS);
				// The long press fires at the down time plus the tap and long-press timeouts, on
				// the same uptime clock that Handler uses for absolute times.
				mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
			}
				
			if(mGestureListener != null) {
				handled |= mGestureListener.onDown(event);
			}
			
			mLastMotionX = event.getX();
        	mLastMotionY = event.getY();
        	// This is forced to true whatever the listeners return, so the view keeps receiving
        	// the rest of the gesture.
        	handled = true;
        	
        	// A new touch stops any running fling or snap-back animation.
        	endFling(view);
        	
        	break;
		case MotionEvent.ACTION_UP:
			if(mGestureListener != null) {
				handled |= mGestureListener.onUp(event);
			}
			
			mStillDown = false;
			MotionEvent currentUpEvent = MotionEvent.obtain(event);
			// mIsDoubleTapping is only set when mDoubleTapListener exists. The double tap switches
			// zoom: any scale other than exactly 1 animates to 1, and 1 animates to 2, around the
			// view centre.
			if(mIsDoubleTapping) {
				handled |= mDoubleTapListener.onDoubleTapEvent(event);
				if(mIsDoubleTapZoomEnabled && view.getDrawable() != null) {
					if(view.getZoomScale() > 1 || view.getZoomScale() < 1) {
						view.animationZoomTo(1, view.getWidth() / 2, view.getHeight() / 2, 200f);
					} else {
						view.animationZoomTo(2, view.getWidth() / 2, view.getHeight() / 2, 200f);
					}
				}
			} else if(mInLongPress) {
				// A long press takes the place of a tap, so no tap callback follows it.
				mHandler.removeMessages(TAP);
				mInLongPress = false;
			} else if(mAlwaysInTapRegion) {
				if(mGestureListener != null) 
					handled |= mGestureListener.onSingleTapUp(event);
			} else if(mTouchMode == MODE_DRAG) {
				if(mCenterType == TYPE_MUST_CENTER) {
					final VelocityTracker velocityTracker = mVelocityTracker;
					// Units of 1000 give velocity in pixels per second, capped at the system
					// maximum fling velocity.
					velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
		            
		            final int initialVelocityX = (int) velocityTracker.getXVelocity();
		            final int initialVelocityY = (int) velocityTracker.getYVelocity();
					
		            fling(view, initialVelocityX, initialVelocityY);
				} else if(mCenterType == TYPE_MUST_IN_RECT){
					restricInRect(view);
				}
			}
			
			if(mPreviousUpEvent != null) {
				mPreviousUpEvent.recycle();
			}
			
			// This up is kept as the reference for the double-tap test on the next down.
			mPreviousUpEvent = currentUpEvent;
			
			mIsDoubleTapping = false;
			mHandler.removeMessages(SHOW_PRESS);
			mHandler.removeMessages(LONG_PRESS);
			
			mTouchMode = MODE_NONE;
			handled = true;
			// The tracker is released at the end of each gesture, and the next down obtains a
			// fresh one.
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancel();
			break;
			
		case MotionEvent.ACTION_MOVE:
			// While a long press is active, moves neither drag nor zoom the image.
			if(!mInLongPress) {
				float x = event.getX();
				float y = event.getY();
				
				//与上次记录的坐标之间的差值
				float scrollX = x - mLastMotionX;
				float scrollY = y - mLastMotionY;
				
				float diffX = Math.abs(scrollX);
				float diffY = Math.abs(scrollY);
				
				// This is the squared distance from the last recorded point. Until the slop is
				// passed, that point stays at the down position. For example, with a slop of 8
				// (square 64), a move of (6,6) gives 72 and starts a drag.
				final int deltaTotal = (int) (diffX * diffX + diffY * diffY);
				
				// 差值足够，取消tap事件，切换到拖动模式
				if(mAlwaysInTapRegion) {
					if(deltaTotal > mTouchSlopSquare) {
						// scrollX and scrollY were already measured from the down point, so the
						// first drag step still applies the whole distance moved past the slop.
						mLastMotionX = x;
						mLastMotionY = y;
						mAlwaysInTapRegion = false;
						mHandler.removeMessages(TAP);
						mHandler.removeMessages(LONG_PRESS);
					}
					
					if(deltaTotal > mBiggerTouchSlopSquare)  mAlwaysInBiggerTapRegion = false;
				}
				
				// A drag can only start from NONE, so a pinch stays in zoom mode however far the
				// fingers move.
				if(mTouchMode == MODE_NONE && deltaTotal > mTouchSlopSquare) {
					mTouchMode = MODE_DRAG;
				}
				
				if(mTouchMode == MODE_DRAG) {
					mLastMotionX = x;
					mLastMotionY = y;
					
					// MUST_CENTER moves the image with postTranslateCenter; the other types use
					// panBy.
					if(mCenterType == TYPE_MUST_CENTER) {
						view.postTranslateCenter(scrollX, scrollY);
					} else {
						view.panBy(scrollX, scrollY);
					}
				} else if(mTouchMode == MODE_ZOOM) {
					if(event.getPointerCount() == 2) {
						float dist = distance(event);
	                    // For example, fingers starting 200 apart at scale 1.5 and now 300 apart
	                    // give 1.5 * 1.5 = 2.25. The scale is not limited here; it is clamped to
	                    // min/max on pointer up.
	                    float scale = dist / mBaseDist;
	                    view.zoomTo(mBaseScale * scale, mPivot.x, mPivot.y);
					}
				}
				handled = true;
			}
			break;
		default:
			// Any other action is reported as not handled.
			handled = false;
			break;

		}
        
        return handled;
	}

	/**
	 * Clears the pending messages, the flags, the mode and the tracker; a running fling or
	 * snap-back keeps going.
	 */
	private void cancel() {
		mHandler.removeMessages(SHOW_PRESS);
        mHandler.removeMessages(LONG_PRESS);
        mHandler.removeMessages(TAP);

        mIsDoubleTapping = false;
        mStillDown = false;
        mTouchMode = MODE_NONE;
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        if (mInLongPress) {
            mInLongPress = false;
        }
        releaseVelocityTracker();
	}
	
	/**
	 * Three conditions must all hold: the first tap stayed within the 20px region, the second down
	 * came within DOUBLE_TAP_TIMEOUT of the first up, and it landed within the double-tap slop of
	 * the first down, not of the first up.
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		if(mAlwaysInBiggerTapRegion) {
			if(secondDown.getEventTime() - firstUp.getEventTime() <= DOUBLE_TAP_TIMEOUT) {
				int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
				int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
				return (deltaX * deltaX + deltaY * deltaY) < mDoubleTapSlopSquare;
			}
		}
		
		return false;
	}
	
	/**
	 * Runs from the handler. Setting mInLongPress makes later moves ignored and makes the up skip
	 * the tap and drag handling.
	 */
	private void dispatchLongPress() {
		mHandler.removeMessages(TAP);
		mInLongPress = true;
		if(mGestureListener != null) {
			mGestureListener.onLongPress(mCurrentDownEvent);
		}
	}
	
	
	/**
	 * 手势监听器
	 *
	 */
	public interface OnGestureListener {
		boolean onDown(MotionEvent e);
		boolean onUp(MotionEvent e);
		boolean onSingleTapUp(MotionEvent e);
		boolean onLongPress(MotionEvent e);
	}
	
	/**
	 * 双击事件监听器
	 *
	 */
	public interface OnDoubleTapListener {
		boolean onSingleTapConfirmed(MotionEvent e);
		boolean onDoubleTap(MotionEvent e);
		boolean onDoubleTapEvent(MotionEvent e);
	}
	
	/**
	 * 图片fling监听器
	 *
	 */
	public interface OnImageFlingListener {
		void onSingleImageFlingBegin();
		void onSingleImageFlingEnd();
	}
	
	/**
	 * The no-argument Handler attaches to the looper of the thread that builds the controller, so
	 * the delayed gesture callbacks run on that thread.
	 */
	private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case LONG_PRESS:
                dispatchLongPress();
                break;
                
            case TAP:
                // If the user's finger is still down, do not count it as a tap
                if (mDoubleTapListener != null) {
                    // If the finger is still down when the timeout ends, the tap is dropped and
                    // not confirmed later.
                    if (!mStillDown) {
                        mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent);
                    }
                }
                break;

            default:
                // Any code other than LONG_PRESS or TAP throws.
                throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
	
	/**
	 * Moves the image by a total offset (deltX, deltY) over duration ms, applying only the change
	 * since the previous frame each time. lastX and lastY record how much has already been
	 * applied.
	 */
	class RestricInRectRunnable implements Runnable {
		float lastX = 0;
		float lastY = 0;
		float deltX, deltY;
		TransformImageView imageView;
		long startTime;
		int duration;
		
		public RestricInRectRunnable(TransformImageView view) {
			imageView = view;
		}
		
		public void startAnimation(float dx, float dy, int duration) {
			startTime = System.currentTimeMillis();
			deltX = dx;
			deltY = dy;
			lastX = 0;
			lastY = 0;
			this.duration = duration;
			imageView.post(this);
		}

		@Override
		public void run() {
			boolean finished = true;
			long currentTime = System.currentTimeMillis();
			
			// This is the elapsed fraction of the duration, capped at 1. For example, 75 ms into
			// 150 gives 0.5, which AccelerateInterpolator's default curve (t squared) turns into
			// 0.25 of the offset.
			float currentMs = Math.min((currentTime - startTime) / (float)duration, 1.0f);
			if(currentMs < 1) {
				finished = false;
			}
			
			currentMs = Math.max(Math.min(currentMs, 1.0f), 0.0f);
			
			if(mInterpolator == null) {
				mInterpolator = new AccelerateInterpolator();
			}
			
			currentMs = mInterpolator.getInterpolation(currentMs);
			
			float newX = currentMs * deltX;
			float newY = currentMs * deltY;
			
			// Applying differences makes the panBy calls add up to exactly deltX and deltY when
			// the fraction reaches 1.
			float dx = newX - lastX;
			float dy = newY - lastY;
			
			lastX = newX;
			lastY = newY;
			
			imageView.panBy(dx, dy);
			
			// The runnable reposts until the full duration has passed; the last frame always runs
			// with a fraction of 1.
			if(!finished) {
				imageView.post(this);
			}
		}
	}
	
	/**
	 * Polls the shared mScroller. Its position is an offset from (0,0), so each frame moves the
	 * image centre by the change since the last frame.
	 */
	class FlingRunnable implements Runnable {

		float lastX = 0f;
		float lastY = 0f;
		
		TransformImageView imageView;
		
		public FlingRunnable(TransformImageView view) {
			this.imageView = view;
		}
		
		
		public void reset() {
			lastX = 0f;
			lastY = 0f;
		}
		
		@Override
		public void run() {
			// computeScrollOffset returns false once the fling is finished; the end listener then
			// fires once and the runnable stops reposting.
			if(mScroller.computeScrollOffset()) {
				final int newX = mScroller.getCurrX();
	            final int newY = mScroller.getCurrY();
	            
	            float dx = newX - lastX;
	            float dy = newY - lastY;
	            
	            lastX = newX;
	            lastY = newY;
	            
	            imageView.postTranslateCenter(dx, dy);
	            imageView.post(this);
			} else if(mImageFlingListener != null) {
				mImageFlingListener.onSingleImageFlingEnd();
			}
		}
		
	}

}
