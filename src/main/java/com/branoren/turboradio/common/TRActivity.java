/*
 * Abstract base activity that binds every screen to the application's shared cache, requires login
 * for screens that opt in, and turns server errors into dialogs or toasts. Both onCreate and
 * onStart point mCache at the static TRCacheManager.manager, and onCreate then runs the login
 * check. One error dialog and one progress dialog are kept in fields, so each new one replaces the
 * last and onDestroy can dismiss them. A text-watcher helper tracks which form fields hold text
 * and calls the verifyBtnStatus hook for subclasses.
 */
package com.branoren.turboradio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.TurboRadioApplication;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.service.MainService;
import com.branoren.turboradio.setting.UserIndexView;
import com.branoren.turboradio.setting.user.LoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class TRActivity extends BaseActivity {
	public static final int REQ_LOGIN = 1;
	protected TRCacheManager mCache;
	/**
	 * Shared by all instances; clearActivities finishes each listed activity and empties the list.
	 */
	protected static ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Name of a field that a subclass declares to mark itself as needing a logged-in user; see
	 * initNeedSession.
	 */
	protected static final String NEEDSESSION = "NEEDSESSION";
	protected AlertDialog mErrorDlg;
	protected ProgressDialog mPDDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static manager is filled from the application on first use and reused by every
		// activity afterwards.
		if (TRCacheManager.manager == null) {
			TurboRadioApplication app = (TurboRadioApplication)getApplicationContext();
			TRCacheManager.manager = app.getCache();
		}
		mCache = TRCacheManager.manager;
		initNeedSession();
	}
	
	protected void clearActivities(){
		for (Activity activity : activities) {
			System.out.println("activity.getLocalClassName():"+activity.getLocalClassName());
			activity.finish();			
		}
		activities.clear();
	}
	@Override
	protected void onStart() {
		if (TRCacheManager.manager == null) {
			TurboRadioApplication app = (TurboRadioApplication)getApplicationContext();
			TRCacheManager.manager = app.getCache();
		}
		mCache = TRCacheManager.manager;
		super.onStart();
	}
	@Override
    protected void onResume() {
    	// Every resumed screen removes the MainService NOTIFY_SYSTEM notification.
    	NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	mNM.cancel(MainService.NOTIFY_SYSTEM);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialogs from staying attached to a destroyed activity's
		// window.
		if (mErrorDlg != null) {
			mErrorDlg.dismiss();
		}
		if (mPDDlg != null) {
			mPDDlg.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void internalHandleServerError(Message msg) {
		if (!this.isFinishing()) {
			boolean isAlert = true;
			// The exception travels in the message bundle under the key exception; anything that
			// is not a TRAPIError shows the generic server-error text.
			Exception ex = (Exception)msg.getData().getSerializable("exception");
			String errorMsg = getResources().getString(R.string.msg_servererror);
			if (ex instanceof TRAPIError) {
				TRAPIError re = (TRAPIError) ex;
				// Errors from the REQ_RADIO request are shown as a long toast rather than a modal
				// dialog.
				if (TRAPIError.REQ_RADIO .equals(re.request)) {
					isAlert = false;					
				} 
				errorMsg = re.getMessage();
			}
			ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);			
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			// With no connected network, the message is replaced by the network-error text, even
			// for a TRAPIError.
			if (info == null || !info.isConnected()) {
				errorMsg = getResources().getString(R.string.msg_serverinfoerror);
			}
			if (isAlert) {
				if (mErrorDlg != null) {
					mErrorDlg.dismiss();
				}				
				mErrorDlg = new AlertDialog.Builder(getCurrent())   
				.setMessage(errorMsg)
				.setTitle(R.string.warning)
				.setPositiveButton(R.string.confirm,   
						new DialogInterface.OnClickListener() {   
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The field is cleared once the user confirms, and the exception
								// is then handed to onServerErrorConfirm.
								mErrorDlg = null;
								onServerErrorConfirm(ex);
							}   
						}).create();
				mErrorDlg.show();
			} else {
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	protected void initNeedSession() {
		Field f = null;
		try {
			// getDeclaredField sees only fields declared by the runtime subclass itself, not
			// inherited ones. When the field is absent it throws, f stays null and no login is
			// required.
			f = this.getClass().getDeclaredField(NEEDSESSION);
		} catch (Exception e) {
			
		}
		if (f != null) {
			if (!Global.hasLogin()) {
				// The screen finishes when there is no login, and the prompt is attached to the
				// first activity in stacks because this one is closing. OK forwards to
				// LoginActivity and expects a result; Cancel only closes the prompt.
				finish();
				new AlertDialog.Builder(stacks.get(0))   
				.setMessage(R.string.msg_login)
				.setTitle(R.string.confirm)
				.setPositiveButton(R.string.ok,   
						new DialogInterface.OnClickListener() {   
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								doForwardLogin(true, false);
								dialog.dismiss();
							}   
						}) 
			    .setNegativeButton(R.string.cancel,            
			                             new DialogInterface.OnClickListener() {  
			                           public void onClick(DialogInterface dialog,int which) {
			                           dialog.dismiss(); 
			                                                                                    }
			                            })
				.create().show();   
			} 
 		}
	}
	/**
	 * 跳转到登陆页
	 */
	public void doForwardLogin(boolean isNeedResult, boolean isCancellation) {
		// Opens LoginActivity. For a logout (isCancellation) it also passes UserIndexView.class as
		// view and the isComeCancellation flag, and with isNeedResult the result comes back under
		// REQ_LOGIN.
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		if (isCancellation) {
			intent.putExtra("view", UserIndexView.class);
			intent.putExtra("isComeCancellation", isCancellation);//来自于登出
		}
		if (isNeedResult) {
			startActivityForResult(intent, REQ_LOGIN);			
		} else {
			startActivity(intent);			
		}		
	}

	/**
	 * Replaces any shown progress dialog with a new untitled one showing msg, kept in mPDDlg.
	 */
	public ProgressDialog doShowProgress(String msg) {
		if (mPDDlg != null) {
			mPDDlg.dismiss();
		}	
		mPDDlg = ProgressDialog.show(TRActivity.this, null, msg);
		return mPDDlg;
	}

	
	/**
	 * Set by the watchers from setEditTextInputListener, one flag per field type below, for
	 * subclasses to read in verifyBtnStatus.
	 */
	protected boolean isUserIdHasContent = false;
	protected boolean isPasswordHasContent = false;
	protected boolean isConfirmHasContent = false;
	protected boolean isMobileHasContent = false;
	protected final int TYPE_USER_ID = 1;
	protected final int TYPE_PASSWORD = 2;
	protected final int TYPE_CONFIRM_PASSWORD = 3;
	protected final int TYPE_CONFIRM_MOBILE = 4;
	/**
	 * Empty hook, called after each change to the content flags, for subclasses that enable
	 * buttons based on them.
	 */
	protected void verifyBtnStatus() {
			
	}
	
	protected void setEditTextInputListener(final EditText editText,final Button btnClear, final int type, final Button btnControl) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count > 0 means characters were inserted, so the field now has text. Otherwise,
				// only an edit that empties the field counts: deleting one character from ab
				// leaves a, length 1, and nothing changes.
				if(count>0){
					btnClear.setVisibility(View.VISIBLE);
					if(type == TYPE_USER_ID){
						isUserIdHasContent = true;
					}else if(type == TYPE_PASSWORD){
						isPasswordHasContent = true;
					}else if (type == TYPE_CONFIRM_PASSWORD) {
						isConfirmHasContent = true;
					}else if (type == TYPE_CONFIRM_MOBILE) {
						isMobileHasContent = true;
					}
					verifyBtnStatus();
				}else{
					if(s.length()==0){
						if(type == TYPE_USER_ID){
							isUserIdHasContent = false;
						}else if(type == TYPE_PASSWORD){
							isPasswordHasContent = false;
						}else if (type == TYPE_CONFIRM_PASSWORD) {
							isConfirmHasContent = false;
						}else if (type == TYPE_CONFIRM_MOBILE) {
							isMobileHasContent = false;
						}
						btnClear.setVisibility(View.GONE);
						verifyBtnStatus();
						// Runs after verifyBtnStatus, so an emptied field always leaves btnControl
						// unclickable, whatever the hook set.
						if(btnControl != null){//若不为空，则无法点击
							btnControl.setClickable(false);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	public ProgressDialog doShowProgress(int msgid) {
		if (mPDDlg != null) {
			mPDDlg.dismiss();
		}	
		mPDDlg = ProgressDialog.show(TRActivity.this, null, getResources().getText(msgid));
		return mPDDlg;
	}
}
