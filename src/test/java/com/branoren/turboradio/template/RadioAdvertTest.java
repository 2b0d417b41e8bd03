/*
 * Robolectric tests of the main screen's radio popup and what hangs off it: playing and stopping
 * the stream, the programme schedule and its alarms, the update check and download, the timed
 * advertisement and its collection, and reordering the icon bar by drag. Each test starts the main
 * screen through the base class and drives views by clicks and synthetic touches. The helpers
 * below read back notifications, dialogs, started services and view positions from Robolectric's
 * shadows. Tests that publish a newer version on the station server put the old one back in a
 * finally block, and the time-zone test restores the host zone the same way, so later tests see
 * the usual state.
 */
package com.branoren.turboradio.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Advertisement;
import com.branoren.turboradio.api.Program;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.setting.user.LoginActivity;
import com.branoren.turboradio.template.radio.ProgramListActivity;
import com.branoren.turboradio.template.radio.RadioView;
import com.branoren.turboradio.ticket.UpdateService;
import com.branoren.turboradio.weibo.WeiboListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import server.StationServer;

public class RadioAdvertTest extends AppTestBase {

	/**
	 * Audio URL the radio is expected to open; media info or exceptions registered for it decide
	 * how the shadow player behaves.
	 */
	static final String STREAM = SERVER + "files/silence.mp3";

