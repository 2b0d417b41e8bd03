package com.branoren.turboradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.BaseActivity;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.UserSession;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.medicament.ActivityHelper;
import com.branoren.turboradio.service.MainService;
import com.branoren.turboradio.template.TemplateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.StationServer;

/**
 * Runs the app's classes under Robolectric against the server replacement, started once on a free
 * loopback port; the system properties "turboradio.server" and "turboradio.hotelImages" point the
 * app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String SERVER;

	static {
		try {
			SERVER = StationServer.start(0);
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("turboradio.server", SERVER);
		System.setProperty("turboradio.hotelImages", SERVER + "files/hotel");
	}

	protected ServiceController<MainService> mainService;

	/**
	 * Each test starts as a new process would, against a server that knows nothing of earlier tests:
	 * no cache manager, no session, no open screens. The
	 * host's part: the app's MainService is there, and binding to it hands on its binder.
	 */
	@Before
	public void freshProcess() throws Exception {
		StationServer.reset();
		Thread.interrupted();
		TRCacheManager.manager = null;
		Global.main = null;
		UserSession.isAutoLogin = false;
		UserSession.isSavePwd = false;
		UserSession.sessionId = "";
		UserSession.userid = "";
		UserSession.password = "";
		Global.PLAY_AUTO = false;
		Global.AUDIO_RUNING = false;
		Global.programAlarm = null;
		((List<?>) stacksField().get(null)).clear();
		Field current = BaseActivity.class.getDeclaredField("current");
		current.setAccessible(true);
		current.set(null, null);
		Field toast = ActivityHelper.class.getDeclaredField("lastShowTime");
		toast.setAccessible(true);
		toast.setLong(null, 0);
		mainService = Robolectric.buildService(MainService.class);
		Application app = RuntimeEnvironment.getApplication();
		// the user is in the app: the host's task list has it on top
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				mainService.get().onBind(null));
	}

	private boolean serviceRunning;

	/** The screens left open stop their ad timers, as onPause does, so no tick reaches the next test. */
	@After
	public void stopMainService() throws Exception {
		Method stopAds = TemplateActivity.class.getDeclaredMethod("uninitAdvertisement");
		stopAds.setAccessible(true);
		for (Object a : (List<?>) stacksField().get(null))
			if (a instanceof TemplateActivity)
				stopAds.invoke(a);
		if (serviceRunning)
			mainService.destroy();
	}

	private static Field stacksField() throws Exception {
		Field stacks = BaseActivity.class.getDeclaredField("stacks");
		stacks.setAccessible(true);
		return stacks;
	}

	/**
	 * Opens the main screen as the launcher leaves it (the app initialises itself there), then the
	 * icon's page as the quick bar does, and runs the MainService that the launcher started.
	 */
	protected MainActivity startMain(String icon) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		mainService.create().startCommand(0, 1);
		serviceRunning = true;
		main.forward2Content(FuncIcons.getIcon(icon));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The page MainActivity shows. */
	protected static MainContentView page(MainActivity main) {
		return (MainContentView) ((ViewGroup) main.findViewById(R.id.content_wrap)).getChildAt(0);
	}

	/** A tap on the list's row at that position, as the list itself hands it on. */
	protected static void tap(AbsListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Logs in as LoginActivity does, through the app's own EndUserApi. */
	protected static UserSession login(String user, String password) throws Exception {
		UserSession session = EndUserApi.login(user, password);
		UserSession.userid = user;
		TRCacheManager.manager.session = session;
		TRCacheManager.manager.setUser(session);
		return session;
	}

	/**
	 * Runs the main looper until the condition holds; the app's own threads work meanwhile. Some
	 * handlers interrupt the main thread (the test's): the flag is cleared before each wait.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.interrupted();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.interrupted();
			Thread.sleep(20);
		}
	}

	/** Starts the activity the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T startNext(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	protected static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
