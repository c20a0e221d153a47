/*
 * onSizeChanged centres the background in the view, derives the knob's travel radius and the
 * pixel-to-progress ratios, and recentres the knob. Each ACTION_MOVE adds the finger's movement to
 * an accumulated offset and flips Y so up is positive. It then clamps the offset to the travel
 * circle using getAngle and getLocus, converts it to per-axis progress, and notifies the listener.
 * Finally it places the knob via moveStick, whose invalidate makes draw repaint both bitmaps. The
 * ratios depend on the radius, so maximums set before layout take effect when onSizeChanged
 * re-derives them.
 */
package zff.widget.stickview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zff.util.log.LogOutput;

/**
 * A joystick view. The foreground knob is dragged within mActionradius of the background centre,
 * and each axis reports progress from -max to max. Progress returns to 0 on release or cancel.
 */
public class StickView extends View
{

	/**
	 * Reused by draw on every frame; only their bounds change.
	 */
	private RectF mForegroundRectF = null;
	private RectF mBackgroundRecrF = null;
	
	private Bitmap foregroundBmp = null;
	private Bitmap backgroundBmp = null;
	
	/***
	 * 图片宽度和高度
	 */
	private int foregroundRectF_width = 0;
	private int foregroundRectF_height = 0;
	/**
	 * These start as the bitmap sizes. onSizeChanged caps the background pair to the view size,
	 * and the foreground pair stays as loaded.
	 */
	private int backgroundRectF_width = 0;
	private int backgroundRectF_height = 0;
	
	/***
	 * 背景图标中间位置
	 */
	private int[] centerLocation = new int[2];
	
	/**
	 * 前景图标中心位置
	 */
	private float[] foregroundCenterLocation = new float[2];
	
	/**
	 * Largest distance in pixels the knob centre may move from the background centre; 0 until
	 * onSizeChanged.
	 */
	private int mActionradius = 0;

	/**
	 * 当进度改变的时候，回调接口
	 */
	public interface OnStickChangeProgressListener
	{
		public void onChangeProgress(int xProgress, int yProgress);
	}
	
	
	private int maxProgressHorizontal = 100;
	private int maxProgressVertical = 100;
	
	/**
	 * Values last sent to the listener; both return to 0 when the touch ends.
	 */
	private int mCurrentProgressHorizontal = 0;
	private int mCurrentProgressVertical = 0;
	
	/**
	 * 进度占总长度的比例值
	 */
	private float mProgressHorizontalRatio = 0;
	/**
	 * Progress per pixel of knob offset, that is the maximum divided by mActionradius.
	 */
	private float mProgressVerticalRatio = 0;
	
	//回调事件
	private OnStickChangeProgressListener mOnChangeProgressListener = null;
	
	//构造器
	public StickView(Context context, AttributeSet attrs, int defStyle)
	{
		// Bitmaps stay null here, so draw paints neither image.
		super(context, attrs, defStyle);
		
		mForegroundRectF = new RectF();
		mBackgroundRecrF = new RectF();
	}
	
	/**
	 * Only this constructor loads the bitmaps that draw() uses.
	 */
	public StickView(Context context, int resForegroundBmp, int resBackgroundBmp)
	{
		// Delegates with null attributes and defStyle 0. BitmapFactory.decodeResource returns null
		// for a resource it cannot decode, and the size reads below would then throw.
		this(context, null);
		
		foregroundBmp = BitmapFactory.decodeResource(getResources(), 
										resForegroundBmp);
		backgroundBmp = BitmapFactory.decodeResource(getResources(), 
										resBackgroundBmp);
		
		foregroundRectF_width = foregroundBmp.getWidth();
		foregroundRectF_height = foregroundBmp.getHeight();
		
		backgroundRectF_width = backgroundBmp.getWidth();
		backgroundRectF_height = backgroundBmp.getHeight();
	}
	
	public StickView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private final String TAG = StickView.class.getSimpleName();
	private LogOutput myLog = new LogOutput(false);
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		myLog.i(TAG, "onSizeChange-->");
		
		if(null != backgroundBmp)
		{
			// Example: a 300 x 300 background in a 200 x 400 view is drawn 200 x 300.
			backgroundRectF_width = backgroundBmp.getWidth() < w ? backgroundBmp.getWidth() : w;
			backgroundRectF_height = backgroundBmp.getHeight() < h ? backgroundBmp.getHeight() : h;
		}
		
