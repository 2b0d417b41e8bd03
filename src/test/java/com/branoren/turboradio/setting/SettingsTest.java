/*
 * Robolectric tests of the settings page, the common-setting preferences for auto play, sleep
 * timer and cache clearing, the recommended-apps page and the feedback form, run against the test
 * station server. Before each test, streamPlays registers a silent one-hour stream so the player
 * can prepare it. The helpers open CommonSetting from the main activity, click a preference by
 * key, and run the main looper with idle() so that dialogs, toasts and summaries posted by a click
 * exist before they are asserted. Service starts are read from the activity shadow's queue, and
 * the sleep-timer service is then built directly with a time of zero.
 */
package com.branoren.turboradio.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.init.InitActivity;
import com.branoren.turboradio.init.InitShowHelpActivity;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.service.TimeCloseAudio;
import com.branoren.turboradio.setting.about.AboutUs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import server.StationServer;

public class SettingsTest extends AppTestBase {

	/** The stream plays. */
	@Before
	public void streamPlays() {
		// MediaInfo(3600000, 0) gives a duration of 3600000 ms, one hour, and no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(SERVER + "files/silence.mp3")), new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void idle() {
		// Runs every task queued on the main looper, including those posted by the click that just
		// happened.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settings page, then 通用设置. */
	CommonSetting openCommonSetting(MainActivity main) throws Exception {
		main.findViewById(R.id.settings).performClick();
		CommonSetting cs = startNext(main);
		idle();
		return cs;
	}

	static void click(CommonSetting cs, String key) {
		ListView lv = cs.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			Object p = lv.getItemAtPosition(i);
			if (p instanceof Preference && key.equals(((Preference) p).getKey()))
				lv.performItemClick(lv.getChildAt(i), i, i);
		}
		idle();
	}

	static Intent startedTimer(Activity a) {
		Intent i;
		// Services started before the timer are read and discarded; null means no TimeCloseAudio
		// start was queued.
		while ((i = shadowOf(a).getNextStartedService()) != null && !TimeCloseAudio.class.getName().equals(i.getComponent().getClassName()))
			;
		return i;
	}

