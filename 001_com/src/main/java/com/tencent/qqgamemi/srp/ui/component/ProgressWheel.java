package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

	// Sizes (with defaults)
	private int layout_height = 0;
	private int layout_width = 0;
	private int fullRadius = 100;
	private int circleRadius = 80;
	private int barLength = 60;
	private int barWidth = 20;
	private float rimWidth = 20.0f;
	private int textSize = 20;

	private float outerStrokeWidth = 0.0f;

	private int innerStrokeWidth = 0;

	// Padding (with defaults)
	private int paddingTop = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;

	// Colors (with defaults)
	private int barColor = 0xAA000000;
	private int outlineColor = 0xAA000000;
	private int circleColor = 0x00000000;
	private int innerStrokeColor = 0x00000000;
	private int rimColor = 0xAADDDDDD;
	private int textColor = 0xFF000000;

	// Paints
	private Paint barPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint innerStrokePaint = new Paint();
	private Paint rimPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint outlinePaint = new Paint();

	// Rectangles
	private RectF progressRect = new RectF();
	private RectF innerStrokeRect = new RectF();
	private RectF rimRect = new RectF();
	private RectF outlineOuterRect = new RectF();
	private RectF outlineInnerRect = new RectF();

	// Animation
	// The angle added to the spin on each step
	private int spinSpeed = 2;

	// The number of milliseconds to wait inbetween each draw
	private int delayMillis = 0;

	private Handler spinHandler = new Handler() {
		/**
		 * Redraws the view and, while spinning, advances the spin angle and
		 * schedules the next step.
		 */
		@Override
		public void handleMessage(Message msg) {

			// Every message redraws, but only while spinning does it advance the angle and post
			// the next step, so setProgress yields exactly one redraw. The angle wraps to 0 once
			// it passes 360; with speed 2 it runs 358, 360, 0.
			invalidate();
			if (spinning) {
				spinAngle += spinSpeed;
				if (spinAngle > 360) {
					spinAngle = 0;
				}

				sendEmptyMessageDelayed(0, delayMillis);
			}
		}
	};

	// Other
	int spinAngle = 0;
	boolean spinning = false;
	private String text = "";
	private String[] textLines = new String[0];

	/**
	 * The constructor for the ProgressWheel
	 * 
	 * @param context
	 * @param attrs
	 */
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Get the attributes from the XML file so that we can initialize the view
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				com.tencent.qqgamemi.plugin.dpsrp.R.styleable.ProgressWheel);
		// Attributes are read here, but bounds and paints wait for the first onSizeChanged.
		readAttributes(typedArray);
	}

	/**
	 * Keeps the view square, using the smaller of the width and height left
	 * after padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int contentWidth = getMeasuredWidth() - super.getPaddingLeft() - super.getPaddingRight();
		int contentHeight = getMeasuredHeight() - super.getPaddingTop() - super.getPaddingBottom();
		// With a measured 300x200 and 10 padding on each side, the content is 280x180, so size is
		// 180 and the final size is 200x200.
		int size = contentWidth <= contentHeight ? contentWidth : contentHeight;

		setMeasuredDimension(super.getPaddingLeft() + size + super.getPaddingRight(),
				size + super.getPaddingTop() + super.getPaddingBottom());
	}

	/**
	 * This is called during layout when the size of this view has changed. If
	 * you were just added to the view hierarchy, you're called with the old
	 * values of 0.
	 * 
	 * @param w
	 *            Current width of this view.
	 * @param h
	 *            Current height of this view.
	 * @param oldw
	 *            Old width of this view.
	 * @param oldh
	 *            Old height of this view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		layout_width = w;
		layout_height = h;

		setupBounds();

		setupPaints();

		invalidate();
	}

	/**
	 * Set the properties of the paints we're using to draw the progress wheel
	 */
	private void setupPaints() {
		// Colors and widths are copied into the paints only here, and this runs only from
		// onSizeChanged. Setters such as setBarColor or setBarWidth therefore take effect at the
		// next size change.
		barPaint.setColor(barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Style.STROKE);
		barPaint.setStrokeWidth(barWidth);

		rimPaint.setColor(rimColor);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);

		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Style.FILL);

		innerStrokePaint.setColor(innerStrokeColor);
		innerStrokePaint.setAntiAlias(true);
		innerStrokePaint.setStyle(Style.STROKE);
		innerStrokePaint.setStrokeWidth(innerStrokeWidth);

		textPaint.setColor(textColor);
		textPaint.setStyle(Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);

		outlinePaint.setColor(outlineColor);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setStrokeWidth(outerStrokeWidth);
	}

	private void setupBounds() {
		int labelSmallerDimen = Math.min(layout_width, layout_height);
		int labelHidDiff = layout_width - labelSmallerDimen;
		int labelVeriDiff = layout_height - labelSmallerDimen;
		// Centres the square wheel in a non-square view by splitting the surplus evenly; 300x200
		// gives 50 extra on the left and on the right.
		paddingTop = super.getPaddingTop() + (labelVeriDiff / 2);
		paddingBottom = super.getPaddingBottom() + (labelVeriDiff / 2);
		paddingLeft = super.getPaddingLeft() + (labelHidDiff / 2);
		paddingRight = super.getPaddingRight() + (labelHidDiff / 2);

		int width = getWidth();
		int height = getHeight();

		// The bar's circle, inset from the padded square by the rim and the inner stroke.
		progressRect = new RectF(paddingLeft + rimWidth + innerStrokeWidth,
				paddingTop + rimWidth + innerStrokeWidth,
				width - paddingRight - rimWidth - innerStrokeWidth, height
						- paddingBottom - rimWidth - innerStrokeWidth);

		// rimRect lies half a rim width outside progressRect, so the rim stroke, centred on the
		// path, fills exactly the band from progressRect to the rim's outer edge.
		float halfRimWidth = rimWidth / 2.0f;
		rimRect = new RectF(progressRect.left - halfRimWidth,
				progressRect.top - halfRimWidth, progressRect.right
						+ halfRimWidth, progressRect.bottom + halfRimWidth);

		float halfOuterStroke = outerStrokeWidth / 2.0f;
		// This outline stroke sits just inside progressRect; the next one sits just outside the
		// rim's outer edge.
		outlineInnerRect = new RectF(rimRect.left + halfRimWidth
				+ halfOuterStroke, rimRect.top + halfRimWidth
				+ halfOuterStroke, rimRect.right - halfRimWidth
				- halfOuterStroke, rimRect.bottom - halfRimWidth
				- halfOuterStroke);

		outlineOuterRect = new RectF(rimRect.left - halfRimWidth
				- halfOuterStroke, rimRect.top - halfRimWidth - halfOuterStroke,
				rimRect.right + halfRimWidth + halfOuterStroke, rimRect.bottom
						+ halfRimWidth + halfOuterStroke);

		// Integer halving drops odd pixels, so 5 becomes 2. This stroke starts at the rim's outer
		// edge and extends outward by about innerStrokeWidth.
		int halfInnerStroke = innerStrokeWidth / 2;
		innerStrokeRect = new RectF(rimRect.left - halfRimWidth
				- halfInnerStroke, rimRect.top - halfRimWidth - halfInnerStroke,
				rimRect.right + halfRimWidth + halfInnerStroke, rimRect.bottom
						+ halfRimWidth + halfInnerStroke);

		// Derived from the width only.
		fullRadius = (width - paddingRight - barWidth) / 2;
		circleRadius = fullRadius - barWidth + 1;
	}

	/**
	 * Parse the attributes passed to the view from the XML
	 * 
	 * @param typedArray
	 *            the attributes to parse
	 */
	private void readAttributes(TypedArray typedArray) {
		// The numeric indices address the ProgressWheel styleable array and must stay in step with
		// its attribute order. Dimensions stored in int fields are truncated, so 20.7px becomes
		// 20.
		barWidth = (int) typedArray.getDimension(10, barWidth);

		rimWidth = typedArray.getDimension(5, rimWidth);

		spinSpeed = (int) typedArray.getDimension(6, spinSpeed);

		delayMillis = typedArray.getInteger(7, delayMillis);
		// Clamped because this value is the delay passed to sendEmptyMessageDelayed for each spin
		// step.
		if (delayMillis < 0) {
			delayMillis = 0;
		}

		barColor = typedArray.getColor(3, barColor);

		barLength = (int) typedArray.getDimension(11, barLength);

		textSize = (int) typedArray.getDimension(2, textSize);

		textColor = typedArray.getColor(1, textColor);

		// if the text is empty , so do not draw it

		if (typedArray.hasValue(0)) {
			setText(typedArray.getString(0));
		}

		// Initialize the colors for different part of
		// the view
		rimColor = typedArray.getColor(4, rimColor);
		circleColor = typedArray.getColor(8, circleColor);
		outlineColor = typedArray.getColor(12, outlineColor);
		outerStrokeWidth = typedArray.getDimension(13, outerStrokeWidth);

		innerStrokeColor = typedArray.getColor(14, innerStrokeColor);
		innerStrokeWidth = (int) typedArray.getDimension(15, innerStrokeWidth);

		// Every read must happen before this; the array must not be used afterwards.
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the inner circle
		canvas.drawArc(progressRect, 360, 360, false, circlePaint);

		// Draw the inner stroke
		// the rim outside the outmost circle
		canvas.drawArc(innerStrokeRect, 360, 360, false, innerStrokePaint);

		// Draw the outer rim
		canvas.drawArc(rimRect, 360, 360, false, rimPaint);
		canvas.drawArc(outlineOuterRect, 360, 360, false, outlinePaint);
		canvas.drawArc(outlineInnerRect, 360, 360, false, outlinePaint);

		// draw the spining progression

		// the variable spinning indicate we are going to show the spining or
		// progress
		if (spinning) {
			// Angles are degrees clockwise from 3 o'clock, so -90 is the top. While spinning, a
			// fixed barLength arc moves with spinAngle; otherwise spinAngle is the swept progress,
			// so 180 fills half the wheel.
			canvas.drawArc(rimRect, spinAngle - 90, barLength, false, barPaint);
		} else {
			canvas.drawArc(rimRect, -90, spinAngle, false, barPaint);
		}

		float textHeight = textPaint.descent() - textPaint.ascent();

		// I use the default value for the linespacing
		float verticalTextOffset = (textHeight / 2) - textPaint.descent();

		for (String line : textLines) {
			float horizontalTextOffset = textPaint.measureText(line) / 2;
			canvas.drawText(line, getWidth() / 2 - horizontalTextOffset,
					getHeight() / 2 + verticalTextOffset, textPaint);
		}
	}

	/**
	 * Set the progress to a specific value
	 */
	public void setProgress(int i) {
		// The argument is a sweep in degrees, not a percentage: 360 draws the full ring. This
		// stops spinning and posts a single redraw.
		spinning = false;
		spinAngle = i;
		spinHandler.sendEmptyMessage(0);
	}

	/**
	 * Set the text drawn in the middle of the wheel, one line per "\n".
	 *
	 * @param text
	 *            The text that you want to output
	 */

	public void setText(String text) {
		this.text = text;
		// A null text throws here. split drops trailing empty strings, and an empty text yields
		// one empty line.
		this.textLines = this.text.split("\n");
	}

	/**
	 * @return the circleRadius
	 */
	public int getCircleRadius() {
		return circleRadius;
	}

	/**
	 * @param circleRadius
	 *            the circleRadius to set
	 */
	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	/**
	 * @return the barLength
	 */
	public int getBarLength() {
		return barLength;
	}

	/**
	 * @param barLength
	 *            the barLength to set
	 */
	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	/**
	 * @return the barWidth
	 */
	public int getBarWidth() {
		return barWidth;
	}

	/**
	 * @param barWidth
	 *            the barWidth to set
	 */
	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	/**
	 * @return the textSize
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * @param textSize
	 *            the textSize to set
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * @return the paddingTop
	 */
	@Override
	public int getPaddingTop() {
		return paddingTop;
	}

	/**
	 * @param paddingTop
	 *            the paddingTop to set
	 */
	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	/**
	 * @return the paddingBottom
	 */
	@Override
	public int getPaddingBottom() {
		return paddingBottom;
	}

	/**
	 * @param paddingBottom
	 *            the paddingBottom to set
	 */
	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	/**
	 * @return the paddingLeft
	 */
	@Override
	public int getPaddingLeft() {
		return paddingLeft;
	}

	/**
	 * @param paddingLeft
	 *            the paddingLeft to set
	 */
	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	/**
	 * @return the paddingRight
	 */
	@Override
	public int getPaddingRight() {
		return paddingRight;
	}

	/**
	 * @param paddingRight
	 *            the paddingRight to set
	 */
	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	/**
	 * @return the barColor
	 */
	public int getBarColor() {
		return barColor;
	}

	/**
	 * @param barColor
	 *            the barColor to set
	 */
	public void setBarColor(int barColor) {
		this.barColor = barColor;
	}

	/**
	 * @return the circleColor
	 */
	public int getCircleColor() {
		return circleColor;
	}

	/**
	 * @param circleColor
	 *            the circleColor to set
	 */
	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	/**
	 * @return the rimColor
	 */
	public int getRimColor() {
		return rimColor;
	}

	/**
	 * @param rimColor
	 *            the rimColor to set
	 */
	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
	}

	/**
	 * @return the shader of the rim paint
	 */
	public Shader getRimShader() {
		return rimPaint.getShader();
	}

	/**
	 * @param shader
	 *            the shader of the rim paint to set
	 */
	public void setRimShader(Shader shader) {
		// Unlike the color setters, this applies to the paint immediately.
		this.rimPaint.setShader(shader);
	}

	/**
	 * @return the textColor
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * @param textColor
	 *            the textColor to set
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * @return the spinSpeed
	 */
	public int getSpinSpeed() {
		return spinSpeed;
	}

	/**
	 * @param spinSpeed
	 *            the spinSpeed to set
	 */
	public void setSpinSpeed(int spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	/**
	 * @return the rimWidth
	 */
	public float getRimWidth() {
		return rimWidth;
	}

	/**
	 * @param rimWidth
	 *            the rimWidth to set
	 */
	public void setRimWidth(int rimWidth) {
		// Accepts only whole pixels although the field is a float. Bounds and paint pick it up
		// only after the next size change.
		this.rimWidth = rimWidth;
	}

	/**
	 * @return the delayMillis
	 */
	public int getDelayMillis() {
		return delayMillis;
	}

	/**
	 * @param delayMillis
	 *            the delayMillis to set
	 */
	public void setDelayMillis(int delayMillis) {
		this.delayMillis = delayMillis;
	}
}