		centerLocation[0] = w/2;
		centerLocation[1] = h/2;
		
		//动态计算活动半径，活动半径还与前景图片大小有关
		int width_height = (w < h ? w : h) >= backgroundRectF_width ? backgroundRectF_width : w < h ? w : h;
		width_height = width_height < backgroundRectF_height ? width_height : backgroundRectF_height;
		mActionradius = width_height / 2 - foregroundRectF_width / 2;
		
		
		//根据活动半径确定进度的比例系数
		iniProgressRatio();
		// The ratios follow the new radius, and the knob is put back at the centre.
		moveStick(0, 0);
		
		myLog.i(TAG, "w,h-->"+w+","+h);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		// The background is centred on the view; integer halving loses a pixel for odd sizes, so a
		// width of 201 spans 200.
		mBackgroundRecrF.left = centerLocation[0] - backgroundRectF_width/2;
		mBackgroundRecrF.top = centerLocation[1] - backgroundRectF_height/2;
		mBackgroundRecrF.right = centerLocation[0] + backgroundRectF_width/2;
		mBackgroundRecrF.bottom = centerLocation[1] + backgroundRectF_height/2;
		
		if(null != backgroundBmp)
		{
			canvas.drawBitmap(backgroundBmp, null, mBackgroundRecrF, null);
		}
		
		// The knob is centred on foregroundCenterLocation, which moveStick keeps in screen
		// coordinates.
		mForegroundRectF.left = foregroundCenterLocation[0] - foregroundRectF_width/2;
		mForegroundRectF.top = foregroundCenterLocation[1] - foregroundRectF_height/2;
		mForegroundRectF.right = foregroundCenterLocation[0] + foregroundRectF_width/2;
		mForegroundRectF.bottom = foregroundCenterLocation[1] + foregroundRectF_height/2;
		
