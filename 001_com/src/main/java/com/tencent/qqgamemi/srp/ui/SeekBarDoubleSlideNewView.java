/*
 * Draws a video trim bar in which two edge thumbs bound a selected range on a track, a play marker
 * sits between them, and the start and end times are printed above. Thumb positions are kept as
 * pixel x offsets (mOffsetLow, mOffsetHigh, mOffsetPlay) inside a track padded by mTextWidth on
 * each side. onDraw turns them into percentages, formats the times, publishes the cut timestamps
 * and cut length, draws, and reports progress to the listener. onTouchEvent hit-tests a press with
 * getAreaFlag, then moves one edge or the whole range on each move and calls invalidate.
 * setVideoTime must run before the first draw, since it creates the text paint and sets the
 * padding that onMeasure uses.
 */
package com.tencent.qqgamemi.srp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.agent.root.RootRecordTask;
import com.tencent.qqgamemi.srp.util.DateUtil;

import java.math.BigDecimal;

/**
 * Progress values passed in and out are percentages of the track from 0 to 100, while offsets are
 * pixels from the view's left edge.
 */
public class SeekBarDoubleSlideNewView extends View
{

    private static final String TAG = "SeekBarDoubleSlideView";
    
    public interface OnSeekBarChangeListener {
        
    	/**
    	 * onDraw passes the play, low and high percentages in that order, so progress1 is the play
    	 * position, not the low edge; the flags tell which part the last gesture moved.
    	 */
    	public void onProgressChanged(SeekBarDoubleSlideNewView kSeekBar, double progress1, double progress2, double progress3, boolean isLowThumbMoved, boolean isHighThumbMoved, boolean isPlayThumbMoved);
        
        /**
         * Called on each ACTION_DOWN, before hit-testing.
         */
        public void onProgressBefore();

        /**
         * Called on ACTION_UP or ACTION_CANCEL, after the pressed looks are cleared.
         */
        public void onProgressAfter();
        
    }

    /**
     * Last touch x during a middle-area drag; each move shifts the range by the difference from
     * it, then stores the new x.
     */
    private double mOffsetScollBarTemp = 0;

    /**
     * The low thumb is drawn ending at mOffsetLow, the high thumb starting at mOffsetHigh, and the
     * play marker starting at mOffsetPlay.
     */
    private double mOffsetLow = 0, mOffsetHigh = 0, mOffsetPlay = 0;
    
    /**
     * Pixel gap mOffsetHigh minus mOffsetLow, recomputed by getAreaFlag and by each move.
     */
    private double mDistanceThumb =0.0;

    // 最小宽度值
    private double mMinDistance =0;

    // 最大宽度值
    private double mMaxDistance = 100;

    // 刻度尺长度
    private int mDistance =0;
    
    /**
     * Computed once in the constructor; onMeasure ignores the height spec and always uses this
     * value.
     */
    private int mTotalHeight = 0;
    
	private int mVideoTime;//视频总时长s

	/**
	 * Whole seconds between the shown end and start, set by showSeekTime.
	 */
	private int mCutTime;//截取时间
	
	private int mFlag =0;//对应不同区域标识，0：无效 1：左图标 2：右图标 3：滑块

	/**
	 * onMeasure turns these percentages back into offsets, so positions set through the
	 * setProgress methods survive a re-measure.
	 */
	private double defaultScreenLow = 0,defaultScreenHigh = 100,DefaultScreenPlay=0;///默认进度
	
	private double currentProgressLow = 0,currentProgressHigh = 100,currentProgressPlay=0;///滑动时拖放进度
	
	/**
	 * Set by the setProgress methods and cleared on a touch down when a listener is set; while
	 * true, onDraw does not call onProgressChanged.
	 */
	private boolean isEdit = false;
	
	private boolean mIsLowThumbMoved = false;
	private boolean mIsHighThumbMoved = false;
	/**
	 * Starts true, so a draw before any touch reports the play marker as the moved part.
	 */
	private boolean mIsPlayThumbMoved = true;
	
