/*
 * Puts a joystick on screen and turns its horizontal deflection into route-orientation calls on
 * the host activity. The host is kept in onAttach and cast to the route listener in onCreate,
 * which Android runs after onAttach. onCreateView then builds the StickView in code, places it in
 * the inflated layout and forwards each stick change. Only the x progress is passed on; the y
 * progress is dropped.
 */
package com.valtenex.paperplane.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valtenex.paperplane.IPlaneController;
import com.valtenex.paperplane.R;

import zff.widget.stickview.StickView;

/**
 * Shows a StickView and reports its horizontal position to the host activity as a route
 * orientation, 127 when the stick is centred.
 */
public class StrokeControllFragment extends Fragment
{
	private Activity parentActivity = null;
	private View mContentView = null;
	private StickView mStickView = null;
	
	private IPlaneController.OnChangePlaneRoute mChangeRouteListener = null;
	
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
		// Throws ClassCastException if the host activity does not implement OnChangePlaneRoute, so
		// this fragment can only be hosted by such an activity.
		mChangeRouteListener = (IPlaneController.OnChangePlaneRoute) parentActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mContentView = inflater.inflate(R.layout.fragment_stroke_controll_layout, container, false);
		
		// The stick is created in code rather than inflated, so it is the first child of
		// stroke_controll_layout; the tests look it up by that position.
		mStickView = new StickView(parentActivity, R.drawable.stick_foreground, R.drawable.dial_plate);
		mStickView.setMaxProgressHorizontal(127);
		mStickView.setOnStickChangeProgressListener(new StickView.OnStickChangeProgressListener()
		{
			@Override
			public void onChangeProgress(int xProgress, int yProgress)
			{
				if(null != mChangeRouteListener)
					mChangeRouteListener.onChangeOrientation(xProgress + 127);
			}
		});
		
		ViewGroup strokeLayout = (ViewGroup) mContentView.findViewById(R.id.stroke_controll_layout);
		// MATCH_PARENT on both axes makes the stick take the whole container, so its centre is the
		// container's centre.
		strokeLayout.addView(mStickView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return mContentView;
	}
}
