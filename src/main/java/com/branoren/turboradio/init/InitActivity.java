/*
 * Runs the startup splash screen. On its first window focus change it starts an InitThread, which
 * reports progress through handler messages. Each message code is routed by onHandleMessage to a
 * handler that shows errors, remembers a slow connection, adds overlay or scrolling splash images,
 * or finishes startup. The scrolling image's animation end leads either to the one-time help
 * screen, whose result then calls onInitOk, or straight to onInitOk. onInitOk may ask the user
 * about playback on a slow connection before forwordMain starts MainService, opens MainActivity
 * and finishes.
 */
package com.branoren.turboradio.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.BitmapUtil;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.service.MainService;

import java.io.File;
import java.util.Random;

public class InitActivity extends Activity {
	/**
	 * These are the distinct message codes the init thread sends through handler. onHandleMessage
	 * routes each one to its own method.
	 */
	public static final int MSG_CLOSE = 0x01;
	public static final int MSG_ERROR = 0x02;
	public static final int MSG_NOCONNECT = 0x0A;
	public static final int MSG_NOTWIFI = 0x0B;
	public static final int MSG_LOWSPEED = 0x0C;
	public static final int MSG_IMG1 = 0x0D;
	public static final int MSG_IMG2 = 0x0E;
	public static final int MSG_OK = 0x0F;

	private InitThread thread;
	private Long time = 0L;
	/**
	 * Holds the splash bitmap, either loaded from a file or decoded from resources. It is recycled
	 * in onDestroy.
	 */
	private Bitmap bmp = null;
	/**
	 * Set only by a low-speed message and read by onInitOk to decide whether to ask before
	 * auto-play.
	 */
	private boolean isLowSpeed = false;