	/**
	 * One-element arrays of milliseconds, rebuilt on every draw by setTimeStamp.
	 */
	private long[] mStartTimeStampArray;
	private long[] mEndTimeStampArray;	
	private String mStartTimeSecond = "00:00:00";
	private String mEndTimeSecond = "00:00:00";
	
	//0正常，非0时为第几个模块，1：进度条模块，2：词条模块，3：滑块模块
	private int guidState =0;
	
	private static final int TEN_SECONDS=0;//最小剪切时间
	
	private static final int TWO_MINUTES=Integer.MAX_VALUE; //最大剪切时间
	
	private Paint mTextPaint;//时间文字画笔
	
	/**
	 * These field initializers run after the View super constructor and before the constructor
	 * body, so the sizes are ready when mTotalHeight is computed.
	 */
	private int mTextSize = getResources()
			.getDimensionPixelSize(R.dimen.font_size_24);//字体大小
	
	/**
	 * Space kept at each end of the track for the time labels: the measured width of the end-time
	 * string plus mTextOffset, set by calculateTextWidth and 0 until setVideoTime runs.
	 */
	private int mTextWidth;//时间文字宽度

	/**
	 * The play marker is drawn at this height instead of its intrinsic height.
	 */
	private int mPlayHeight = getResources()
			.getDimensionPixelSize(R.dimen.padding_width_12);//播放图标高度

	private int mTextMarginSeekBar = getResources()
			.getDimensionPixelSize(R.dimen.padding_width_8);
	
	private int mThumbMarginSeekBar = getResources()
			.getDimensionPixelSize(R.dimen.padding_width_8);
	
	private int mTextOffset = getResources().getDimensionPixelOffset(R.dimen.padding_width_6);
	
	private Drawable notScrollBarBg;
	private Drawable hasScrollBarBg;
	 
	private Drawable mThumbLow;
	private Drawable mThumbHigh;
	private Drawable mThumbPlay;
	
    private int mScollBarWidth;
    private int mScollBarHeight;
    private int mNormalScollBarWidth;
    private int mNormalScollBarHeight;
    
    private int mThumbWidth;
    private int mThumbHeight;
    
    private int mThumbPlayWidth;
    private int mThumbPlayHeight;

    private static final int[] STATE_NORMAL = {};
    /**
     * Applied to the thumbs and the outline while they are dragged; STATE_NORMAL clears all
     * states.
     */
    private static final int[] STATE_PRESSED = { android.R.attr.state_pressed,
            android.R.attr.state_window_focused };
    
    /**
     * getAreaFlag returns one of these, and mFlag keeps it for the rest of the gesture.
     */
    private static final int CLICK_INVAILD = 0;
    private static final int CLICK_ON_LOW = 1;
    private static final int CLICK_ON_HIGH = 2;
    private static final int CLICK_MIDDLE_AREA = 3;
    
    private OnSeekBarChangeListener mBarChangeListener;

    
    public SeekBarDoubleSlideNewView(Context context) {
    	this(context, null);
    }

    public SeekBarDoubleSlideNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SeekBarDoubleSlideNewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = getResources();
        notScrollBarBg = resources.getDrawable(R.drawable.seek_bar);
        hasScrollBarBg = resources.getDrawable(R.drawable.seek_bar_bg_normal);
        mThumbLow = resources.getDrawable(R.drawable.seek_bar_handle_left);
        mThumbHigh = resources.getDrawable(R.drawable.seek_bar_handle_right);
        mThumbPlay=resources.getDrawable(R.drawable.play_seek_bar);
        mThumbLow.setState(STATE_NORMAL);
        mThumbHigh.setState(STATE_NORMAL);
        notScrollBarBg.setState(STATE_NORMAL);