	@Test
	public void j28SettingsPage() throws Exception {
		MainActivity main = startMain("SET");
		assertTrue(texts(page(main)).contains("v2.4.2"));
		main.findViewById(R.id.aboutMe).performClick();
		assertEquals(AboutUs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.opinionScore).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store", store.getDataString());
		main.findViewById(R.id.feekback).performClick();
		assertEquals(SystemFeekbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// no newer version on the server
		main.findViewById(R.id.checkNewVersion).performClick();
		// The no-update answer is a dialog whose message is the setting_new_version string.
		waitFor(() -> dialog() != null && main.getString(R.string.setting_new_version).equals(String.valueOf(shadowOf(dialog()).getMessage())));
		openCommonSetting(main);
		// Opening common settings leaves Global.main pointing at this main activity.
		assertEquals(main, Global.main);
	}

	@Test
	public void j29AutoPlayAtNextStart() throws Exception {
		CommonSetting cs = Robolectric.buildActivity(CommonSetting.class).setup().get();
		idle();
		click(cs, "autoPlay");
		// The click stores autoPlay in the isAutoPlay preferences file, which the start below
		// reads.
		assertTrue(cs.getSharedPreferences("isAutoPlay", Context.MODE_PRIVATE).getBoolean("autoPlay", false));

		// the next start, after the help pages
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// The focus change begins the start flow, which starts the help pages for a result.
		init.onWindowFocusChanged(true);
		waitFor(() -> shadowOf(init).peekNextStartedActivityForResult() != null);
		Intent help = shadowOf(init).getNextStartedActivityForResult().intent;
		assertEquals(InitShowHelpActivity.class.getName(), help.getComponent().getClassName());
		// Returning RESULT_OK from the help pages lets the start continue to its next activity, by
		// which time PLAY_AUTO is set.
		shadowOf(init).receiveResult(help, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
		assertTrue(Global.PLAY_AUTO);
		// the host's network broadcast (sticky) reaches the service the start launched: it plays
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		SharedPreferences prefs = init.getSharedPreferences("TURBORADIO", Context.MODE_PRIVATE);
		// The time stored before the service starts, compared in the finally block below.
		String started = prefs.getString("n_time_current", "");
		mainService.create();
		try {
			// The status check sits in try, so the service is still waited on and destroyed when
			// the check times out.
			waitFor(() -> mainService.get().getStatus() == 2);
		} finally {
			// the service's first round done (it keeps the time), so that its stop is not delayed
			waitFor(() -> !started.equals(prefs.getString("n_time_current", "")));
			Thread.sleep(200);
			mainService.destroy();
		}
	}

	@Test
	public void j29SleepTimerStopsRadio() throws Exception {
		MainActivity main = startMain("SET");
		// The radio must be playing; with it off, the timer only shows a hint (see the next test).
		main.getRadioView().doPlay();
		waitFor(() -> Global.AUDIO_RUNING);
		CommonSetting cs = openCommonSetting(main);
		click(cs, "close");
		assertEquals(cs.getString(R.string.setting_time_close), String.valueOf(shadowOf(dialog()).getTitle()));
		// Item 0 is the 10-minute choice, as both the summary and the time extra of 10 show.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertTrue(cs.close.isChecked());
		assertEquals("将在10分钟后关闭电台", String.valueOf(cs.close.getSummaryOn()));
		Intent timer = startedTimer(cs);
		assertEquals(10, timer.getIntExtra("time", 0));

		// the countdown's last minute
		Robolectric.buildService(TimeCloseAudio.class, timer.putExtra("time", 0)).create().startCommand(0, 1);
		waitFor(() -> !cs.close.isChecked());
		waitFor(() -> mainService.get().getStatus() == 0);
		// The timer's stop also turns off auto play.
		assertFalse(Global.PLAY_AUTO);
		assertEquals(cs.getString(R.string.setting_close_audio), String.valueOf(cs.close.getSummaryOff()));
	}

	@Test
	public void sleepTimerWhileRadioOffOnlyHints() throws Exception {
		MainActivity main = startMain("SET");
		CommonSetting cs = openCommonSetting(main);
		click(cs, "close");
		// The hint toast has a custom view, so its text is read from that TextView.
		assertEquals(cs.getString(R.string.setting_not_close_time_hint), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(cs.close.isChecked());
		assertNull(startedTimer(cs));
	}

	@Test
	public void j29ClearCache() throws Exception {
		MainActivity main = startMain("SET");
		File cached = new File(Global.LOCAL, "img/123");
		cached.getParentFile().mkdirs();
		// An empty file under Global.LOCAL/img that the clear must remove.
		new FileOutputStream(cached).close();
		CommonSetting cs = openCommonSetting(main);
		click(cs, "clear");
		assertEquals(cs.getString(R.string.about_clean_prompt), String.valueOf(shadowOf(dialog()).getMessage()));
		// The cache is cleared only after the prompt's positive button.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> cs.getString(R.string.setting_msg_clean).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
	}

	@Test
	public void j30RecommendedApps() throws Exception {
		MainActivity main = startMain("SET");
		main.findViewById(R.id.setting_softwarerecommend).performClick();
		View page = page(main);
		assertTrue(page instanceof SoftRecommendView);
		waitFor(() -> texts(page).contains("路况导航"));
		assertTrue(texts(page).containsAll(Arrays.asList("天气通", "音乐随身听")));
		GridView grid = page.findViewById(R.id.gdvSoftRecommend);
		ImageView icon = grid.getChildAt(1).findViewById(R.id.softrecommendimg);
		// Waits until the second item's icon has been decoded into a bitmap of the expected width.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 72);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(SERVER + "upload/traffic.apk", browse.getDataString());
		// The download link opens in the com.android.browser package.
		assertEquals("com.android.browser", browse.getComponent().getPackageName());
	}

	SystemFeekbackActivity openFeedback() throws Exception {
		MainActivity main = startMain("SET");
		main.findViewById(R.id.feekback).performClick();
		return startNext(main);
	}

	@Test
	public void j31SendFeedback() throws Exception {
		SystemFeekbackActivity fb = openFeedback();
		Button post = fb.findViewById(R.id.post);
		// Posting stays disabled while the content is empty.
		assertFalse(post.isEnabled());
		String text = "希望增加更多路况节目，早高峰时段的路况信息非常实用。";
		((EditText) fb.findViewById(R.id.content)).setText(text);
		// The counter shows what is left of 150 characters: this text has 26, so it reads 124.
		assertEquals(String.valueOf(150 - text.length()), ((TextView) fb.findViewById(R.id.text_num)).getText().toString());
		assertTrue(post.isEnabled());
		post.performClick();
		waitFor(() -> fb.getString(R.string.setting_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fb.isFinishing());
		// The server's record of feedback holds the posted text.
		assertTrue(StationServer.feedbacks().contains(text));
	}

	@Test
	public void feedbackOverLengthOrTooShortAndServerDown() throws Exception {
		SystemFeekbackActivity fb = openFeedback();
		EditText content = fb.findViewById(R.id.content);
		TextView left = fb.findViewById(R.id.text_num);
		Button post = fb.findViewById(R.id.post);
		// 150 copies of 路, exactly the limit, leave the counter at 0.
		String full = new String(new char[150]).replace('\0', '路');
		content.setText(full);
		assertEquals("0", left.getText().toString());
		// what goes over the length is not taken
		content.append("况");
		assertEquals(full, content.getText().toString());
		// under 10 characters can't be sent
		content.setText("好节目");
		// Three characters leave 147 but stay under the minimum of 10, so posting stays off.
		assertEquals("147", left.getText().toString());
		assertFalse(post.isEnabled());

		// 14 characters pass the minimum; stopping the server makes the post fail with the
		// connection dialog while the form stays open.
		content.setText("希望增加更多路况节目，谢谢！");
		StationServer.stop();
		try {
			post.performClick();
			waitFor(() -> dialog() != null && "服务器连接失败,请检查网络后重试!".equals(String.valueOf(shadowOf(dialog()).getMessage())));
			assertFalse(fb.isFinishing());
		} finally {
			// The restart sits in finally, so the server comes back even when an assertion above
			// fails.
			StationServer.start(0);
		}
	}
}
