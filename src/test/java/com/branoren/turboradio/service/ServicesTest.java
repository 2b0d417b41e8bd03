/*
 * Robolectric tests that drive the app's background services against the local StationServer:
 * usage reports at startup and on volume changes, the programme alarm after boot, auto login with
 * the inactivity prompt, notifying an auto-login failure when no screen is shown, and stopping and
 * restarting the radio when the network is lost and comes back. Each test seeds the "TURBORADIO"
 * preferences, sends system broadcasts or prods a service, then polls the shadow
 * NotificationManager, the server's report log or the service status until the expected state
 * appears. Server schedule, time zone and default state that a test changes are put back in
 * finally blocks.
 */
package com.branoren.turboradio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.common.BaseActivity;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.NotifyActivity;
import com.branoren.turboradio.common.UserSession;
import com.branoren.turboradio.init.InitActivity;
import com.branoren.turboradio.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import server.StationServer;

public class ServicesTest extends AppTestBase {

	/**
	 * Robolectric's application, used for preferences, system services and broadcasts in every
	 * test.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** The radio is off; the user is in the app (the host's task list has it on top). */
	SharedPreferences prefs() {
		// The preferences file the app keeps session times, alarms and saved login in; tests write
		// to it before starting a component so that component reads the seeded values.
		return app.getSharedPreferences("TURBORADIO", Context.MODE_PRIVATE);
	}

	Notification notification(int id) {
		// Looks up what the shadow NotificationManager holds under that id; it is null when
		// nothing was posted or the notification was cancelled, which the tests poll for.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String text(Notification n) {
		// String.valueOf turns a missing text into "null" instead of throwing, so an assertion
		// fails with a readable message.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The host's player knows the station's live stream. */
	static void streamPlayable() {
		// Registers the live stream's URL with ShadowMediaPlayer, giving a duration of 3600000 ms
		// (one hour) and no preparation delay, so the app's player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(SERVER + "files/silence.mp3")), new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	List<String> reportsFrom(int n) {
		// Report log of the server, in arrival order.
		List<String> l = StationServer.reports();
		// Drops the first n entries, so a test counts reports before an action and then looks only
		// at those sent after it; n must not exceed the current size.
		return l.subList(n, l.size());
	}

	static Intent volume(int stream, int from, int to) {
		// Mirrors the broadcast the system sends on a volume change: the stream type, the previous
		// value and the new value as extras.
		return new Intent(VolumneUpdateReceiver.VOLUME_CHANGED_ACTION).putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
				.putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", from).putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", to);
	}

	@Test
	public void j02UsageReportsAtStartAndOnVolumeChange() throws Exception {
		// Baseline, so the startup checks below ignore reports left by earlier tests.
		int n = StationServer.reports().size();
		// the last session: started at 200 ms local (5000000 at the server), last alive at 1200 ms
		prefs().edit().putString("n_time_startup_server", "5000000").putString("n_time_startup_local", "200")
				.putString("n_time_current", "1200").commit();
		// Worked example of the expected stop report: the last session was alive 1200 - 200 = 1000
		// ms after its local start, and 5000000 + 1000 gives 5001000 on the server's clock.
		Robolectric.buildActivity(InitActivity.class).setup().get().onWindowFocusChanged(true);
		// the end of the last session by the server's clock, then this start
		waitFor(() -> reportsFrom(n).stream().anyMatch(r -> r.startsWith("stop ") && r.endsWith(" 5001000")));
		waitFor(() -> reportsFrom(n).stream().anyMatch(r -> r.startsWith("start ")));

		startMain("NEWS");
		// Sending the volume broadcasts before the receiver is registered would lose them, so the
		// test waits for it first.
		waitFor(() -> shadowOf(app).hasReceiverForIntent(volume(AudioManager.STREAM_MUSIC, 0, 0)));
		int m = StationServer.reports().size();
		// only a real change of the music stream is reported
		app.sendBroadcast(volume(AudioManager.STREAM_RING, 2, 5));
		// Same value before and after: no change, so no report.
		app.sendBroadcast(volume(AudioManager.STREAM_MUSIC, 4, 4));
		// The one real change of the music stream, from 5 to 3.
		app.sendBroadcast(volume(AudioManager.STREAM_MUSIC, 5, 3));
		waitFor(() -> reportsFrom(m).stream().anyMatch(r -> r.startsWith("volume ")));
		// Gives any further volume reports time to arrive, so the count of exactly one means
		// something.
		Thread.sleep(300);
		List<String> volume = reportsFrom(m).stream().filter(r -> r.startsWith("volume ")).collect(Collectors.toList());
		assertEquals(1, volume.size());
		assertTrue(volume.get(0).endsWith(" 5-2"));
	}