		if(null != foregroundBmp)
		{
			canvas.drawBitmap(foregroundBmp, null, mForegroundRectF, null);
		}
	}

	/**
	 * Last touch point, used to measure each move.
	 */
	private float rightDownX = 0;
	private float rightDownY = 0;
	/**
	 * Knob offset from the centre in screen pixels (Y down), kept across moves and clamped to the
	 * circle.
	 */
	private float rightMoveX = 0;
	private float rightMoveY = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		float actionX = 0;
		float actionY = 0;
	
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				// DOWN only records the point, so the knob moves by relative drag and does not
				// jump to the finger.
				rightDownX = event.getX();
				rightDownY = event.getY();
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				actionX = event.getX();			//相对于控件
				actionY = event.getY();
				
				float deltaX = actionX - rightDownX;
				float deltaY = actionY - rightDownY;

				// The next move is measured from here.
				rightDownX = actionX;
				rightDownY = actionY;
				
				rightMoveX += deltaX;
				rightMoveY += deltaY;
				
				// Y is flipped so up is positive and angles run counterclockwise from +X; it is
				// flipped back before moveStick.
				rightMoveY = -rightMoveY;
				
				/*
				 * circle_equation, x^2 + y^2 = r^2
				 * K: k0. k90, k180, k270, 四个象限斜率不同，
				 */
				//求出角度是一个重点
				float angle = getAngle(0, 0, rightMoveX, rightMoveY);
				// locus is the point on the travel circle in the same direction, and clamping each
				// coordinate to it keeps the offset inside. With radius 70, offset (60, 60) gives
				// angle 45 and locus (49.5, 49.5), so both are cut to 49.5, a distance of 70.
				// Offset (100, 0) becomes (70, 0), and offset (10, 10) is unchanged.
				float[] locus = getLocus(angle, mActionradius);
				
				if( angle >= 0 && angle <= 90 )		//第一象限
				{
					// Clamped values are written back into the accumulated offset, so dragging
					// further out adds nothing and moving back responds at once.
					if( rightMoveX >= locus[0] )
						rightMoveX = locus[0];
					
					if( rightMoveY >= locus[1] )
						rightMoveY = locus[1];
				}
				else if( angle > 90 && angle <= 180 ) 	//第二象限
				{
					if( rightMoveX <= locus[0] )
						rightMoveX = locus[0];
					
					if( rightMoveY >= locus[1] )
						rightMoveY = locus[1];
				}
				else if( angle > 180 && angle <= 270 ) 	//第三象限
				{
					if( rightMoveX <= locus[0] )
						rightMoveX = locus[0];
					
					if( rightMoveY <= locus[1] )
						rightMoveY = locus[1];
				}
				else if( angle > 270 && angle <= 360 ) 	//第四象限
				{
					if( rightMoveX >= locus[0] )
						rightMoveX = locus[0];
					
					if( rightMoveY <= locus[1] )
						rightMoveY = locus[1];
				}
				
				//确定进度
				//类似数學單位換的概念，距離x控制speed,距離y控制vetrical_speed
				
				int xProgress = (int)(mProgressHorizontalRatio * rightMoveX);
				// Progress is ratio times offset, truncated toward zero. With max 100 and radius
				// 70 the ratio is about 1.43, so an X offset of 49.5 gives 70 and the edge gives
				// 100.
				int yProgress = (int)(mProgressVerticalRatio * rightMoveY);
					
				// Each setter notifies, so the listener is called twice per move: first with the
				// new X and the previous Y.
				setCurrentProgressHorizontal(xProgress);
				setmCurrentProgressVertical(yProgress);
				
				rightMoveY = -rightMoveY;	//恢复y
				moveStick(rightMoveX, rightMoveY);
				
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release or cancel sends two zeroing callbacks and recentres the knob; clearing
				// the offset makes the next drag start from the centre.
				setCurrentProgressHorizontal(0);
				setmCurrentProgressVertical(0);
				
				rightMoveX = 0;
				rightMoveY = 0;
				moveStick(rightMoveX, rightMoveY);
				break;
			default:
				break;
		}
		
		// Returning true for every action keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 移动前景图标到中心的位置
	 * @param dX  X方向的变化
	 * @param dY  Y方向的变化
	 */
	public void moveStick(float dX, float dY)
	{
		// The screen-oriented offset is added to the background centre.
		foregroundCenterLocation[0] = centerLocation[0] + dX;
		foregroundCenterLocation[1] = centerLocation[1] + dY;
		
		invalidate();
	}
	

	public int getMaxProgressHorizontal()
	{
		return maxProgressHorizontal;
	}



	public void setMaxProgressHorizontal(int maxProgress)
	{
		maxProgressHorizontal = maxProgress;
		
		float[] locus = getLocus(0, mActionradius);
		// getLocus at 0 degrees gives X equal to the radius, so the ratio is max / radius. This is
		// float division, so with radius 0 before layout it is Infinity until onSizeChanged
		// re-derives it.
		mProgressHorizontalRatio = maxProgressHorizontal / locus[0];
	}



	public int getMaxProgressVertical()
	{
		return maxProgressVertical;
	}



	public void setMaxProgressVertical(int maxProgress)
	{
		maxProgressVertical = maxProgress;
		
		float[] locus = getLocus(90, mActionradius);
		// At 90 degrees the locus Y equals the radius, so this is max / radius for the vertical
		// axis.
		mProgressVerticalRatio = maxProgressVertical / locus[1];
	}

	/**
	 * 根据活动半径和进度最大值,计算出speed、vertical_speed的比例值
	 */
	private void iniProgressRatio()
	{
		// Same formulas as the two maximum setters, applied to the stored maximums with the
		// current radius.
		float[] locus = getLocus(0, mActionradius);
		mProgressHorizontalRatio = maxProgressHorizontal / locus[0];

		locus = getLocus(90, mActionradius);
		mProgressVerticalRatio = maxProgressVertical / locus[1];
	}

	
	
	public int getCurrentProgressHorizontal()
	{
		return mCurrentProgressHorizontal;
	}

	
	public void setCurrentProgressHorizontal(int mCurrentProgressHorizontal)
	{
		// Stores the value, then sends both current values; a null listener means no callback.
		this.mCurrentProgressHorizontal = mCurrentProgressHorizontal;
		
		if( mOnChangeProgressListener != null )
		{
			mOnChangeProgressListener.onChangeProgress(
									mCurrentProgressHorizontal, 
									mCurrentProgressVertical);
		}
	}


	
	public int getmCurrentProgressVertical()
	{
		return mCurrentProgressVertical;
	}

	
	public void setmCurrentProgressVertical(int mCurrentProgressVertical)
	{
		this.mCurrentProgressVertical = mCurrentProgressVertical;
		
		if( mOnChangeProgressListener != null )
		{
			mOnChangeProgressListener.onChangeProgress(
					mCurrentProgressHorizontal, 
					mCurrentProgressVertical);
		}
	}

	/**
	 * 获得前景图标能够移动的最大半径
	 * @return float
	 */
	public float getStickMoveMax()
	{
		return mActionradius;
	}
	
	
	/**
	 * 获得背景图标的中心位置
	 * @return int[]
	 */
	public int[] getCenterLocation()
	{
		// Returns the internal array itself, so changes by the caller move where draw centres the
		// background.
		return centerLocation;
	}

	/**
	 * 获得某一点相对于中心点的角度
	 * @param center_X
	 * @param center_Y
	 * @param target_X
	 * @param target_Y
	 * @return float
	 */
	public float getAngle(float center_X, float center_Y,
						  float target_X, float target_Y)
	{
		// The result is in degrees, counterclockwise from +X, rounded to a whole number by
		// Math.rint.
		float angle = 0;
		
		float deltaX = target_X - center_X;
		float deltaY = target_Y - center_Y;
		
		double radian = 0;
		// Vertical directions are handled separately so the slope is never divided by a zero X;
		// (0, 0) falls to that branch and yields 270.
		if(deltaX != 0)
		{
			float tan = deltaY / deltaX;
			// atan covers only -90 to 90 degrees, so the branches add 180 for the left half and
			// 360 for the lower right. Example: (-1, 1) gives -45 + 180 = 135, (1, -1) gives -45 +
			// 360 = 315, and (-1, -1) gives 45 + 180 = 225.
			radian = Math.atan(tan);

			if(deltaX > 0)
			{
				// 第一,四象限
				if (deltaY >= 0)
				{
					// 第一象限
					angle = 0;
				} 
				else
				{
					// 第四象限
					radian += 2 * Math.PI;
					
				}
			}
			else
			{
				//第二,三象限
				if (deltaY > 0)
				{
					// 第二象限
					radian += Math.PI;
				} 
				else
				{
					// 第三象限
					radian += Math.PI;
				}
			}
		} 
		else 
		{
			if(deltaY > 0)
			{
				// y轴正半轴
				radian = Math.PI / 2;
			} 
			else
			{
				// y轴负半轴
				radian = 3 * Math.PI / 2;
			}
		}

		double degree = Math.toDegrees(radian);
		
		//取整数
		angle = (float)Math.rint(degree);
		
		return angle;
	}
	
	/**
	 * 根据角度和半径,默认中心为原点，求出轨迹坐标(相对于0点)
	 * @param angle
	 * @param radius
	 * @return float[]
	 */
	public float[] getLocus(float angle, float radius)
	{
		// Origin-centred overload, which the clamping and the ratio code use.
		int[] CenterLocation = new int[2];
		CenterLocation[0] = 0;
		CenterLocation[1] = 0;
		
		return getLocus(CenterLocation, angle, radius);
	}
	

	/**
	 * 根据角度和半径,以CenterLocation为中心求出轨迹坐标(相对于0点)
	 * @param CenterLocation  中心点的坐标
	 * @param angle
	 * @param radius
	 * @return float[]
	 */
	public float[] getLocus(int[] CenterLocation, float angle, float radius)
	{
		float[] location = new float[2];
		// angle is in degrees; x is radius times cos and y is radius times sin, each shifted by
		// the centre. Example: angle 135 and radius 70 give (-49.5, 49.5).
		double c = Math.toRadians(angle);
		
		location[0] = (float)(radius * Math.cos(c)) + CenterLocation[0];
		location[1] = (float)(radius * Math.sin(c)) + CenterLocation[1];
		
		return location;
	}
	
	/**
	 * 设置进度回调接口
	 * @param onChangeProgressListener
	 */
	public void setOnStickChangeProgressListener(OnStickChangeProgressListener onChangeProgressListener)
	{
		// Passing null stops callbacks, since both progress setters check for it.
		mOnChangeProgressListener = onChangeProgressListener;
	}
}
