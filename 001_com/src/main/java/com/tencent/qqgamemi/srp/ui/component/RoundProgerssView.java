/*
 * Draws a circular progress indicator: a full ring in one colour and, over it, an arc or a filled
 * wedge that starts at the top and sweeps progress times 360 degrees. setProgress stores the
 * fraction and requests a redraw from any thread. progressRunnable can also advance it on its own
 * through the main-thread handler.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RoundProgerssView extends View {
	private int cricleColor;//圆环的颜色
	private int cricleProgressColor;//圆环进度的颜色
	private int textColor;//字体颜色
	private float textSize;//字体大小
	private float roundWidth;//圆环宽度
	private float progress;//进度比例
	private int style;//风格
	private Paint paint;
	
	private Handler handler;
	/**
	 * Each run adds 0.01 to progress, requests a redraw and posts itself again 500 ms later, so
	 * once posted it keeps repeating.
	 */
	Runnable progressRunnable=new Runnable(){

		@Override
		public void run() {
			synchronized (RoundProgerssView.class) {
				progress+=0.01f;
				postInvalidate();
				handler.postDelayed(progressRunnable, 500);
			}
			
		}
		
	};

	public RoundProgerssView(Context context) {
		this(context,null);
	}
	
	

	public RoundProgerssView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		
		
	}

	public RoundProgerssView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		cricleColor=Color.GRAY;
		cricleProgressColor=Color.WHITE;
		progress=0.01f;
		style=0;
		this.paint=new Paint();
		this.handler=new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		/*
		 * 画圆环
		 */
		int circleX = this.getWidth() / 2; //圆心的x坐标  
		// Both centre coordinates come from the width, so the ring is sized to the view's width.
		int circleY = this.getWidth() / 2;
		
        // Half the stroke width is subtracted so the stroke's outer edge touches the border. A
        // width of 200 with roundWidth 20 gives centre 100 and radius 90.
        int radius = (int) ( circleX - roundWidth / 2 ); //圆弧半径 
        
        paint.setColor(cricleColor);//设置圆环颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(circleX, circleY, radius, paint);	//画圆环
        Log.e("log", circleX + "");
        
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleProgressColor);
        RectF oval=new RectF(circleX-radius, circleX-radius, circleX + radius , circleX+radius);
        // Angle 270 is the top of the circle, and progress 0.25 gives a 90 degree clockwise sweep.
        // Style 0 strokes an arc, style 1 fills a wedge to the centre, and any other style draws
        // only the ring.
        switch(style){
        case 0:
        	paint.setStyle( Paint.Style.STROKE);
        	canvas.drawArc(oval, 270, 360*progress, false, paint); //根据进度画圆弧  
        	break;
        case 1:
        	paint.setStyle(Paint.Style.FILL_AND_STROKE);
        	if(progress!=0)
        		canvas.drawArc(oval, 270, 360*progress, true, paint);
        	break;
        }
        

	}
	
	public synchronized float getProgress() {
		return progress;
	}

	public synchronized void setProgress(float progress) {
		// Values below 0.01 are raised to 0.01, so setProgress(0) still shows a 3.6 degree sliver.
		// An unchanged value skips the redraw.
		final float newProgress=Math.max(progress,0.01f);
		if(newProgress!=this.progress){
			this.progress = newProgress;
			postInvalidate(); //重绘
		}
	}

	public int getCricleColor() {
		return cricleColor;
	}

	/**
	 * The colour, width and text setters store the value without invalidating, so a change shows
	 * only on the next redraw.
	 */
	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return cricleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