	@Test
	public void j03ProgrammeAlarmAfterBoot() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Pins the zone so the HH:mm given to the server below and the app's clock agree; restored
		// in the outer finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// a fresh process after boot: nothing of the app ran
			Global.programAlarm = null;
			Global.channel = null;
			// Near the end of a minute, waits 11 s so the minute read next cannot roll over before
			// the alarm check: at 12:34:55 the sleep carries the clock to 12:35:06.
			if (Calendar.getInstance().get(Calendar.SECOND) > 50)
				Thread.sleep(11000);
			Calendar now = Calendar.getInstance();
			// Makes programme 7 due in the current minute; the server's schedule outlives the
			// test, hence the reset to 19:30 in finally.
			StationServer.reschedule("7", String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
			// 今夜有约 once, 城市生活 every day
			prefs().edit().putString("programalarm", "7=1;3=2;").commit();
			// Idling the main looper runs the boot receiver, which records a start of AlarmService
			// on the shadow application instead of running it.
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
			// The test builds and creates the service itself from the recorded intent.
			ServiceController<AlarmService> alarms = Robolectric.buildService(AlarmService.class, start).create();
			try {
				waitFor(() -> notification(AlarmService.NOTIFY_PROGRAM) != null);
				Notification n = notification(AlarmService.NOTIFY_PROGRAM);
				assertEquals("您预约的节目《今夜有约》即将开始", text(n));
				assertEquals(NotifyActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
				// the once alarm is gone, the daily one stays
				assertEquals("3=2;", prefs().getString("programalarm", ""));
			} finally {
				// Destroyed in finally so the service does not keep running into later tests.
				alarms.destroy();
			}
		} finally {
			StationServer.reschedule("7", "19:30");
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void j04AutoLoginAndInactivityPrompt() throws Exception {
		// saved at an earlier login with "auto login"
		prefs().edit().putBoolean("isAutoLogon", true).putString("userid", "tester01")
				.putString("userpwd", UserSession.encrypt("123456")).commit();
		// Must come before startMain so the player can prepare the stream once the service creates
		// it.
		streamPlayable();
		MainActivity main = startMain("NEWS");
		// The service logs in by itself from the saved id and encrypted password.
		waitFor(Global::hasLogin);
		MainService s = mainService.get();
		// The player is created asynchronously; playRadio before this would have nothing to play.
		waitFor(() -> s.mPlayer != null);
		s.playRadio();
		assertEquals(2, s.getStatus());

		// playing silent while another app is on top for over 10 s
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		// Another app on top of the task list makes the app count as in the background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other));
		new Instrumentation().callActivityOnPause(main);
		// Moves the recorded stop time back 11 s, past the 10 s limit, instead of waiting.
		main.getStopTime().add(Calendar.SECOND, -11);
		// the service's 30 s tick
		s.bgThread.interrupt();
		waitFor(() -> notification(MainService.NOTIFY_SYSTEM) != null);
		Notification n = notification(MainService.NOTIFY_SYSTEM);
		assertEquals(main.getString(com.branoren.turboradio.R.string.msg_inactive), text(n));
		assertEquals(MainService.NOTIFY_SYSTEM, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("id", 0));

		// back in the app, the prompt goes
		new Instrumentation().callActivityOnResume(main);
		// Resuming the activity cancels the prompt at once, without waiting for the service.
		assertNull(notification(MainService.NOTIFY_SYSTEM));
	}

	@Test
	public void autoLoginFailureIsNotifiedWithoutScreen() throws Exception {
		prefs().edit().putBoolean("isAutoLogon", true).putString("userid", "tester01")
				.putString("userpwd", UserSession.encrypt("000000")).commit();
		// Clearing BaseActivity.current by reflection leaves no screen to show an error on, so the
		// failure must go to a notification.
		Field current = BaseActivity.class.getDeclaredField("current");
		current.setAccessible(true);
		current.set(null, null);
		ServiceController<MainService> service = mainService.create();
		try {
			waitFor(() -> notification(MainService.NOTIFY_ERROR) != null);
			Notification n = notification(MainService.NOTIFY_ERROR);
			assertTrue(text(n), text(n).contains("密码"));
			assertEquals(MainService.NOTIFY_ERROR, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("id", 0));
			assertTrue(!Global.hasLogin());
		} finally {
			// its first round done (it keeps the time), so that its stop is not delayed
			waitFor(() -> !"".equals(prefs().getString("n_time_current", "")));
			// The time having been saved marks the first round as done; the short sleep lets that
			// round end before destroy.
			Thread.sleep(200);
			service.destroy();
		}
	}

	@Test
	public void networkLossStopsRadioAndReconnectPlaysAgain() throws Exception {
		streamPlayable();
		startMain("NEWS");
		MainService s = mainService.get();
		// Both the player and the connectivity receiver must exist before playing and sending
		// broadcasts.
		waitFor(() -> s.mPlayer != null && shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		s.playRadio();
		assertEquals(2, s.getStatus());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> s.getStatus() == 0);
		// The flag stays set across the stop, and the reconnect below starts play again.
		assertTrue(Global.PLAY_AUTO);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> s.getStatus() == 2);
	}
}
