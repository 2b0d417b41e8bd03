/*
 * Robolectric tests of the start screen, each building InitActivity with start() and following
 * what it starts or which dialog it shows. The first-run test walks InitActivity to
 * InitShowHelpActivity, answers that request with RESULT_OK, and then expects MainActivity. Two
 * tests stop StationServer before an activity starts and restart it in a finally block, so later
 * tests find it running even when an assertion fails. The splash test blocks the image download by
 * putting a plain file where the images would be written.
 */
package com.branoren.turboradio.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import server.StationServer;

public class StartTest extends AppTestBase {

	/**
	 * Sets up InitActivity and then gives it window focus explicitly, so whatever the activity
	 * does on gaining focus has begun before a test starts waiting.
	 */
	static InitActivity start() {
		InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
		a.onWindowFocusChanged(true);
		return a;
	}

	@Test
	public void j01StartShowsHelpThenNews() throws Exception {
		final InitActivity init = start();
		// The help screen is started for a result; peek leaves it queued so the next line can take
		// it.
		waitFor(() -> shadowOf(init).peekNextStartedActivityForResult() != null);
		// first run: the help pages, then the main screen
		Intent help = shadowOf(init).getNextStartedActivityForResult().intent;
		assertEquals(InitShowHelpActivity.class.getName(), help.getComponent().getClassName());
		// The help activity is built from the very intent InitActivity sent, so it runs with those
		// extras before its result is fed back.
		Robolectric.buildActivity(InitShowHelpActivity.class, help).setup();
		// The pending request is answered against the same intent; the test then waits for
		// InitActivity to start its next activity.
		shadowOf(init).receiveResult(help, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
		final MainActivity main = startNext(init);
		waitFor(() -> texts(main).contains("早高峰主要路段通行缓慢"));
		// The start screen must be finishing once the main screen has taken over.
		assertTrue(init.isFinishing());
	}

	@Test
	public void j01NoServerShowsError() throws Exception {
		// Stopping the server makes the start-up requests fail; start(0) in the finally block
		// brings it back for the other tests.
		StationServer.stop();
		try {
			final InitActivity init = start();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(init.getString(R.string.msg_servererror), shadowOf(d).getMessage().toString());
		} finally {
			StationServer.start(0);
		}
	}

	@Test
	public void j01MainWithoutServerShowsError() throws Exception {
		StationServer.stop();
		try {
			// the main screen opened with no cache manager initialises itself, and the init fails
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(main.getString(R.string.msg_servererror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			StationServer.start(0);
		}
	}

	@Test
	public void j01SplashImageFailureFallsBack() throws Exception {
		// the slogan plays, so the splash images are downloaded
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1600, 0));
		// a plain file where the splash images go: their download fails
		TRCacheManager.init(RuntimeEnvironment.getApplication());
		// mkdirs creates the parent so createNewFile can succeed, and the assertion holds only if
		// no file was there yet, since createNewFile returns false then.
		File splash = new File(Global.LOCAL + "init/splash");
		splash.getParentFile().mkdirs();
		assertTrue(splash.createNewFile());
		final InitActivity init = start();
		// the bundled splash is shown instead, and the start goes on to the help pages
		waitFor(() -> shadowOf(init).peekNextStartedActivityForResult() != null);
		Intent help = shadowOf(init).getNextStartedActivityForResult().intent;
		assertEquals(InitShowHelpActivity.class.getName(), help.getComponent().getClassName());
	}
}
