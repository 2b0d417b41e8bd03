package com.branoren.turboradio.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.EndUserWeibo;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.common.weibo.basicModel.User;
import com.branoren.turboradio.common.weibo.basicModel.WeiboItem;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.setting.weibo.WeiboAdapter;
import com.branoren.turboradio.setting.weibo.WeiboSettingActivity;
import com.branoren.turboradio.weibo.oauth.Token;
import com.branoren.turboradio.weibo.oauth.Weibo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashSet;

public class WeiboTest extends AppTestBase {

	/** The station's weibo list on the WEIBO icon, loaded. */
	static WeiboListView openList(final MainActivity main) throws Exception {
		waitFor(() -> page(main) instanceof WeiboListView && ((WeiboListView) page(main)).adapter.getCount() >= 10);
		return (WeiboListView) page(main);
	}

	/** Opens the list's weibo that starts so. */
	static WeiboContentView open(final MainActivity main, WeiboListView list, String text) throws Exception {
		int i = 0;
		while (!list.adapter.getDatas().get(i).text.startsWith(text))
			i++;
		tap(list.lvContent, i + 1);
		waitFor(() -> page(main) instanceof WeiboContentView);
		return (WeiboContentView) page(main);
	}

	/** What the OAuth page gives when the user signs in there with that account: the redirect to the callback. */
	static String authorize(String url, String account) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + "&userId=" + URLEncoder.encode(account, "UTF-8")).openConnection();
		c.setInstanceFollowRedirects(false);
		try {
			return c.getHeaderField("Location");
		} finally {
			c.disconnect();
		}
	}

	/** The logged-in user's weibo account, bound before (a second binding is refused). */
	static void bound(String account) throws Exception {
		Uri r = Uri.parse(authorize(Weibo.getAuthorizeUrl(), account).replace('#', '?'));
		EndUserWeibo w = new EndUserWeibo();
		w.weibo_user_id = r.getQueryParameter("uid");
		w.weibo_name = w.weibo_nickname = account;
		w.weibo_access_token = r.getQueryParameter("access_token");
		w.expirein_date = "2030-12-31 23:59:59";
		try {
			EndUserApi.bindWeibo(w);
		} catch (TRException bindedBefore) {
		}
	}

	/** For a second, with the main thread still, the list's rows agree with its adapter: the rows change only where the list is told. */
	static void rowsStayTold(ListView lv) throws Exception {
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10))
			assertEquals(lv.getCount(), lv.getAdapter().getCount());
	}

	/** Sends the post page's text (past the second in which a repeated tap is dropped), waits for it to close. */
	static void send(final WeiboActivity w) throws Exception {
		Thread.sleep(1000);
		w.findViewById(R.id.post).performClick();
		waitFor(() -> w.isFinishing());
	}

	/** Add on the settings page (a second tap within a second is dropped), the OAuth page signed in with the account, its callback back here. */
	static void addAccount(WeiboSettingActivity s, String account) throws Exception {
		Thread.sleep(1000);
		s.findViewById(R.id.add).performClick();
		waitFor(() -> shadowOf(s).peekNextStartedActivityForResult() != null);
		Intent auth = shadowOf(s).getNextStartedActivityForResult().intent;
		AuthorizeActivity a = Robolectric.buildActivity(AuthorizeActivity.class, auth).setup().get();
		WebView web = (WebView) a.findViewById(R.id.content);
		String callback = authorize(shadowOf(web).getLastLoadedUrl(), account);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		assertTrue(a.isFinishing());
		shadowOf(s).receiveResult(auth, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void j13StationWeiboMentions() throws Exception {
		final MainActivity main = startMain("WEIBO");
		final WeiboListView list = openList(main);
		assertEquals(10, list.adapter.getCount());
		assertTrue(texts(main).contains("路况热心人"));
		// more: the older ones, till there are no more
		tap(list.lvContent, list.lvContent.getCount() - 1);
		waitFor(() -> list.adapter.getCount() > 10);
		int n = list.adapter.getCount();
		assertTrue(list.adapter.getDatas().get(n - 1).text.endsWith("求推荐沿途好吃的农家乐[馋嘴]"));
		// a weibo with its emotion and picture; the picture opens the photo viewer
		WeiboContentView v = open(main, list, "@TurboRadio电台 西直门桥下积水较深");
		assertTrue(texts(main).contains("路况热心人"));
		Spanned text = (Spanned) ((TextView) v.findViewById(R.id.text)).getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		// (the first visit fetched the picture; shown, it is taken from the cache)
		main.onBackPressed();
		final WeiboContentView again = open(main, list, "@TurboRadio电台 西直门桥下积水较深");
		final View pic = again.findViewById(R.id.picture);
		waitFor(() -> again.findViewById(R.id.picture) != pic);
		again.findViewById(R.id.picture).performClick();
		TRGallery g = startNext(main);
		assertEquals(again.item.original_pic, g.getIntent().getStringArrayExtra(TRGallery.IMAGES)[0]);
	}

	@Test
	public void weiboListReopenedFromCache() throws Exception {
		openList(startMain("WEIBO"));
		// the app opened again in the same process: the list is shown from the memory cache
		MainActivity again = startMain("WEIBO");
		assertEquals(10, openList(again).adapter.getCount());
		assertTrue(texts(again).contains("路况热心人"));
	}

	@Test
	public void j14PostWeiboFromBanner() throws Exception {
		final MainActivity main = startMain("NEWS");
		login("tester01", "123456");
		bound("听众小王");
		// the banner's comment button: on to the WEIBO icon, and the post page
		main.findViewById(R.id.banner_comment).performClick();
		final WeiboListView list = openList(main);
		final WeiboActivity w = startNext(main);
		w.etContent.setText("东三环主路车多缓行，大家注意绕行");
		w.etContent.setSelection(w.etContent.length());
		w.findViewById(R.id.img).performClick();
		tap(w.gvFaces, 4);
		assertEquals("东三环主路车多缓行，大家注意绕行[晕]", w.etContent.getText().toString());
		assertEquals("121", ((TextView) w.findViewById(R.id.text_num)).getText().toString());
		// a picture from the gallery
		w.findViewById(R.id.add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(w.getContentResolver()).registerInputStream(photo, new URL(SERVER + "files/weibo_pic.png").openStream());
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(View.VISIBLE, w.ivPicture.getVisibility());
		send(w);
		assertEquals("已通过微博账号「听众小王」发送成功", ShadowToast.getTextOfLatestToast());
		// the station's list shows it on refresh, with its picture
		tap(list.lvContent, 0);
		waitFor(() -> list.adapter.getDatas().get(0).text.equals("东三环主路车多缓行，大家注意绕行[晕]"));
		assertTrue(list.adapter.getDatas().get(0).thumbnail_pic.startsWith(SERVER + "weibo/pic/"));
	}

	@Test
	public void j14ForwardWeiboFromDetail() throws Exception {
		final MainActivity main = startMain("WEIBO");
		login("tester01", "123456");
		bound("听众小王");
		final WeiboListView list = openList(main);
		WeiboContentView v = open(main, list, "@TurboRadio电台 京藏高速进京方向");
		v.findViewById(R.id.forward).performClick();
		final WeiboActivity w = startNext(main);
		assertEquals(main.getString(R.string.weibo_repost), ((TextView) w.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) w.findViewById(R.id.text1)).getText().toString().startsWith("路况热心人:@TurboRadio电台 京藏高速"));
		// nothing written: sent as "转发微博"
		send(w);
		main.onBackPressed();
		tap(list.lvContent, 0);
		waitFor(() -> list.adapter.getDatas().get(0).retweeted_status != null
				&& list.adapter.getDatas().get(0).retweeted_status.text.startsWith("@TurboRadio电台 京藏高速"));
		assertEquals(main.getString(R.string.weibo_repost), list.adapter.getDatas().get(0).text);
	}

	@Test
	public void j14EmptyWeiboIsNotSent() throws Exception {
		final MainActivity main = startMain("WEIBO");
		login("tester01", "123456");
		main.findViewById(R.id.banner_comment).performClick();
		WeiboActivity w = startNext(main);
		w.etContent.setText("   ");
		w.findViewById(R.id.post).performClick();
		assertEquals(main.getString(R.string.msg_weibo_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(!w.isFinishing());
	}

	@Test
	public void postingRules() throws Exception {
		final MainActivity main = startMain("WEIBO");
		// no weibo account bound yet: on to binding one
		login("tester02", "654321");
		main.findViewById(R.id.banner_comment).performClick();
		final WeiboActivity w = startNext(main);
		w.etContent.setText("今晚的节目真好听" + System.nanoTime());
		w.findViewById(R.id.post).performClick();
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		assertEquals(WeiboSettingActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		// more than 140 characters
		EndUserApi.logout();
		login("tester01", "123456");
		bound("听众小王");
		String text = w.etContent.getText().toString();
		w.etContent.setText(new String(new char[141]).replace('\0', '路'));
		assertEquals("-1", ((TextView) w.findViewById(R.id.text_num)).getText().toString());
		Thread.sleep(1000);
		w.findViewById(R.id.post).performClick();
		assertEquals(main.getString(R.string.msg_weibo_length), ShadowToast.getTextOfLatestToast());
		// the same text twice: the second is refused as a repeat
		w.etContent.setText(text);
		send(w);
		main.findViewById(R.id.banner_comment).performClick();
		final WeiboActivity w2 = startNext(main);
		w2.etContent.setText(text);
		w2.findViewById(R.id.post).performClick();
		waitFor(() -> main.getString(R.string.msg_weibo_repeat).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!w2.isFinishing());
		// weibo ids are longs beyond an int, and face codes may follow a lone "]"
		WeiboListView list = (WeiboListView) page(main);
		assertEquals(list.adapter.getCount(), new HashSet<WeiboItem>(list.adapter.getDatas()).size());
		TextView t = new TextView(main);
		WeiboUtils.setWeiboText(main, t, "谢谢主播 :] 明天继续[哈哈]");
		assertEquals(1, ((Spanned) t.getText()).getSpans(0, t.length(), ImageSpan.class).length);
	}

	@Test
	public void boundAccountKeepsAfternoonTokenExpiry() throws Exception {
		// the token authorised for the account expires at 15:30 on the device's clock
		Calendar expiry = Calendar.getInstance();
		expiry.set(2030, Calendar.DECEMBER, 31, 15, 30, 0);
		Token before = Weibo.getUserInstance().getAccessToken();
		Weibo.getUserInstance().setAccessToken(new Token("2.00abc", expiry.getTimeInMillis()));
		try {
			User account = new User();
			account.id = "1900000001";
			account.name = account.screen_name = "听众小王";
			assertEquals("2030-12-31 15:30:00", EndUserWeibo.fromAccount(account).expirein_date);
		} finally {
			Weibo.getUserInstance().setAccessToken(before);
		}
	}

	@Test
	public void j27BindAndUnbindWeiboAccounts() throws Exception {
		startMain("NEWS");
		login("tester02", "654321");
		final WeiboSettingActivity s = Robolectric.buildActivity(WeiboSettingActivity.class).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.list);
		final WeiboAdapter adapter = (WeiboAdapter) lv.getAdapter();
		// the first account bound is the default
		addAccount(s, "路况热心人");
		waitFor(() -> adapter.getCount() == 1);
		addAccount(s, "旅行达人阿杰");
		waitFor(() -> adapter.getCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(s).containsAll(java.util.Arrays.asList("路况热心人", "旅行达人阿杰")));
		assertEquals("true", adapter.getDatas().get(0).is_default);
		// a tap makes one the default
		tap(lv, 1);
		waitFor(() -> "true".equals(adapter.getDatas().get(1).is_default));
		assertEquals("false", adapter.getDatas().get(0).is_default);
		// a long press shows its delete button: unbound, on the server too
		for (int i = 0; i < 2; i++) {
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			lv.getChildAt(0).findViewById(R.id.delete).performClick();
			rowsStayTold(lv);
			final int left = 1 - i;
			waitFor(() -> adapter.getCount() == left);
			assertEquals(left, EndUserApi.getWeiboList().size());
			if (left == 1) {
				assertEquals("true", EndUserApi.getWeiboList().get(0).is_default);
				assertEquals(adapter.getDatas().get(0), TRCacheManager.manager.WEIBO_DEFAULT);
			}
		}
	}

	@Test
	public void j27BindingTwiceIsRefused() throws Exception {
		startMain("NEWS");
		login("tester01", "123456");
		bound("听众小王");
		ActivityController<WeiboSettingActivity> c = Robolectric.buildActivity(WeiboSettingActivity.class).create();
		final WeiboSettingActivity s = c.get();
		final ListView lv = (ListView) s.findViewById(R.id.list);
		rowsStayTold(lv);
		c.start().postCreate(null).resume().visible();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		addAccount(s, "听众小王");
		waitFor(() -> s.getString(R.string.msg_setting_weibo_dual).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, EndUserApi.getWeiboList().size());
	}
}
