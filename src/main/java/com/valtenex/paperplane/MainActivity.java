/*
 * Activity that sends two control channels, orientation and energy, out as audio generated by the
 * native PaperPlaneModel. The seekbar and the OnChangePlaneRoute callbacks only store values
 * through setters that mark a channel dirty. The bind button toggles the link. connect starts an
 * AudioTrack, the BackRun writer thread and a timer; every 50 ms the timer pushes dirty channels
 * into the model and re-encodes the shared buffer under the activity lock. The writer keeps
 * copying that buffer and playing it. disconnect tears this down in reverse, and onStop also calls
 * it.
 */
package com.valtenex.paperplane;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalmera.paperplane.PaperPlaneModel;
import com.valtenex.paperplane.fragment.DialPlateFragment;
import com.valtenex.paperplane.fragment.StrokeControllFragment;

import java.util.Timer;
import java.util.TimerTask;

import zff.util.log.LogOutput;
import zff.widget.seekbar.MyVerticalSeekbar;
import zff.widget.seekbar.VerticalSeekbar;

public class MainActivity extends FragmentActivity
implements IPlaneController.OnChangePlaneRoute{

	private RelativeLayout parent_layout = null;
	private VerticalSeekbar verticalSeekbar = null;
	private MyVerticalSeekbar myVerticalSeekbar = null;
	private FragmentManager mFragmentManager = null;
	private DialPlateFragment mDialFragment = null;
	private StrokeControllFragment mStrokeFragment = null;
	private FrameLayout mDialPlateContainer = null;
	/**
	 * True while the dial fragment is in the container; switchFragment flips it only after
	 * committing a replace.
	 */
	private boolean isDialFragment = true;
	private ImageView mBind = null;
	private ImageView mModeSwitch = null;
	private MyOnClickListener mOnClickListener = null;
	/**
	 * Latest control values, 0 to 255 per the interface's range; the dirty flags below say which
	 * ones changed since the timer last read them.
	 */
	private int	mPlaneEnergy = 0;
	private int mPlaneOrientation = 0;
	//通道改变标记
	private boolean isChangeEnergyChannel = false;
	private boolean isChangeOrientationChannel = false;
	
	private PaperPlaneModel mModel = null;
	/**
	 * Bind state: flipped in the click handler after connect or disconnect, and reset in onStop.
	 */
	private boolean isConnected = false;
	private AudioTrack mAudioTrack = null;
	private final int mSampleRate = 44100;
	/**
	 * Byte count from the last encode; it is set under the activity lock together with
	 * mAudioData's contents.
	 */
	private int mAudioDataLength = 0;
	/**
	 * Buffer that encode fills, plus a same-sized copy the writer thread plays from; iniAudioTrack
	 * sizes both from the native minimum buffer size.
	 */
	private byte[] mAudioData = null;
	private byte[] mSecondAudioData = null;
	private boolean isEnableWrite = true;
	/**
	 * Volatile because the UI thread sets it while the writer thread polls it.
	 */
	private volatile boolean isExitBackRun = false; 
	private Thread mBackRunThread = null;
	private Timer timer = null;
	private TimerChangeChannel timerTask = null;
	private final String TAG = "MainActivity";
	private LogOutput myLog = new LogOutput(true);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mBind = (ImageView) findViewById(R.id.imgbut_bind);
		mModeSwitch = (ImageView) findViewById(R.id.imgbut_mode_switch);
		mOnClickListener = new MyOnClickListener();
		mBind.setOnClickListener(mOnClickListener);
		mModeSwitch.setOnClickListener(mOnClickListener);
		myVerticalSeekbar = (MyVerticalSeekbar) findViewById(R.id.my_vertical_seekbar);

		Bitmap bmpBack = BitmapFactory.decodeResource(getResources(),
				R.drawable.seekbar_vertical);
		Bitmap bmpFore = BitmapFactory.decodeResource(getResources(),
				R.drawable.seekbar_vertical);
		Bitmap bmpThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.seekbar_thumb);

		myVerticalSeekbar.setProgressDrawable(bmpFore, bmpBack);
		myVerticalSeekbar.setThumb(bmpThumb);
		myVerticalSeekbar.setMaxProgress(100);
		myVerticalSeekbar
		.setOnSeekbarChangeListener(new MyVerticalSeekbar.OnSeekbarChangeListener() {
			@Override
			public void onChangeProgress(int progress) {
				//将0-100的范围映射至0-255
				int energy = (int)(progress * 2.55);
				MainActivity.this.setmPlaneEnergy(energy);
			}
		});

		// 添加左侧控制杆的现实
		mStrokeFragment = new StrokeControllFragment();
		mDialFragment = new DialPlateFragment();
		mFragmentManager = getSupportFragmentManager();
		mDialPlateContainer = (FrameLayout) findViewById(R.id.dial_plate_container);
		
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.add(R.id.dial_plate_container, mDialFragment, "dialFragment");
		transaction.commit();
		
		// Creating the model runs its native setup; connect and changeChannal call into it later.
		mModel = new PaperPlaneModel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen tears the link down and clears isConnected, so the next bind press
		// connects again.
		disconnect();
		isConnected = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//-------------- 按键事件处理 ------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键退出程序
		boolean isConsume = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed, so the activity closes only if the user confirms; finish then
			// leads to onStop, which disconnects.
			isConsume = true;
			//对话框警告
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon_launcher)
			.setTitle(R.string.main_dialog_title_alert)
			.setMessage(R.string.main_dialog_message_exit)
			.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					//退出程序
					finish();
				}
			})
			.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
			
		default:
			break;
		}
		
		// Short-circuit: super only sees keys that this method did not consume.
		return isConsume || super.onKeyDown(keyCode, event);
	}
	
	//-------------- 发送遥控数据处理 ------------------
	@Override
	public void onChangeRoute(int energy, int orientation) {
		setmPlaneEnergy(energy);
		setmPlaneOrientation(orientation);
	}

	@Override
	public void onChangeEnergy(int energy) {
		setmPlaneEnergy(energy);		
	}

	@Override
	public void onChangeOrientation(int orientation) {
		setmPlaneOrientation(orientation);		
	}

	//定时器，用来改变通道
	private class TimerChangeChannel extends TimerTask{
		@Override
		public void run() {
			// Each branch reads through a getter, which clears the dirty flag, so a value is sent
			// once per change. A set that lands after the getter is picked up on the next 50 ms
			// tick.
			if(isChangeOrientationChannel){
				int value = getmPlaneOrientation();
				changeChannal(IPlaneController.CHANNEL_ORIENTATION, value);
				myLog.i(TAG, "orentation-->" + value);
			}
			
			if(isChangeEnergyChannel){
				int value = getmPlaneEnergy();
				changeChannal(IPlaneController.CHANNEL_ENERGY, value);
				myLog.i(TAG, "energy-->" + value);
			}

		}
	}
	
	/**
	 * Clearing the dirty flag is a side effect, so only the timer task should call this; any other
	 * caller would make the timer skip a pending change.
	 */
	public int getmPlaneEnergy() {
		isChangeEnergyChannel = false;
		return mPlaneEnergy;
	}

	/**
	 * Marks the energy channel dirty so the next timer tick encodes the new value.
	 */
	public void setmPlaneEnergy(int energy) {
		this.mPlaneEnergy = energy;
		isChangeEnergyChannel = true;
	}

	public int getmPlaneOrientation() {
		isChangeOrientationChannel = false;
		return mPlaneOrientation;
	}

	public void setmPlaneOrientation(int mPlaneOrientation) {
		this.mPlaneOrientation = mPlaneOrientation;
		this.isChangeOrientationChannel = true;
	}

	/**
	 * Swaps the container's content for the other fragment and changes the mode icon. The flag
	 * flips only when the target fragment exists, so it keeps matching what is shown.
	 */
	private void switchFragment(){
		if(isDialFragment){
			if(mStrokeFragment != null){
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.dial_plate_container, mStrokeFragment, "dialFragment");
				transaction.commit();
				// Both fragments share the tag "dialFragment", so a tag lookup returns whichever one
				// is showing.
				isDialFragment = !isDialFragment;
				mModeSwitch.setImageResource(R.drawable.mode_switch_v);
			}
		}else{
			if (mDialFragment != null) {
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.dial_plate_container, mDialFragment, "dialFragment");
				transaction.commit();
				isDialFragment = !isDialFragment;
				mModeSwitch.setImageResource(R.drawable.mode_swith_earth);
			}		
		}
	}

	/**
	 * The track is created and playing before the writer thread starts, because BackRun writes to
	 * mAudioTrack as soon as mAudioData is set. The timer starts last: first after 200 ms, then
	 * every 50 ms.
	 */
	private void connect(){
		mBind.setImageResource(R.drawable.bind_red);
		mModel.connect();
		iniAudioTrack();
		playAudio();
		isExitBackRun = false;
		(mBackRunThread = new Thread(new BackRun())).start();
		
		// A cancelled Timer or TimerTask cannot be scheduled again, so a fresh timer and task
		// replace any earlier ones.
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		if(timerTask != null){
			timerTask.cancel();
		}
		timerTask = new TimerChangeChannel();
		timer.schedule(timerTask, 200, 50);
	}
	
	private void disconnect(){
		if(timer != null){
			timer.cancel();
		}
		if(timerTask != null){
			timerTask.cancel();
		}
		// This stops the writer loop and waits out its last write before the track is stopped and
		// released.
		isExitBackRun = true;
		if(mBackRunThread != null){
			try {
				mBackRunThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		stopAudio();
		mModel.disconnect();
		mBind.setImageResource(R.drawable.bind_green);
	}
	
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.imgbut_mode_switch:
				switchFragment();
				break;
			case R.id.imgbut_bind:
				if(isConnected){
					disconnect();
				}else{
					connect();
				}
				// Flipped after the call, so it names the state just entered.
				isConnected = !isConnected;
				break;

			default:
				break;
			}
		}		
	}
	
	/**
	 * 后台运行音频实时信号
	 */
	private class BackRun implements Runnable{
		@Override
		public void run() {
			// Loops while connected; in stream mode the write blocks until the track accepts the
			// data, which paces the loop to playback.
			while(!isExitBackRun){
				if(mAudioData != null){
					// Writes a copy of the latest encoded buffer over and over, so a re-encode never
					// lands mid-write. mAudioDataLength starts at 0, so nothing is written until
					// changeChannal has encoded once.
					int length;
					synchronized (MainActivity.this) {
						length = mAudioDataLength;
						System.arraycopy(mAudioData, 0, mSecondAudioData, 0, length);
					}
					mAudioTrack.write(mSecondAudioData, 0, length);
				}
			}
		}
	}
	
	// ----------------------------- audio -----------------------------
	/**
	 * 初始化AudioTrack实例
	 */
	public void iniAudioTrack() {
		// The native encoder decides the size. The same byte count serves both encode buffers and
		// the AudioTrack buffer, which plays 16-bit stereo at 44100 Hz.
		int minBuffer = mModel.getMinBufferSize();
		myLog.i(TAG, "minBuffer--->" + minBuffer);
		mAudioData = new byte[minBuffer];
		mSecondAudioData = new byte[minBuffer];
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate,AudioFormat.CHANNEL_OUT_STEREO, 
				AudioFormat.ENCODING_PCM_16BIT, minBuffer,AudioTrack.MODE_STREAM);
	}


	public int minBufferSize() {
		return AudioTrack.getMinBufferSize(mSampleRate,AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
	}


	public void playAudio() {
		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
	}

	public void stopAudio() {
		if (mAudioTrack != null) {
			// Stops only a track that is still playing, then releases it; connect builds a new
			// track next time.
			if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				mAudioTrack.stop();
			}
			mAudioTrack.release();
		}
	}
	
	
	/**
	 * Runs on the timer thread. Holding the activity lock while setting the channel and
	 * re-encoding keeps BackRun from copying a half-written buffer. The result of encode becomes
	 * the copy length BackRun uses.
	 */
	public synchronized void changeChannal(int chan,int value){
		mModel.setChannel(chan, value);
		mAudioDataLength = mModel.encode(mAudioData);
	}
}
