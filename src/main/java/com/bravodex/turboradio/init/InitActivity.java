/*
 * Runs the startup splash screen. The first time the window gets focus it starts an InitThread,
 * which reports back only through the handler as numbered messages. onHandleMessage sends each
 * code to a reaction: an error or no-network dialog that closes the screen, a toast when the link
 * is not Wi‑Fi, a slow-speed flag, or one of two kinds of splash image. The second image pans
 * across the screen; when the pan ends, either the first-run guide opens or onInitOk runs.
 * onInitOk may ask about slow speed, then starts MainService and MainActivity and stops the
 * thread.
 */
package com.bravodex.turboradio.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.BitmapUtil;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.main.MainActivity;
import com.bravodex.turboradio.service.MainService;

import java.io.File;
import java.util.Random;

public class InitActivity extends Activity {
	
	/**
	 * Values of Message.what that InitThread sends; onHandleMessage switches on them.
	 */
	public final static int MSG_CLOSE = 1;
	public final static int MSG_ERROR = 2;
	public final static int MSG_NOCONNECT = 10;
	public final static int MSG_NOTWIFI = 11;
	public final static int MSG_LOWSPEED = 12;
	public final static int MSG_IMG1 = 13;
	public final static int MSG_IMG2 = 14;
	public final static int MSG_OK = 15;

	private Long time = 0L;
	
	private InitThread thread;

	/**
	 * Holds the original, unscaled splash bitmap, either loaded from the downloaded file or
	 * decoded from a bundled resource; onDestroy recycles it.
	 */
	private Bitmap bmp = null;
	/**
	 * Set by MSG_LOWSPEED and read only in onInitOk, so the slow-speed question waits until the
	 * splash animation has finished.
	 */
	private boolean isLowSpeed = false;