	static DataSource stream() {
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(STREAM));
	}

	static Notification notification(int id) {
		Context app = RuntimeEnvironment.getApplication();
		// Looks up the notification last posted under this id, without a tag, through the shadow
		// notification manager.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String text(Notification n) {
		// String.valueOf turns a missing text into "null", so a comparison with an expected string
		// fails instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work queued by the button's listener runs before the caller
		// checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent startedService(Activity a, Class<?> c) {
		Intent i;
		// Pops recorded service starts one by one and discards those for other classes. It returns
		// the first match, or null once the queue is empty, so a failed lookup also empties the
		// queue.
		while ((i = shadowOf(a).getNextStartedService()) != null && !c.getName().equals(i.getComponent().getClassName()))
			;
		return i;
	}

	/** Taps the radio logo in the banner and waits for the popup, which opens once the next advert is known. */
	static RadioView openRadio(MainActivity main) throws Exception {
		main.findViewById(R.id.banner_logo).performClick();
		waitFor(() -> main.pwRadio != null && main.pwRadio.isShowing());
		return main.radio;
	}

	static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static int[] centre(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		// Window coordinates of the view's centre: a 100×60 view at (20, 500) gives (70, 530).
		return new int[] { p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2 };
	}

	@Test
	public void j05PlayStopAndSchedule() throws Exception {
		// Registers the stream as an hour long (3600000 ms) with no preparation delay, so playback
		// starts at once and does not end during the test.
		ShadowMediaPlayer.addMediaInfo(stream(), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		MainActivity main = startMain("NEWS");
		RadioView radio = openRadio(main);
		waitFor(() -> texts(radio).stream().anyMatch(t -> t.matches("正在播放：.+")));
		// substring(5) drops the five-character prefix 正在播放：, leaving the name of the programme on
		// air.
		String current = texts(radio).stream().filter(t -> t.startsWith("正在播放：")).findFirst().get().substring(5);
		assertTrue(texts(radio).stream().anyMatch(t -> t.matches("下一节目：.+")));

		radio.findViewById(R.id.play).performClick();
		waitFor(() -> radio.findViewById(R.id.stop).getVisibility() == View.VISIBLE);
		// The service reports 2 while the stream plays and 0 once stopped; play also sets the
		// auto-play flag and stop clears it.
		assertEquals(2, mainService.get().getStatus());
		assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
		assertTrue(Global.PLAY_AUTO);
		radio.findViewById(R.id.stop).performClick();
		waitFor(() -> radio.findViewById(R.id.play).getVisibility() == View.VISIBLE);
		assertEquals(0, mainService.get().getStatus());
		assertFalse(Global.PLAY_AUTO);

		// the schedule: the programme on air marked; a tap sets an alarm once, a second tap every day
		radio.findViewById(R.id.program).performClick();
		ProgramListActivity list = startNext(main);
		ListView lv = list.findViewById(R.id.list);
		assertEquals(8, lv.getCount());
		View onAir = null, tonight = null;
		// Only the rows currently laid out are scanned, so the on-air row and the 今夜有约 row must
		// both be visible among the eight.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			String name = texts(row).get(1);
			if (row.findViewById(R.id.bg_anim).getVisibility() == View.VISIBLE)
				onAir = row;
			if (name.startsWith("今夜有约"))
				tonight = row;
		}
		assertTrue(texts(onAir).get(1).startsWith(current));
		int p = lv.getPositionForView(tonight);
		lv.performItemClick(tonight, p, p);
		lv.performItemClick(tonight, p, p);
		// q picks another row for a single alarm: position 0, or 1 when 今夜有约 itself is at 0. Using
		// getChildAt(q) assumes the list is scrolled to the top.
		int q = p == 0 ? 1 : 0;
		lv.performItemClick(lv.getChildAt(q), q, q);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, lv.getChildAt(p).findViewById(R.id.program_alert).getVisibility());
		list.findViewById(R.id.close).performClick();
		// The activity is paused by hand before the preference is read, so anything it writes on
		// pause is included.
		new Instrumentation().callActivityOnPause(list);
		String saved = list.getSharedPreferences("TURBORADIO", Context.MODE_PRIVATE).getString("programalarm", "");
		// Each alarm is stored as id=mode;. Here 今夜有约 (id 7), tapped twice, gives 7=2;, and the
		// other row, tapped once, gives its id followed by =1;.
		assertTrue(saved, saved.contains("7=2;") && saved.contains(((com.branoren.turboradio.api.Program) lv.getItemAtPosition(q)).id + "=1;"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void programmeTimesInZoneOutsideSummerTime() throws Exception {
		// a device zone that has summer time but is outside it today; the station is at UTC+8
		TimeZone host = TimeZone.getDefault(), local = TimeZone.getTimeZone("Europe/Berlin");
		// When Berlin is on summer time, Sydney, in the other hemisphere, is on standard time, so
		// the chosen zone is outside summer time today.
		if (local.inDaylightTime(new Date()))
			local = TimeZone.getTimeZone("Australia/Sydney");
		TimeZone.setDefault(local);
		try {
			MainActivity main = startMain("NEWS");
			openRadio(main).findViewById(R.id.program).performClick();
			ListView lv = ((ProgramListActivity) startNext(main)).findViewById(R.id.list);
			// 今夜有约 starts 19:30 at the station
			int p = 0;
			while (!"7".equals(((Program) lv.getItemAtPosition(p)).id))
				p++;
			// 19:30 at UTC+8 is 11:30 UTC. That is 12:30 in Berlin on standard time (UTC+1) and
			// 21:30 in Sydney on standard time (UTC+10). Child index p assumes the list starts at
			// position 0.
			assertEquals("Europe/Berlin".equals(local.getID()) ? "12:30" : "21:30", texts(lv.getChildAt(p)).get(0));
		} finally {
			TimeZone.setDefault(host);
		}
	}

	@Test
	public void j05StreamFailureShowsMessage() throws Exception {
		// Makes the shadow player throw this IOException when it is given the stream, so play
		// fails.
		ShadowMediaPlayer.addException(stream(), new IOException("no stream"));
		MainActivity main = startMain("NEWS");
		RadioView radio = openRadio(main);
		radio.findViewById(R.id.play).performClick();
		waitFor(() -> main.getString(R.string.msg_service_radio_failed).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the service is back at status 0 and the play button shows again, as
		// after a stop.
		assertEquals(0, mainService.get().getStatus());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
		// left alone, the popup closes after 10 s
		waitFor(() -> main.pwRadio == null);
	}

	@Test
	public void j06NewVersionOfferedAndDownloaded() throws Exception {
		// Publishes a newer version on the local station server; the finally block puts the
		// previous one back so other tests are not offered an update.
		StationServer.publishVersion("v2.5.0", "TurboRadio v2.5.0", "新增节目预约提醒。");
		try {
			// Declares external storage mounted, which the update needs; the next test shows the
			// refusal when it is removed.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			MainActivity main = startMain("SET");
			main.findViewById(R.id.checkNewVersion).performClick();
			waitFor(() -> dialog() != null && "新增节目预约提醒。".equals(shadowOf(dialog()).getMessage().toString()));
			assertEquals("TurboRadio v2.5.0", shadowOf(dialog()).getTitle().toString());
			confirm();
			Intent start = startedService(main, UpdateService.class);
			assertEquals(SERVER + "files/TurboRadio.apk", start.getStringExtra("url"));
			// Robolectric records startService calls without running the service, so the test
			// builds it from the recorded intent and delivers the start command itself.
			Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
			waitFor(() -> main.getString(R.string.download_success).equals(text(notification(0))));
			File apk = new File(Environment.getExternalStorageDirectory(), "download/TurboRadio.apk");
			assertEquals(178, apk.length());
			Intent install = shadowOf(notification(0).contentIntent).getSavedIntent();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(apk), install.getData());

			// the next start of the main screen offers it too
			Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals("TurboRadio v2.5.0", shadowOf(dialog()).getTitle().toString());
		} finally {
			StationServer.publishVersion("v2.4.2", "TurboRadio v2.4.2", "1. 新闻列表支持下拉刷新；\n2. 活动签到更快捷；\n3. 修复已知问题。");
		}
	}

	@Test
	public void updateRefusedWithoutSdCardAndFailedDownloadNotified() throws Exception {
		StationServer.publishVersion("v2.5.0", "TurboRadio v2.5.0", "新增节目预约提醒。");
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			MainActivity main = startMain("SET");
			main.findViewById(R.id.checkNewVersion).performClick();
			waitFor(() -> dialog() != null && "TurboRadio v2.5.0".equals(String.valueOf(shadowOf(dialog()).getTitle())));
			confirm();
			assertEquals(main.getString(R.string.setting_no_sdcard_no_update), shadowOf(dialog()).getMessage().toString());
			// Null means no UpdateService start was recorded; startedService has drained the queue
			// looking for one.
			assertNull(startedService(main, UpdateService.class));
		} finally {
			StationServer.publishVersion("v2.4.2", "TurboRadio v2.4.2", "1. 新闻列表支持下拉刷新；\n2. 活动签到更快捷；\n3. 修复已知问题。");
		}
		// Started directly, outside the version check, with a URL the test expects the download to
		// fail on, so it ends in the failure notification.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("titleId", R.string.app_name)
				.putExtra("url", SERVER + "files/TurboRadio_v2.5.0.apk");
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.download_fail).equals(text(notification(0))));
	}

	@Test
	public void j07TimedAdvertOpenedAndCollected() throws Exception {
		MainActivity main = startMain("NEWS");
		// back on the page, the advert timer finds the bound service: the advert on air opens the radio
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		waitFor(() -> main.pwRadio != null && main.pwRadio.isShowing());
		// The advert on air has id 101, and its image has loaded before the click.
		assertEquals("101", main.mCurrentAdvertisement.id);
		assertNotNull(main.radio.getImageViewAd().getDrawable());

		main.radio.getImageViewAd().performClick();
		AdvertisementActivity ad = startNext(main);
		waitFor(() -> texts(ad).contains("极速汽车保养节"));
		assertTrue(texts(ad).stream().anyMatch(t -> t.startsWith("即日起至月底")));

		// collecting needs a login
		ad.findViewById(R.id.news_detail_collect).performClick();
		assertEquals(ad.getString(R.string.msg_login), shadowOf(dialog()).getMessage().toString());
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		login("tester02", "654321");
		Thread.sleep(1100);
		ad.findViewById(R.id.news_detail_collect).performClick();
		waitFor(() -> ad.getString(R.string.news_collect_ok).equals(ShadowToast.getTextOfLatestToast()));
		// The server now records advert 101 in this user's collection; a second tap is refused
		// with an error toast.
		assertTrue(StationServer.collected("tester02").contains("2:101"));
		Thread.sleep(1100);
		ad.findViewById(R.id.news_detail_collect).performClick();
		assertEquals(ad.getString(R.string.ad_collect_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advertFromCollectionLoadedFromServerAndUnknownOneCloses() throws Exception {
		startMain("NEWS");
		Advertisement a = new Advertisement();
		a.id = "102";
		// Coming from the collection, the activity gets only the advert id and loads the rest from
		// the server; the collect button is hidden.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class).putExtra("data", a).putExtra("from", "collect");
		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, i).setup().get();
		waitFor(() -> texts(ad).contains("城市音乐节门票热卖"));
		assertEquals(View.GONE, ad.findViewById(R.id.news_detail_collect).getVisibility());
		assertTrue(texts(ad).contains("1"));

		a.id = "999";
		// The same intent is reused, with the id changed to one the server does not know.
		AdvertisementActivity none = Robolectric.buildActivity(AdvertisementActivity.class, i.putExtra("data", a)).setup().get();
		waitFor(() -> dialog() != null && "推荐内容不存在".equals(String.valueOf(shadowOf(dialog()).getMessage())));
		confirm();
		// Confirming the not-found dialog finishes the activity.
		assertTrue(none.isFinishing());
	}

	@Test
	public void j08ReorderIconsByDragAndSwitchModule() throws Exception {
		MainActivity main = startMain("NEWS");
		ViewGroup bar = main.findViewById(R.id.foot_drop);
		View first = bar.getChildAt(0), fourth = bar.getChildAt(4);
		assertEquals("NEWS", ((Icon) first.getTag()).name);
		assertEquals("WEIBO", ((Icon) fourth.getTag()).name);

		// long-press 微博 and drop it (the icon's centre, above the finger) on 新闻
		int[] from = centre(fourth), to = centre(first);
		// The down event comes first so the activity knows where the finger is when the long press
		// starts the drag.
		touch(main, MotionEvent.ACTION_DOWN, from[0], from[1]);
		fourth.performLongClick();
		assertNotNull(main.mivDrag);
		// The finger goes half the drag image's height below the target's centre, so the image,
		// drawn above the finger, is centred on 新闻.
		float y = to[1] + main.mivDrag.getHeight() / 2;
		touch(main, MotionEvent.ACTION_MOVE, to[0], y);
		touch(main, MotionEvent.ACTION_UP, to[0], y);
		// Releasing drops the icon: the drag image is cleared and the two views swap their icon
		// tags.
		assertNull(main.mivDrag);
		assertEquals("WEIBO", ((Icon) first.getTag()).name);
		assertEquals("NEWS", ((Icon) fourth.getTag()).name);
		assertTrue(main.getSharedPreferences("TURBORADIO", Context.MODE_PRIVATE).getString("iconlist", "").startsWith("WEIBO;TRAN;EVENT;NEWS;"));

		// the quick bar now opens 微博 first
		touch(main, MotionEvent.ACTION_DOWN, to[0], to[1]);
		// A plain tap with no long press switches the content to the first icon's module once the
		// looper runs.
		touch(main, MotionEvent.ACTION_UP, to[0], to[1]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ViewGroup) main.findViewById(R.id.content_wrap)).getChildAt(0) instanceof WeiboListView);
	}
}
