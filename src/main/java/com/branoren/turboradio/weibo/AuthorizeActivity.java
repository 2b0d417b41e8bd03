package com.branoren.turboradio.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Channel;
import com.branoren.turboradio.api.SystemInit;
import com.branoren.turboradio.common.BaseActivity;
import com.branoren.turboradio.weibo.oauth.DialogError;
import com.branoren.turboradio.weibo.oauth.Token;
import com.branoren.turboradio.weibo.oauth.Weibo;
import com.branoren.turboradio.weibo.oauth.WeiboDialogListener;
import com.branoren.turboradio.weibo.oauth.WeiboException;

import java.text.SimpleDateFormat;

/**
 * 微博授权: the OAuth2 login page in a WebView. On the redirect to the callback URL the token
 * goes to the account's Weibo instance (extra weiboType "user": the user's, else the station's)
 * and the screen ends with RESULT_AUTHORIZED, the redirect's values in the result's extras.
 */
public class AuthorizeActivity extends BaseActivity implements WeiboDialogListener {
	/** 电台微博账号的access token */
	public static String ACCESS_TOKEN_KEY = "";
	/** 用户微博账号的access token */
	public static String ACCESS_TOKEN_KEY_User = "";
	public static final int RESULT_AUTHORIZED = 1001;

	protected Weibo weibo;// 要授权的账号
	protected View progress;
	protected boolean isDone = false;// 回调地址只处理一次

	/**
	 * 初始化微博: the app key and callback of the station's weibo app, and the station's
	 * own token, all from the init's channel.
	 */
	public static void init(SystemInit si) {
		Channel channel = si.channel;
		Weibo.setAppKey(channel.app_key);
		Weibo.setRedirectUrl(channel.callback_url);
		ACCESS_TOKEN_KEY = channel.channel_access_token;
		Weibo.getRadioInstance().setAccessToken(
				new Token(channel.channel_access_token, parseDate(channel.expirein_date)));
	}

	/**
	 * An expirein_date "yyyy-MM-dd HH:mm:ss" as ms since the epoch; 0 when it can't be read.
	 */
	static long parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weibo = "user".equals(getIntent().getStringExtra("weiboType")) ? Weibo.getUserInstance()
				: Weibo.getRadioInstance();
		setContentView(R.layout.weibo_auther);
		findViewById(R.id.close).setOnClickListener(this);
		progress = findViewById(R.id.progress);
		// 清除上次登录的cookie，以便添加另一个账号
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		WebView webView = (WebView) findViewById(R.id.content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.loadUrl(Weibo.getAuthorizeUrl());
	}

	/**
	 * The redirect carries access_token, expires_in and uid, or error, error_code and
	 * error_description; in its fragment or in its query.
	 */
	protected void handleRedirectUrl(String url) {
		if (isDone)
			return;
		isDone = true;
		Uri uri = Uri.parse(url.replaceFirst("#", url.indexOf('?') < 0 ? "?" : "&"));
		Bundle values = new Bundle();
		for (String key : uri.getQueryParameterNames())
			values.putString(key, uri.getQueryParameter(key));
		String error = values.getString("error");
		if (error == null && values.getString("error_code") == null)
			onComplete(values);
		else if ("access_denied".equals(error))
			onCancel();
		else
			onWeiboException(new WeiboException(values.getString("error_description") != null
					? values.getString("error_description") : error, parseInt(values.getString("error_code"))));
	}

	private static int parseInt(String v) {
		try {
			return Integer.parseInt(v);
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public void onComplete(Bundle values) {
		String accessToken = values.getString("access_token");
		if (accessToken == null || "".equals(accessToken)) {
			onWeiboException(new WeiboException("no access_token"));
			return;
		}
		Token token = new Token(accessToken, 0);
		token.setExpiresIn(values.getString("expires_in"));
		weibo.setAccessToken(token);
		if (weibo == Weibo.getUserInstance())
			ACCESS_TOKEN_KEY_User = accessToken;
		else
			ACCESS_TOKEN_KEY = accessToken;
		setResult(RESULT_AUTHORIZED, new Intent().putExtras(values));
		finish();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onError(DialogError e) {
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onCancel() {
		finish();
	}

	class AuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(Weibo.getRedirectUrl())) {
				handleRedirectUrl(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// a server redirect to the callback may come here without shouldOverrideUrlLoading
			if (url.startsWith(Weibo.getRedirectUrl())) {
				view.stopLoading();
				handleRedirectUrl(url);
				return;
			}
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			if (!isDone) {
				isDone = true;
				onError(new DialogError(description));
			}
		}
	}
}