	/**
	 * The Handler is created with the activity, so it runs on the main thread and InitThread's
	 * messages are handled there. Overriding dispatchMessage sends every message, including any
	 * with a callback, straight to onHandleMessage.
	 */
	protected Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			onHandleMessage(msg) ;
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.init) ;
				
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus can change many times, so the null check starts the thread only once per activity
		// instance, after the window is on screen.
		if(thread == null) {
			thread = new InitThread(this, handler) ;
			thread.start() ;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	protected void onHandleMessage(Message msg) {
		
		switch(msg.what) {
			case MSG_ERROR:
				internalHandleServerError(msg) ;
				break ;
			case MSG_NOCONNECT:
				onNoConnect(msg) ;
				break ;
			case MSG_NOTWIFI:
				onNotWifi(msg) ;
				break ;
			case MSG_LOWSPEED:
				onLowSpeed(msg) ;
				break ;
			case MSG_IMG1:
				onShowImg1(msg) ;
				break ;
			case MSG_IMG2:
				onShowImg2(msg);
				break ;
			case MSG_OK:
				onInitOk(msg) ;
				break ;

		}
	}
	
	protected void internalHandleServerError(Message msg) {
		Exception ex = (Exception)msg.getData().getSerializable("exception") ;
		
		// The default server-error text is replaced when there is no active network or it is not
		// connected. Both Quit and cancelling the dialog finish the activity.
		String info = getResources().getString(R.string.msg_servererror) ;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);  
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (null == activeNetInfo || !activeNetInfo.isConnected()) {  
        	info = getResources().getString(R.string.msg_serverinfoerror) ;
        }
		
		new AlertDialog.Builder(this).setMessage(info).setTitle(R.string.error).setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss() ;
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss() ;
				finish() ;
			}
		}).create().show();
	}
	
	protected void onNoConnect(Message msg) {
		new AlertDialog.Builder(this).setMessage(R.string.init_nointernet).setTitle(R.string.error).setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).create().show();
	}
	
	protected void onNotWifi(Message msg) {
		// Only informs the user; initialization carries on over the mobile or other link.
		Toast.makeText(this, R.string.init_notwifi, Toast.LENGTH_LONG).show();
	}
	
	protected void onLowSpeed(Message msg) {
		isLowSpeed = true ;
	}
	
	protected void onInitOk(Message msg) {
		// Called with null from the animation end and from onActivityResult. The isFinishing check
		// stops a dialog or a second launch once the screen is already closing. On a slow link,
		// answering yes starts main without auto-play; answering no or cancelling keeps auto-play.
		if(!isFinishing()) {
			if(this.isLowSpeed) {
				new AlertDialog.Builder(this).setMessage(R.string.init_lowspeed).setTitle(R.string.confirm).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss() ;
						forwordMain(false) ;
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss() ;
						forwordMain(true) ;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss() ;
						forwordMain(true) ;
					}
				}).create().show();
			} else {
				forwordMain(true) ;
			}
		}
	}
	
	protected void forwordMain(boolean isPlayAudio) {
		if(!this.isFinishing()) {
			//从本地设置中读取是否自动播放，默认为false；低速时答"是"则本次不自动播放
			Global.PLAY_AUTO = getSharedPreferences("isAutoPlay", Activity.MODE_PRIVATE).getBoolean("autoPlay", false) && isPlayAudio;
			Global.AUDIO_RUNING = Global.PLAY_AUTO;
			// 开启播放服务
			Intent service=new Intent();
			service.setClass(this, MainService.class);
			startService(service);
			// Opens the main screen on the NEWS icon.
			Icon icon = FuncIcons.getIcon("NEWS");
			Intent intent = new Intent(this, MainActivity.class) ;
			intent.putExtra("icon", icon);
			startActivity(intent);
			// Finishing and then stopping the thread lets the slogan watcher thread leave its loop
			// and release the player.
			finish() ;
			thread.stop() ;
		}
	}
	
	protected void onShowImg1(Message msg) {
		String local = (String)msg.getData().get("path");
		// location is the "left,top" string from showInitInfo and must hold at least two
		// comma-separated integers; for example, "40, 120" gives padding of 40 px on the left and
		// 120 px on top, which offsets the image inside the FrameLayout.
		String[] regionLocalPositions = ((String)msg.getData().get("location")).split(",");
		int regionLocalLeft = Integer.parseInt(regionLocalPositions[0].trim());
		int regionLocalTop = Integer.parseInt(regionLocalPositions[1].trim());
		Uri uriImg = Uri.fromFile(new File(local));
		ImageView regionLocalImg = new ImageView(this);
		regionLocalImg.setImageURI(uriImg);  
		regionLocalImg.setPadding(regionLocalLeft, regionLocalTop, 0, 0);
		
        FrameLayout mvMain = (FrameLayout) findViewById(R.id.main);  
		mvMain.addView(regionLocalImg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	protected void onShowImg2(Message msg) {
        ViewGroup vgSplash = (ViewGroup) findViewById(R.id.init_splash); 
		ImageView imageAnim = new ImageView(InitActivity.this);
		// When local is true, bmp stays as it is (null at first) and a bundled image is used. A
		// failed load also returns null and falls back.
		boolean isLocal = msg.getData().getBoolean("local");
		if(!isLocal) { 
			bmp = BitmapUtil.load(msg.getData().getString("path")) ;
		}
		if(bmp == null) {
			// nextInt % 3 lies in -2..2, and abs maps it to 0..2; for example, -7 % 3 = -1 gives
			// index 1.
			int picIndex = Math.abs(new Random().nextInt() % 3);
			int[] resIds = new int[] {R.drawable.splash1, R.drawable.splash2, R.drawable.splash3};
			bmp = BitmapFactory.decodeResource(getResources(), resIds[picIndex]);
		} 
		 
		int w = bmp.getWidth();    
        int h = bmp.getHeight(); 
        Matrix matrix = new Matrix();       
        // One factor scales both axes so the image height fills the screen height and keeps its
        // aspect; for example, an 800 px high image on a 1280 px screen is scaled by 1.6.
        matrix.postScale((float) (Global.SIZE.y * 1.0 / h), (float) (Global.SIZE.y * 1.0 / h));  
        Bitmap bmpShow = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);  

        imageAnim.setImageBitmap(bmpShow);   
        vgSplash.addView(imageAnim, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	 
		//设置动画方式
		Animation anim = new TranslateAnimation(0, -(bmpShow.getWidth()-Global.SIZE.x), 0, 0); 
		anim.setFillAfter(true);
		// obj is "duration,startMillis" for the slogan audio, and the animation runs for the time
		// left in it. Example: an 8000 ms clip that started 3000 ms ago gives 5000 ms. Anything
		// under 1000 ms becomes 2000 ms.
		if(msg.obj != null) {
			String[] strs = msg.obj.toString().split(",");
			long musicDuration = Long.parseLong(strs[0]);
			long subTime = Long.parseLong(strs[1]);
			long result = musicDuration - (System.currentTimeMillis() - subTime);
			if(result < 1000) {
				result = 2000;
			}
			if(result <= 0) {
				result = 100;
			}
			anim.setDuration(result);
		}
		imageAnim.startAnimation(anim);     

		// 动画执行过程事件 
		anim.setAnimationListener(new AnimationListener() {   
			@Override  
			public void onAnimationStart(Animation animation) {   
						
			}    
			
			@Override    
		    public void onAnimationRepeat(Animation animation) {    
		    	    
		    }    
		    
			@Override    
		    public void onAnimationEnd(Animation animation) { 
				//首先获取是否为第一次进入	默认为第一次
				SharedPreferences sp = getSharedPreferences("isIntoHelpView",MODE_PRIVATE);
				System.out.println(sp.getBoolean("isFirstInto", true));
				if(sp.getBoolean("isFirstInto", true)) {
					//写入非第一次标记
					SharedPreferences settings = getSharedPreferences("isIntoHelpView",MODE_PRIVATE);
					Editor edit = settings.edit();
					edit.putBoolean("isFirstInto",false);
					edit.commit();
					//如果第一次进入则进入引导页
					Intent intent = new Intent(InitActivity.this, InitShowHelpActivity.class) ;
					startActivityForResult(intent,1001);
				} else {
					onInitOk(null);
				}
		    }    
		});
	}
	
	protected void onDestroy() {
		super.onDestroy() ;
		// Stopping the thread lets its watcher release the media player; only the original bmp is
		// recycled here.
		if(thread != null) {
			thread.stop() ;
		}
		if(bmp != null && !bmp.isRecycled()) {
			bmp.recycle() ;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Continues to main whatever the result code, so leaving the guide with back also
		// proceeds.
		if(requestCode == 1001) {
			onInitOk(null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onBackPressed() {
		// The default back action finishes the activity; the thread is stopped too, which ends the
		// slogan audio.
		super.onBackPressed();
		if(thread != null) {
			thread.stop();
		}
	}
}
