package com.branoren.turboradio.init;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class StartTest extends AppTestBase {

	@Test
	public void j01StartShowsNews() throws Exception {
		ActivityController<InitActivity> c = Robolectric.buildActivity(InitActivity.class).setup();
		c.get().onWindowFocusChanged(true);
		final InitActivity a = c.get();
		waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
	}
}
