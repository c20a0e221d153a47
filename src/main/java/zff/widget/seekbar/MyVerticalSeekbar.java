/*
 * Draws a vertical seek bar from caller-supplied bitmaps and maps touch height to an integer
 * progress between 0 and mMaxProgress, with the top meaning maximum. onSizeChanged and setThumb
 * both feed setThumbRang, which turns view height minus thumb height into pixels per progress
 * unit. onTouchEvent uses that range to turn Y into progress, and onDraw uses the unit to place
 * the thumb. setProgress clamps each value and reports changes to the listener.
 */
package zff.widget.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zff.util.log.LogOutput;

public class MyVerticalSeekbar extends View
{
	public interface OnSeekbarChangeListener
	{
		public void onChangeProgress(int currentProgress);
	}
	
	private int mHeight = 0;
	private int mWidth = 0;
	
	/**
	 * Last value seen by setProgress, so the listener fires only on a change.
	 */
	private int mLastProgress = 0;
	private int mCurrentProgress = 0;
	/**
	 * A float, so the pixel arithmetic in onDraw and onTouchEvent is done in floating point.
	 */
	private float mMaxProgress = 100.0f;
	
	private Rect mRectBack = new Rect();
	private Rect mRectFore = new Rect();
	private Rect mRectThumb = new Rect();
	
	private Bitmap mBmpBack = null;
	private Bitmap mBmpFore = null;
	private Bitmap mBmpThumb = null;
	
	private int mProgressBarWidth = 0;
	/**
	 * Inset on each side of the bar; the thumb is not inset and spans the whole width.
	 */
	private int mBarMargin = 15;
	private int mThumbWidth = 0;
	private int mThumbHeight = 0;
	
	private int mThumbRangMax = 0;
	private int mThumbRangMin = 0;
	/**
	 * Pixels per progress unit; set only in setThumbRang.
	 */
	private float mProgressUnit = 0;
	
	private LogOutput myLog = new LogOutput(false);
	
	private final String  TAG = MyVerticalSeekbar.class.getSimpleName();
	
	private OnSeekbarChangeListener mOnSeekbarChangeListener = null;
	
	public MyVerticalSeekbar(Context context)
	{
		super(context);
	}

	public MyVerticalSeekbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyVerticalSeekbar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		mHeight = h;
		mWidth = w;

		// The range depends on the height, and setThumb recomputes it when the thumb height
		// changes, so either order of size and thumb works.
		setThumbRang();
		
		// Example: width 100 leaves a 70 px bar from x 15 to 85.
		mProgressBarWidth = mWidth - mBarMargin * 2;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		mRectBack.top = 0;
		mRectBack.left = mBarMargin;
		mRectBack.right = mBarMargin + mProgressBarWidth;
		mRectBack.bottom = mHeight;
		
		
		// The foreground uses the same rectangle as the background and is drawn over it.
		mRectFore.top = 0;
		mRectFore.left = mBarMargin;
		mRectFore.right = mBarMargin + mProgressBarWidth;
		mRectFore.bottom = mHeight;
		
		// Thumb top follows the remaining progress, measured from the top
		mRectThumb.top = (int)((mMaxProgress - mCurrentProgress) * mProgressUnit);
		mRectThumb.left = 0;
		mRectThumb.right = mWidth;
		// Example: height 400, thumb height 40 and max 100 give 3.6 px per unit. Progress 75 puts
		// the thumb at top 90 and bottom 130, progress 100 at top 0, and progress 0 at top 360.
		mRectThumb.bottom = mRectThumb.top+mThumbHeight;
		
		if(null != mBmpBack)
		{
			canvas.drawBitmap(mBmpBack, null, mRectBack, null);
		}
		
		if(null != mBmpFore)
		{
			canvas.drawBitmap(mBmpFore, null, mRectFore, null);
		}
		
		if(null != mBmpThumb)
		{
			canvas.drawBitmap(mBmpThumb, null, mRectThumb, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		int progress = 0;
		float actionY = 0;
		
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				actionY = event.getY();
				// Inverse of the thumb placement: Y 90 over a 360 px range gives (int)(100 - 25) =
				// 75. A Y above 0 or below the range gives a value outside 0..max, which
				// setProgress clamps.
				progress = (int)(mMaxProgress - actionY / mThumbRangMax * mMaxProgress);
				setProgress(progress);
				break;
				
			case MotionEvent.ACTION_MOVE:
				actionY = event.getY();
				progress = (int)(mMaxProgress - actionY / mThumbRangMax * mMaxProgress);
				setProgress(progress);
				break;

			default:
				break;
		}

		// Returning true for every event keeps the rest of the gesture, including MOVE events,
		// coming to this view.
		return true;
	}

	public void setProgressDrawable(Bitmap foreBmp, Bitmap backBmp)
	{
		mBmpFore = foreBmp;
		mBmpBack = backBmp;
		
		// backBmp must be non-null, since its width is read.
		int w = mBmpBack.getWidth();
		invalidate();
	}
	
	public void setThumb(Bitmap thumbBmp)
	{
		mBmpThumb = thumbBmp;
		
		// thumbBmp must be non-null; its height sets the range computed below.
		mThumbWidth = mBmpThumb.getWidth();
		mThumbHeight = mBmpThumb.getHeight();
		
		setThumbRang();
		
		invalidate();
	}
	
	private void setThumbRang()
	{
		mThumbRangMax = mHeight - mThumbHeight;
		mThumbRangMin = 0;
		
		// Example: height 400 minus thumb 40 is 360, and 360 divided by max 100 gives 3.6.
		mProgressUnit = (mThumbRangMax - mThumbRangMin) / mMaxProgress;
	}
	
	public void setProgress(int Progress)
	{
		// Clamps to 0..max, with the float max cast to int.
		if( Progress >= mMaxProgress )
		{
			Progress = (int) mMaxProgress;
		}
		
		mCurrentProgress = Progress > 0 ? Progress : 0;
	
		
		// The listener runs only when the clamped value differs from the previous one, so dragging
		// past either end reports the limit once.
		if( mCurrentProgress != mLastProgress && mOnSeekbarChangeListener != null )
		{
			mOnSeekbarChangeListener.onChangeProgress(mCurrentProgress);
		}
		
		mLastProgress = mCurrentProgress;
		
		// Redraws even when the value is unchanged.
		invalidate();
	}
	
	public int getProgress()
	{
		return mCurrentProgress;
	}
	
	public void setMaxProgress(int maxProgress)
	{
		// Only stores the value; mProgressUnit keeps the old maximum until setThumbRang runs
		// again.
		mMaxProgress = maxProgress;
	}
	
	public void setOnSeekbarChangeListener(OnSeekbarChangeListener onSeekbarChangeListener)
	{
		mOnSeekbarChangeListener = onSeekbarChangeListener;
	}
}