        //轮廓ScrollBar宽
        mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
        //轮廓ScrollBar高
        mScollBarHeight = notScrollBarBg.getIntrinsicHeight();
        //实际ScrollBar宽
        mNormalScollBarWidth = hasScrollBarBg.getIntrinsicWidth();
        //实际ScrollBar高
        mNormalScollBarHeight = hasScrollBarBg.getIntrinsicHeight();

        //底部左Thumb宽
        mThumbWidth = mThumbLow.getIntrinsicWidth();
        //底部左Thumb高
        mThumbHeight = mThumbLow.getIntrinsicHeight();
        
        //播放PlayThumb宽
        mThumbPlayWidth = mThumbPlay.getIntrinsicWidth();
        //播放PlayThumb高
        mThumbPlayHeight = mThumbPlay.getIntrinsicHeight();

        //SeekBar总高=Thumb高+MarginSeekBar+脚标高+MarginSeekBar+轮廓ScrollBar高+Thumb高
        mTotalHeight = mScollBarHeight+mThumbHeight+mThumbMarginSeekBar+mTextMarginSeekBar+mTextSize+mThumbHeight;//SeekBar总高
        // Guide state is 3 when the guide tips should show, else 0; getAreaFlag hit-tests normally
        // for 3 and forces a region only for 1 or 2.
        guidState = RecordSettings.getInstance().isFirstShowGuideTips()==true ? 3   : 0;
    }
    
    /**
     * Width comes straight from the spec. Offsets are rebuilt from the stored percentages: width
     * 700 and mTextWidth 50 give mDistance 600, and defaultScreenHigh 100 puts mOffsetHigh at
     * 100/100*600+50 = 650.
     */
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = measureWidth(widthMeasureSpec);
		
		mNormalScollBarWidth = width;
		
        mScollBarWidth = mNormalScollBarWidth;
        
        mOffsetHigh = mNormalScollBarWidth - mTextWidth;
        mOffsetLow = mTextWidth;
        mDistance = mNormalScollBarWidth - mTextWidth * 2;
        
        mOffsetPlay = mTextWidth;
		
        //根据默认进度重新设置偏移位置
		mOffsetLow = formatDouble(defaultScreenLow/100*mDistance+mTextWidth);
		mOffsetHigh = formatDouble(defaultScreenHigh/100*mDistance+mTextWidth);
		// The play marker sits one pixel right of the matching track position, as in
		// setProgressPlay.
		mOffsetPlay = formatDouble(DefaultScreenPlay/100*mDistance+mTextWidth+1);
		
		setMeasuredDimension(width, mTotalHeight);
	}

	/**
	 * Returns the spec size whatever the mode, so an UNSPECIFIED spec can yield 0.
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		return MeasureSpec.getSize(measureSpec);
	}

	/**
	 * Gives 100 for AT_MOST and UNSPECIFIED, and the spec size for EXACTLY.
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result;
		if (specMode == MeasureSpec.AT_MOST) {
			result = 100;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 100;
		}
		return result;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * Needs mDistance nonzero, as set by onMeasure, and mTextPaint, created by setVideoTime; a
	 * zero mDistance gives NaN or infinity, which the BigDecimal in formatDouble rejects with
	 * NumberFormatException.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //当前左边Thumb对应进度
        currentProgressLow = formatDouble(((mOffsetLow-mTextWidth)*100)
                / mDistance);
        
        //当前右边Thumb对应进度
        currentProgressHigh = formatDouble(((mOffsetHigh-mTextWidth)*100)
                / mDistance);

        //当前PlayThumb对应进度
        currentProgressPlay = formatDouble(((mOffsetPlay-mTextWidth)*100)
                / mDistance);
        
        //显示裁减片段相关信息
        showSeekTime(canvas);
     
		//保证播放进度在左右Thumb之间
		if (currentProgressPlay < currentProgressLow) {
			currentProgressPlay = currentProgressLow;
		} else if (currentProgressPlay > currentProgressHigh) {
			currentProgressPlay = currentProgressHigh;
		}
		
	    // Turns the clamped percentage back into pixels without the +1 used elsewhere; e.g.
	    // mTextWidth 50, mDistance 600 and play 20 give 50+120 = 170, and play 10 with low 20
	    // first becomes 20.
	    mOffsetPlay = mTextWidth + 1.0*(currentProgressPlay*mDistance)/100;
		
		// Centres the full track vertically within the outline bar's band, which starts below the
		// label row.
		int normLbarTop = mTextSize+mTextMarginSeekBar+mScollBarHeight/2-mNormalScollBarHeight/2;
		
		int normalBarBottom = normLbarTop + mNormalScollBarHeight;
		
		//进度条ScrollBar
		hasScrollBarBg
				.setBounds(mTextWidth+1,
						normLbarTop, mNormalScollBarWidth - mTextWidth -1,
						normalBarBottom);

		hasScrollBarBg.draw(canvas);
		
		int scrollBarTop = mTextSize+mTextMarginSeekBar;
		
		int scrollBarBottom = scrollBarTop + mScollBarHeight;

		//轮廓ScrollBar
		notScrollBarBg.setBounds((int) mOffsetLow, scrollBarTop,
				(int) (mOffsetHigh), scrollBarBottom);

		notScrollBarBg.draw(canvas);

		// The thumb row starts one margin below the outline bar; the low thumb ends at mOffsetLow
		// and the high thumb starts at mOffsetHigh, so both sit outside the selected span.
		int thumbLowTop = mTextSize+mTextMarginSeekBar+mScollBarHeight+mThumbMarginSeekBar;

		int thumbLowBottom = thumbLowTop + mThumbHeight;

		//底部左Thumb
		mThumbLow
				.setBounds((int) (mOffsetLow - mThumbWidth), thumbLowTop,
						(int) mOffsetLow, thumbLowBottom);

		mThumbLow.draw(canvas);
		
		//底部右Thumb
		mThumbHigh
				.setBounds((int) mOffsetHigh, thumbLowTop,
						(int) (mOffsetHigh + mThumbWidth), thumbLowBottom);

		mThumbHigh.draw(canvas);

		// Centres the play marker of height mPlayHeight within the outline bar's height.
		int playThumbTop = (int) ((scrollBarTop)+(mScollBarHeight-mPlayHeight)*1.0/2.0);

		int playThumbBottom = playThumbTop + mPlayHeight;

		//滑动PlayThumb
		mThumbPlay
				.setBounds((int) (mOffsetPlay), playThumbTop,
						(int) (mOffsetPlay + mThumbPlayWidth), playThumbBottom);

		mThumbPlay.draw(canvas);

		// Fires on every redraw, touch-driven or not, unless a setProgress call has set isEdit
		// since the last touch down.
		if(mBarChangeListener != null&&!isEdit) {		
			mBarChangeListener.onProgressChanged(this, currentProgressPlay, currentProgressLow, currentProgressHigh, mIsLowThumbMoved, mIsHighThumbMoved, mIsPlayThumbMoved);
		}
    }
   
	//初始化脚标宽
	private void calculateTextWidth() {
		// Creates the paint that showSeekTime needs; only the end-time string is measured, and its
		// width pads both ends of the track.
		mTextPaint= new Paint();//定义文字画笔
		mTextPaint.setColor(0xff7F7F7F);
		mTextPaint.setTextSize(mTextSize);
		// Empty labels fall back to 00:00 so that the measured width is not zero.
		if (TextUtils.isEmpty(mEndTimeSecond)) {
			mEndTimeSecond = "00:00";
		}
		
		if (TextUtils.isEmpty(mStartTimeSecond)) {
			mStartTimeSecond = "00:00";
		}
		
		Rect rect = new Rect();
		mTextPaint.getTextBounds(mEndTimeSecond, 0, mEndTimeSecond.length(), rect);
		mTextWidth = rect.width() + mTextOffset;
	}
	
	//显示裁减相关信息
	private void showSeekTime(Canvas canvas) {
        // Converts edge percentages to milliseconds as mVideoTime*1000*percent/100; e.g. 90 s with
        // low 20 and high 50 gives 18000 and 45000 ms, then 18 and 45 whole seconds and mCutTime
        // 27.
        int   mLowShowTime;
        int   mHighShowTime;
        
        if ((currentProgressLow/100 > -0.0001) && (currentProgressLow/100 < 0.0001))
        {
           mLowShowTime =0; //如果计算结果非常小，则当做0处理
           mHighShowTime =  (int) (mVideoTime * 1000*(currentProgressHigh/100));
        }else if((currentProgressHigh/100> -0.0001) && (currentProgressHigh/100 < 0.0001))
        {
            mLowShowTime =  (int) (mVideoTime * 1000*(currentProgressLow/100));
            mHighShowTime =   mVideoTime ;
        }else
        {
            mLowShowTime = (int) (mVideoTime * 1000*(currentProgressLow/100));
            mHighShowTime = (int) (mVideoTime * 1000*(currentProgressHigh/100));
        }
        // Integer division drops the fraction, so 18999 ms shows as 18 s.
        int   mLowShowS = mLowShowTime / 1000;
        int   mHighShowS = mHighShowTime / 1000;
        mCutTime = mHighShowS-mLowShowS;
        // An over-long span is shortened on the side away from the video's end. Changes to
        // currentProgressLow or High here feed the play clamp and the listener in onDraw, but not
        // the edge offsets.
        if (mCutTime >TWO_MINUTES)
        {
        	mCutTime = TWO_MINUTES;
        	if (mHighShowS==mVideoTime)
        	{
        		//右滑块在末尾
        		mLowShowS = mHighShowS-mCutTime;
        		currentProgressLow=currentProgressHigh - mCutTime*1.0/mVideoTime*100;
        	}else
        	{
        		mHighShowS = mLowShowS+mCutTime;
        		currentProgressHigh=currentProgressLow+ mCutTime*1.0/mVideoTime*100;
        	}        	
        }
        
        //最小裁剪时间
        if (mCutTime <0 && mVideoTime>=0)
        {
        	// A negative span, with the end before the start, becomes TEN_SECONDS under the same
        	// side rule.
        	mCutTime=TEN_SECONDS;
        	if (mHighShowS==mVideoTime)
        	{
        		//右滑块在末尾
        		mLowShowS = mHighShowS-mCutTime;
        		currentProgressLow=currentProgressHigh - mCutTime*1.0/mVideoTime*100;
        	}else
        	{
        		mHighShowS = mLowShowS+mCutTime;
        		currentProgressHigh=currentProgressLow+ mCutTime*1.0/mVideoTime*100;
        	} 
        }
        
        // Labels are formatted from whole seconds, while the timestamps below keep full
        // milliseconds.
        mStartTimeSecond=DateUtil.getVideoRecordDuration(mLowShowS);
        mEndTimeSecond=DateUtil.getVideoRecordDuration(mHighShowS);
        //设置时间戳
        setTimeStamp(mLowShowTime,mHighShowTime);
        // The start time is right-aligned to end at the low edge and the end time left-aligned
        // from the high edge, both on baseline mTextSize, so they sit over the thumbs' outer
        // sides.
        mTextPaint.setTextAlign(Paint.Align.RIGHT);

        //左--小图标 绘制开始时间
		canvas.drawText(mStartTimeSecond, (int)mOffsetLow,  mTextSize,
				mTextPaint); 
		
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		//右--小图标 绘制结束时间
		canvas.drawText(mEndTimeSecond, (int)(mOffsetHigh),  mTextSize,
				mTextPaint);
		
		// A zero cut length is not passed on to RootRecordTask.
		if(mCutTime > 0)
		{
			RootRecordTask.getInstance().setCutTime(mCutTime);
		}
	}

	/*片段裁剪相关*/
	private void setTimeStamp(int mLowShowTime, int mHighShowTime) {
		// Publishes a single segment made of one empty name, a 0, and the start and end in
		// milliseconds.
		mStartTimeStampArray = new long[] { mLowShowTime };
		mEndTimeStampArray = new long[] { mHighShowTime };
		QMiCommon.RecordTimeStamp.setTimeStampArray(new String[] { "" }, new int[] { 0 },
				mStartTimeStampArray, mEndTimeStampArray);
	}

	/**
	 * Always returns true, so the view receives the whole gesture after ACTION_DOWN; the mFlag
	 * chosen on down decides what each move changes until the next down.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	LogUtil.d(TAG,
					"down-------------------------------");
			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressBefore();
				// isEdit is cleared only when a listener is set, so without one an earlier
				// setProgress call leaves it true.
				isEdit = false;
			}
        	//1、被按下时的x,y坐标点
            mFlag = getAreaFlag(event);
            
            if (mFlag == CLICK_ON_LOW) {
                
                mThumbLow.setState(STATE_PRESSED);
                mThumbHigh.setState(STATE_NORMAL);
                notScrollBarBg.setState(STATE_NORMAL);
                mThumbLow.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
                mIsLowThumbMoved = true;
    			mIsHighThumbMoved = false;
    			mIsPlayThumbMoved = false;
    			
            } else if ( mFlag == CLICK_ON_HIGH) {
                
                mThumbHigh.setState(STATE_PRESSED);
                mThumbLow.setState(STATE_NORMAL);
                notScrollBarBg.setState(STATE_NORMAL);
                mThumbHigh.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
                mIsLowThumbMoved = false;
    			mIsHighThumbMoved =  true;
    			mIsPlayThumbMoved = false;
            } else if(mFlag == CLICK_MIDDLE_AREA) {
            	
                mThumbLow.setState(STATE_PRESSED);
                mThumbHigh.setState(STATE_PRESSED);
                notScrollBarBg.setState(STATE_PRESSED);
                notScrollBarBg.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);
                mThumbPlay.setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);

                // Starting x for the range drag; moves are measured from it.
                mOffsetScollBarTemp=formatDouble(event.getX());
                
                mIsLowThumbMoved = true;
    			mIsHighThumbMoved = true;
    			mIsPlayThumbMoved = false;
            }else if(mFlag == CLICK_INVAILD) {
            LogUtil.e(TAG,
    				"down--CLICK_INVAILD");	
            	
             }            
            refresh();
        }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			LogUtil
					.v(TAG,
							"MOVE-------------------------------");
            // current mFlag被按
            if (mFlag == CLICK_ON_LOW) {
            	
              //拖放时轨迹点
    		    mOffsetLow=formatDouble(event.getX());
                //当前圈内选择长度
                mDistanceThumb = (mOffsetHigh - mOffsetLow);
                //刚好处于最小长度边界
                if ((mDistanceThumb-mMinDistance)<=0) {
                    // Keeps the gap at least mMinDistance plus 5 px and under mMaxDistance; e.g.
                    // high 300, min 50 and a touch at 270 give a gap of 30, so low becomes
                    // 300-50-5 = 245.
                    mOffsetLow =(mOffsetHigh - mMinDistance) - 5.0;
                }
                if ((mDistanceThumb-mMaxDistance)>=0) {
                    mOffsetLow = (mOffsetHigh - mMaxDistance) - 5.0;
                }
                // The left clamp runs last, so it wins over the gap rules near the left end.
                if (mOffsetLow < mTextWidth) {
                    mOffsetLow = mTextWidth;
                }
                // Dragging the low edge carries the play marker with it, one pixel inside.
                mOffsetPlay = mOffsetLow+1.0;
                mIsLowThumbMoved = true;
    			mIsHighThumbMoved = false;
    			mIsPlayThumbMoved = false;
            } else if (mFlag == CLICK_ON_HIGH) {
            	
            	//拖放时轨迹点
    		    mOffsetHigh=formatDouble(event.getX());
                //当前圈内选择长度
                mDistanceThumb = (mOffsetHigh - mOffsetLow);                
                //刚好处于最小长度边界
                if ((mDistanceThumb - mMinDistance) <= 0) {
                    // Mirrors the low-edge rules, then clamps to the track's right end; the play
                    // marker is left to the clamp in onDraw.
                    mOffsetHigh = (mOffsetLow + mMinDistance) + 5.0;
                }
                if ((mDistanceThumb - mMaxDistance) >= 0) {
                    mOffsetHigh = (mOffsetLow + mMaxDistance) + 5.0;
                }
                if (mOffsetHigh > (mNormalScollBarWidth-mTextWidth)) {
                    mOffsetHigh = (mNormalScollBarWidth-mTextWidth);
                }
                mIsLowThumbMoved = false;
    			mIsHighThumbMoved = true;
    			mIsPlayThumbMoved = false;
            } else if (mFlag == CLICK_MIDDLE_AREA) {
            	// Moves the range as a block and keeps its width; e.g. low 100, high 300, last x
            	// 200 and new x 230 shift both edges by 30 to 130 and 330.
            	mDistanceThumb = (mOffsetHigh-mOffsetLow);
            	//拖放时轨迹点
            	double TempOffset=formatDouble(event.getX());
    		    double movePosition= TempOffset-mOffsetScollBarTemp;
                mOffsetLow += movePosition;
                if (mOffsetLow < mTextWidth) {
                	mOffsetLow = mTextWidth+1;
            	 }
                mOffsetHigh=mOffsetLow+mDistanceThumb;
                
                //刚好处于右侧边界
                if (mOffsetHigh > (mNormalScollBarWidth-mTextWidth)) {
                    // The right clamp pulls low back by the same gap so that the width is kept.
                    mOffsetHigh = mNormalScollBarWidth-mTextWidth ;
                    mOffsetLow=mOffsetHigh - mDistanceThumb;
                }
             
                mOffsetScollBarTemp=TempOffset;
                mOffsetPlay = mOffsetLow+1.0;
                mIsLowThumbMoved = true;
    			mIsHighThumbMoved = true;
    			mIsPlayThumbMoved = false;
            }else if(mFlag == CLICK_INVAILD) {
            	LogUtil.e(TAG,
        				"move--CLICK_INVAILD");	
            }            
            refresh();
        }else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
        	
			LogUtil
					.v(TAG,
							"UP-------------------------------");
			
			// Guide states 0 and 1 end as 0 after a gesture, while 2 and 3 are kept; getAreaFlag
			// has already moved 2 to 3 on down.
			if (guidState < 2) {
				guidState = 0;
			}
			 
            mThumbLow.setState(STATE_NORMAL);
            mThumbHigh.setState(STATE_NORMAL);
            notScrollBarBg.setState(STATE_NORMAL);
            mThumbLow.setColorFilter(null);
            mThumbHigh.setColorFilter(null);
            mThumbPlay.setColorFilter(null);
            notScrollBarBg.setColorFilter(null);
			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressAfter();
			}
		}
        return true;
    }
    
   
    /**
     * Values 1 and 2 force the next press into the low edge or the middle area, whatever the touch
     * position.
     */
    public void setGuidState(int currentGuitState)
    {
    	guidState = currentGuitState;
    }
    
    /**
     * In normal mode, tests the touch against the low-thumb box, the high-thumb box, then the band
     * above the thumbs, in that order; a point in none gives CLICK_INVAILD.
     */
    public int getAreaFlag(MotionEvent event)
    {
    	//引导模块
    	if(guidState == 1)
    	{
    		return 1;//CLICK_ON_LOW
    	}else if(guidState == 2)
    	{
    		guidState = 3;
    		return 3;//CLICK_MIDDLE_AREA
    	}else 
    	{
	        // Adds 15 px of slack below the view bottom and on the outer side of each thumb box.
	        int mOffsetX=15;//图标偏移		
	        int mThumbTop = mTextSize+mTextMarginSeekBar+mScollBarHeight+mThumbMarginSeekBar;
	        
	        int mThumbBottom = mTotalHeight;
	        
	        int mPlayThumbTop = 0;
	        
	        int mFlage = CLICK_INVAILD;
	        // Also refreshes mDistanceThumb as a side effect of every hit test.
	        mDistanceThumb =formatDouble(mOffsetHigh-mOffsetLow);
	        //左图标区域 
	        if ((event.getY() >= mThumbTop && event.getY() <= mThumbBottom+mOffsetX)
	                && event.getX() >= (mOffsetLow - mTextWidth-mOffsetX)
	                && event.getX() <= mOffsetLow) {
	        	
	            mFlage = CLICK_ON_LOW;
	            
	        } else if ( (event.getY() >=  mThumbTop && event.getY() <= mThumbBottom+mOffsetX)
	        		&& event.getX() >= mOffsetHigh
	                && event.getX() <= (mOffsetHigh + mTextWidth+mOffsetX)) {
	        	
	        	//右图标区域 
	            mFlage = CLICK_ON_HIGH;
	            
	        } else if ((event.getY() >= mPlayThumbTop && event.getY() <= mThumbTop)
	                && event.getX() >= (mOffsetLow - mTextWidth)
	                && event.getX() <= (mOffsetHigh + mTextWidth)) {
	        	
	            // The middle area reaches from the top of the view down to the thumb row, and from
	            // one label width left of low to one label width right of high, so touching a
	            // label grabs the range.
	            mFlage = CLICK_MIDDLE_AREA;
	        }
	        return mFlage;
    	}
    }


	/**
	 * invalidate only schedules a redraw; onDraw then recomputes the percentages and notifies the
	 * listener.
	 */
	private void refresh() {
    	//会调用到OnDraw方法
        invalidate();
    }

    /**
     * Sets the end label to the full length and measures it for padding; call before layout so
     * onMeasure sees the right mTextWidth, and before the first draw, which needs mTextPaint.
     */
    public void setVideoTime(int videotime)
	{
    	mVideoTime=videotime;
    	mEndTimeSecond = DateUtil
				.getVideoRecordDuration(mVideoTime);
    	calculateTextWidth();
	}
    
    /**
     * Takes a percentage of mDistance and stores pixels, so it must follow onMeasure; e.g. 10 with
     * mDistance 600 gives 60 px, and a later width change does not rescale it.
     */
    public void setMinDistance(double distance)
    {
    	mMinDistance = formatDouble((distance/100)*mDistance);
    }
    
    public void setMaxDistance(double distance)
    {
    	// Same conversion for the upper gap bound, which is 100 px until this is called.
    	mMaxDistance = formatDouble((distance/100)*mDistance);
    }
    
	/**
	 * Stores the percentage for later re-measures and moves the offset now; e.g. 25 with mDistance
	 * 600 and mTextWidth 50 gives 200. The isEdit flag stops the resulting draw from calling
	 * onProgressChanged.
	 */
	public void setProgressLow(double progress){
		defaultScreenLow = progress;
		mOffsetLow=formatDouble(progress/100*mDistance+mTextWidth);
		isEdit=true;
		refresh();
	}
	
	public void setProgressHigh(double progress){
		defaultScreenHigh = progress;
		mOffsetHigh = formatDouble(progress/100*mDistance+mTextWidth);
		isEdit=true;
		refresh();
	}
	
	public void setProgressPlay(double progress){
		DefaultScreenPlay = progress;
		mOffsetPlay = formatDouble(progress/100*mDistance+mTextWidth+1);
		isEdit=true;
		refresh();
	}
	
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener){
    	mBarChangeListener = mListener;
    }
    
	/**
	 * Rounds half-up to two decimals, e.g. 33.3333 to 33.33; BigDecimal(double) uses the exact
	 * binary value, so a value written as x.xx5 can round down.
	 */
	public static double formatDouble(double pDouble) {
		BigDecimal bd1 = new BigDecimal(pDouble).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		return bd1.doubleValue();
	}
}