	/**
	 * Overriding dispatchMessage sends every message, including callbacks, to onHandleMessage on
	 * the looper of the thread that created the activity.
	 */
	protected Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The null check starts the thread only once, even though focus changes repeat during the
		// activity's life.
		if (thread == null) {
			thread = new InitThread(this, handler);
			thread.start();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case MSG_ERROR:
			internalHandleServerError(msg);
			break;
		case MSG_NOCONNECT:
			onNoConnect(msg);
			break;
		case MSG_NOTWIFI:
			onNotWifi(msg);
			break;
		case MSG_LOWSPEED:
			onLowSpeed(msg);
			break;
		case MSG_IMG1:
			onShowImg1(msg);
			break;
		case MSG_IMG2:
			onShowImg2(msg);
			break;
		case MSG_OK:
			onInitOk(msg);
			break;
		}
	}

	protected void internalHandleServerError(Message msg) {
		Exception exception = (Exception) msg.getData().getSerializable(
				"exception");
		String errorMsg = getResources().getString(R.string.msg_servererror);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// The generic server-error text is replaced when there is no active, connected network.
		// Both the quit button and cancelling finish the activity.
		if (info == null || !info.isConnected())
			errorMsg = getResources().getString(
					R.string.msg_serverinfoerror);

		new AlertDialog.Builder(this).setMessage(errorMsg)
				.setTitle(R.string.error)
				.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();
					}
				}).create().show();
	}

	protected void onNoConnect(Message msg) {
		new AlertDialog.Builder(this).setMessage(R.string.init_nointernet)
				.setTitle(R.string.error)
				.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).create().show();
	}

	protected void onNotWifi(Message msg) {
		Toast.makeText(this, R.string.init_notwifi, Toast.LENGTH_LONG).show();
	}

	/**
	 * A slow connection does not stop startup. It only makes onInitOk ask before continuing.
	 */
	protected void onLowSpeed(Message msg) {
		this.isLowSpeed = true;
	}

	/**
	 * Reached from MSG_OK, from the animation end when help was already seen, and after the help
	 * screen returns. The isFinishing guard keeps a later call from showing dialogs or forwarding
	 * again.
	 */
	protected void onInitOk(Message msg) {
		if (isFinishing())
			return;
		// Answering yes forwards with playback disabled. Answering no, or cancelling, keeps the
		// stored auto-play setting.
		if (isLowSpeed) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.init_lowspeed)
					.setTitle(R.string.confirm)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									forwordMain(false);
								}
							})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							forwordMain(true);
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							forwordMain(true);
						}
					}).create().show();
		} else {
			forwordMain(true);
		}
	}

	/**
	 * Starts MainService and opens MainActivity with the "NEWS" icon, then finishes this activity
	 * and stops the init thread.
	 */
	protected void forwordMain(boolean isPlayAudio) {
		if (isFinishing()) {
			return;
		}
		// 获取自动播放配置
		SharedPreferences settings = getSharedPreferences(
				"isAutoPlay", Context.MODE_PRIVATE);
		// The auto-play setting defaults to false; "yes" to the low-speed question (isPlayAudio
		// false) turns it off for this start only. AUDIO_RUNING starts out equal to it.
		Global.PLAY_AUTO = settings.getBoolean("autoPlay", false) && isPlayAudio;
		Global.AUDIO_RUNING = Global.PLAY_AUTO;
		Intent service = new Intent();
		service.setClass(this, MainService.class);
		startService(service);
		Icon icon = FuncIcons.getIcon("NEWS");
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("icon", icon);
		startActivity(intent);
		finish();
		thread.stop();
	}

	protected void onShowImg1(Message msg) {

		String path = (String) msg.getData().get("path");
		// The "location" value must be "x,y" integers. For example, "10, 20" is trimmed to the
		// values 10 and 20.
		String[] locations = ((String) msg.getData().get("location"))
				.split(",");
		int x = Integer.parseInt(locations[0].trim());
		int y = Integer.parseInt(locations[1].trim());
		Uri uri = Uri.fromFile(new File(path));
		ImageView iv = new ImageView(this);
		iv.setImageURI(uri);
		// Left and top padding place the image at x, y inside the FrameLayout.
		iv.setPadding(x, y, 0, 0);
		FrameLayout mvMain = (FrameLayout) findViewById(R.id.main);
		mvMain.addView(iv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected void onShowImg2(Message msg) {
		ViewGroup vgSplash = (ViewGroup) findViewById(R.id.init_splash);
		ImageView imageAnim = new ImageView(this);
		// When "local" is true, no file is loaded and bmp keeps its current value. If bmp is null,
		// one of the three bundled splash images is used instead.
		boolean isLocal = msg.getData().getBoolean("local");
		if (!isLocal)
			bmp = BitmapUtil.load(msg.getData().getString("path"));
		if (bmp == null) {
			Random r = new Random();
			// nextInt() % 3 lies between -2 and 2, so the absolute value always indexes 0, 1 or 2.
			int picIndex = Math.abs(r.nextInt() % 3);
			int[] resIds = new int[3];
			resIds[0] = R.drawable.splash1;
			resIds[1] = R.drawable.splash2;
			resIds[2] = R.drawable.splash3;
			bmp = BitmapFactory.decodeResource(getResources(), resIds[picIndex]);
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix matrix = new Matrix();
		// Both factors are screen height divided by bitmap height, so the image fills the screen
		// height and keeps its aspect ratio. For example, with h 800 and a screen height of 1600,
		// the factor is 2.0.
		float scaleWidth = (float) (Global.SIZE.y * 1.0 / h);
		float scaleHeight = (float) (Global.SIZE.y * 1.0 / h);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bmpShow = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
		imageAnim.setImageBitmap(bmpShow);
		vgSplash.addView(imageAnim, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Slides left by the scaled width minus the screen width, so the image's right edge ends
		// at the screen's right edge. setFillAfter keeps it there.
		Animation anim = new TranslateAnimation(0.0f, -(bmpShow.getWidth() - Global.SIZE.x), 0.0f, 0.0f);
		anim.setFillAfter(true);
		// msg.obj is "duration,startMillis". The animation runs for what remains of the duration
		// after the time already elapsed since startMillis. For example, 5000 with 1500 ms elapsed
		// gives 3500, while 4500 ms elapsed leaves 500, which is raised to 2000.
		if (msg.obj != null) {
			String[] strs = msg.obj.toString().split(",");
			long musicDuration = Long.parseLong(strs[0]);
			long subTime = Long.parseLong(strs[1]);
			long result = musicDuration - (System.currentTimeMillis() - subTime);
			result = result < 1000 ? 2000 : result;
			result = result <= 0 ? 100 : result;
			anim.setDuration(result);
		}
		imageAnim.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The "isFirstInto" flag defaults to true. It is written false before the help
				// screen opens, so the help appears only on the first launch.
				SharedPreferences sp = InitActivity.this.getSharedPreferences("isIntoHelpView", Context.MODE_PRIVATE);
				System.out.println(sp.getBoolean("isFirstInto", true));
				if (!sp.getBoolean("isFirstInto", true)) {
					onInitOk(null);
				} else {
					SharedPreferences settings = getSharedPreferences("isIntoHelpView", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isFirstInto", false);
					editor.commit();
					Intent intent = new Intent(InitActivity.this,
							InitShowHelpActivity.class);
					// Request code 1001 is matched in onActivityResult, which continues startup
					// whatever result the help screen returns.
					startActivityForResult(intent, 1001);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thread != null)
			thread.stop();
		// Only bmp is recycled here, not the scaled copy shown in the ImageView.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			onInitOk(null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity, and the init thread is then stopped so it
		// sends no further messages.
		super.onBackPressed();
		if (thread != null)
			thread.stop();
	}

}
