/*
 * Shows a dial image that tilts with the device. An accelerometer listener turns the Y reading
 * into an angle and also reports a route orientation to the hosting activity. Separately, a
 * Handler loop rotates the dial to that angle every 50 ms. The listener and the loop share only
 * the direction field. The host activity must implement IPlaneController.OnChangePlaneRoute,
 * because onCreate casts it. Sensor registration and the loop start in onResume and stop in
 * onPause, so they run only while the fragment is resumed.
 */
package com.valtenex.paperplane.fragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valtenex.paperplane.IPlaneController;
import com.valtenex.paperplane.R;

import zff.util.log.LogOutput;

public class DialPlateFragment extends Fragment
{
	/**
	 * Set in onAttach; onCreate and onResume read it, so both depend on attachment happening
	 * first.
	 */
	private Activity parentActivity = null;
	private View mContentView = null;
	private ImageView mDialCenter = null;
	
	private MySensorListener mSensorListener = null;
	private SensorManager mSensorManager = null;
	private SensorEvent mSensorEvent = null;
	
	private IPlaneController.OnChangePlaneRoute mChangeRouteListener = null;
	
	public interface OnDialDegreeChangeListener
	{
		void onDegreeChange(int degree);
	}
	
	/**
	 * Scale for sensor readings; onActivityCreated sets 127, which setMaxProgressY turns into
	 * ratioY 12.7.
	 */
	private int mMaxProgressY = 0;
	
	private final String TAG = DialPlateFragment.class.getSimpleName();
	private LogOutput myLog = new LogOutput(false);
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		parentActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host activity does not implement
		// OnChangePlaneRoute.
		mChangeRouteListener = (IPlaneController.OnChangePlaneRoute) parentActivity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mContentView = inflater.inflate(R.layout.fragment_dial_plate_layout, container, false);
		return mContentView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The lifecycle runs onResume before onPause, so mSensorManager and mSensorListener are
		// set here. Removing the callback stops the self-reposting dial loop, which would
		// otherwise keep running while paused.
		mSensorManager.unregisterListener(mSensorListener);
		handler.removeCallbacks(mRotateRunnable);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// A fresh listener is made on each resume and kept in mSensorListener, so onPause
		// unregisters exactly that instance.
		mSensorManager = (SensorManager) parentActivity.getSystemService(Context.SENSOR_SERVICE);
		Sensor defSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorListener = new MySensorListener();
		
		// Without an accelerometer no readings arrive, so direction keeps its last value (0 at
		// first) and the dial still animates to it.
		if(defSensor !=null)
		{
			mSensorManager.registerListener(mSensorListener, defSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		// Starts the loop at once; mRotateRunnable reposts itself every 50 ms.
		handler.post(mRotateRunnable);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// mContentView was inflated in onCreateView, which runs before onActivityCreated.
		mDialCenter = (ImageView) mContentView.findViewById(R.id.plane_dial_center);
		
		setMaxProgressY(127);
	}
	
	

	float lastX = 0;
	float lastY = 0;
	float lastZ = 0;
	int direction = 0;
	/**
	 * Degrees of dial rotation per unit of accelerometer Y; recomputed by setMaxProgressY.
	 */
	float ratioY = 10f;

	public void setMaxProgressY(int maxProgressY)
	{
		mMaxProgressY = maxProgressY;
		// Example: 127 / 10.0 = 12.7, so the scale grows linearly with the maximum.
		ratioY = (float)(mMaxProgressY / 10.0);
	}
	
	public int getMaxProgressY()
	{
		return mMaxProgressY;
	}
	
	// Turns the accelerometer's Y value into a dial direction and reports the route orientation
	private class MySensorListener implements SensorEventListener
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				float x = event.values[SensorManager.DATA_X];
				float nowY = event.values[SensorManager.DATA_Y];
				float z = event.values[SensorManager.DATA_Z];
				
				// Example: Y = 5.0 gives direction (int)(12.7 * 5.0) = 63 and orientation 63 + 127
				// = 190, while a reading of 0 gives 127. The cast truncates toward zero, and
				// mRotateRunnable reads direction as the dial angle in degrees.
				direction = (int)(ratioY * nowY);
				
				int orientation = direction+127;
				if(null != mChangeRouteListener)
					mChangeRouteListener.onChangeOrientation(orientation);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{

		}
	}

	private Handler handler = new Handler();
	private Runnable mRotateRunnable = new Runnable() 
	{
	   public void run() 
	   {
		   // Each pass animates the dial to the latest direction over 50 ms, the same as the
		   // repost interval.
		   myLog.i(TAG, "handler.direction-->" + direction);
		   rotatewheel(mDialCenter, direction, 50);
	       handler.postDelayed(this, 50);
	   }   
	};
	
	
	Animation animationwheel = null; // animation variable
	int angleoldw = 0;
	public void rotatewheel(ImageView view, int angle, int rotateduration) 
	{
		// Cancelling the running animation first keeps only one rotation active on the view.
		if (animationwheel != null) 
		{
			animationwheel.cancel();
		}
		
		// Starting from angleoldw, the target of the previous call, makes each step continue from
		// where the dial was last sent rather than from 0.
		animationwheel = new RotateAnimation(angleoldw, angle, // Start and end
				Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X
				Animation.RELATIVE_TO_SELF, 0.5f // Pivot point of Y
		);

		animationwheel.setDuration(rotateduration); // duration in ms

		view.startAnimation(animationwheel);

		// Recorded after startAnimation so the next call starts from this target.
		angleoldw = angle;
	}
	
	
	
	/**
	 * Builds, but does not start, a one-second quarter turn from 0 to 90 degrees about the view's
	 * centre; the caller must start it on a view.
	 */
	public Animation createRotateAnimation()
	{
		int lastAngle=0;
		int nowAngle = 90;
		
		int duration = 1000;
		
		RotateAnimation rotateAnimation=new RotateAnimation(lastAngle,nowAngle,
								        			    	Animation.RELATIVE_TO_SELF,0.5f,
								        			    	Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setDuration(duration);
		
		return rotateAnimation;
	}
}
