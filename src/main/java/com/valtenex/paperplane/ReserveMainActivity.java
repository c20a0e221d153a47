/*
 * Simpler screen that only inflates the activity_main_reserve layout and gives its vertical
 * seekbar the same track and thumb images MainActivity uses. It sets no maximum or change
 * listener, so moving the bar here updates nothing else and nothing is sent.
 */
package com.valtenex.paperplane;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.widget.RelativeLayout;

import zff.widget.seekbar.MyVerticalSeekbar;
import zff.widget.seekbar.VerticalSeekbar;

public class ReserveMainActivity extends Activity{

	private RelativeLayout parent_layout = null;
	private VerticalSeekbar verticalSeekbar = null;
	private MyVerticalSeekbar myVerticalSeekbar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_reserve);

		parent_layout = (RelativeLayout)findViewById(R.id.parent_layout);
		myVerticalSeekbar = (MyVerticalSeekbar)findViewById(R.id.my_vertical_seekbar);
		
		// Foreground and background each decode the same drawable into separate bitmaps.
		Bitmap bmpBack = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_vertical);
		Bitmap bmpFore = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_vertical);
		Bitmap bmpThumb = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
		
		// Foreground goes first and background second, matching the argument order MainActivity
		// uses for this call.
		myVerticalSeekbar.setProgressDrawable(bmpFore, bmpBack);
		myVerticalSeekbar.setThumb(bmpThumb);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


}
