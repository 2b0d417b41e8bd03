/*
 * Robolectric tests of the event pages, run from the EVENT icon against the server replacement:
 * the list's countdown and per-row sign-in, the detail page's sign-in label, and the rules that
 * refuse a sign-in. Three static helpers are shared by the tests: locate fakes the device's GPS
 * fix, open loads the list and opens one event's detail page, and label reads the sign-in area's
 * text. A sign-in succeeds only after login and a located fix, and the tests set both before the
 * step they are needed for.
 */
package com.branoren.turboradio.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Event;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.setting.user.LoginActivity;
import com.branoren.turboradio.setting.user.UserBinderMobile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppTestBase {

	/** The device's last known fix, as the host's location service keeps it. */
	static void locate(double lat, double lon) {
		// The fix is stamped with the current time so that it counts as fresh, then handed to the
		// shadow LocationManager, where any later request to the location service finds it.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** The EVENT icon's list, loaded; then the event of that title opened. */
	static EventContentView open(final MainActivity main, String title) throws Exception {
		main.forward2Content(FuncIcons.getIcon("EVENT"));
		// The EVENT list is taken as loaded once it is the shown page and its adapter holds 5
		// events; the server replacement serves that many.
		waitFor(() -> page(main) instanceof EventListView && ((EventListView) page(main)).eventadapter.getCount() == 5);
		EventListView list = (EventListView) page(main);
		int i = 0;
		// Scans eventadapter for the first event with that title; open is only called with titles
		// the server serves.
		while (!((Event) list.eventadapter.getItem(i)).title.equals(title))
			i++;
		ListView lv = list.lvContent;
		// ListView positions run one ahead of eventadapter, so event i is tapped at position i +
		// 1, as getItem(1) pairs with getView(2) in the first test.
		lv.performItemClick(lv.getAdapter().getView(i + 1, null, lv), i + 1, i + 1);
		// The detail page builds vgSignin after its data arrives, so waiting for it to be non-null
		// means the page can be read and clicked.
		waitFor(() -> page(main) instanceof EventContentView && ((EventContentView) page(main)).vgSignin != null);
		return (EventContentView) page(main);
	}

	/** The sign-in area's label. */
	static String label(EventContentView v) {
		// The sign-in area's sixth child is the TextView that holds the state text, such as
		// started, not started, or ended with its prize.
		return ((android.widget.TextView) v.vgSignin.getChildAt(5)).getText().toString();
	}

	@Test
	public void j12EventCountdownAndSignin() throws Exception {
		// The test starts on NEWS and logs in before it opens EVENT, because signing in needs a
		// session.
		final MainActivity main = startMain("NEWS");
		login("tester01", "123456");
		// in the list: a running event shows its countdown
		main.forward2Content(FuncIcons.getIcon("EVENT"));
		final EventListView list = (EventListView) page(main);
		waitFor(() -> list.eventadapter.getCount() == 5);
		assertTrue(texts(main).contains("听音乐节目 赢演唱会门票"));
		// Row 1 of the ListView is the first event; its event_item_btn_1 is shown while the event
		// is running.
		View row = list.lvContent.getAdapter().getView(1, null, list.lvContent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.event_item_btn_1).getVisibility());
		// a row's own sign-in button
		final Event second = (Event) list.eventadapter.getItem(1);
		((View) list.lvContent.getAdapter().getView(2, null, list.lvContent).findViewById(R.id.event_item_btn).getParent()).performClick();
		// Tapping the parent of the second event's sign-in button marks that Event object as
		// signed in, and the success toast follows.
		waitFor(() -> "true".equals(second.is_signin) && main.getString(R.string.event_signed_ok).equals(ShadowToast.getTextOfLatestToast()));
		// The toast is cleared so that the next wait sees a new success toast, not the one left
		// from the list.
		ShadowToast.reset();
		// its detail, and signing in near the place
		locate(39.99, 116.39);
		final EventContentView v = open(main, "听音乐节目 赢演唱会门票");
		assertTrue(texts(main).containsAll(java.util.Arrays.asList("北京朝阳区奥林匹克公园", "演唱会门票,签名专辑")));
		assertEquals(main.getString(R.string.event_started), label(v));
		// The first child of the sign-in area is shown only when sign-in is open to a logged-in
		// user.
		assertEquals(View.VISIBLE, v.vgSignin.getChildAt(0).getVisibility());
		v.vgSignin.performClick();
		waitFor(() -> main.getString(R.string.event_signed_ok).equals(ShadowToast.getTextOfLatestToast()));
		// Once the sign-in succeeds, the label switches from the started text to a signed-in text
		// with the server's running count.
		waitFor(() -> "已签到，共127人签到".equals(label(v)));
	}

	@Test
	public void j12SigninWhileLoggedOutAsksLogin() throws Exception {
		final MainActivity main = startMain("NEWS");
		EventContentView v = open(main, "文明驾驶 平安出行");
		// Without login the label uses its logged-out variant, and a tap asks for login instead of
		// signing in.
		assertEquals(main.getString(R.string.event_started_unlogin), label(v));
		v.vgSignin.performClick();
		assertEquals(main.getString(R.string.msg_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's handler starts LoginActivity by posting to the main looper, so the
		// looper is run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signinRules() throws Exception {
		final MainActivity main = startMain("NEWS");
		// not started and ended events take no sign-in
		EventContentView v = open(main, "周末亲子自驾游");
		assertEquals(main.getString(R.string.event_notstart), label(v));
		// Back leaves the detail page, so the next open begins again from the list.
		main.onBackPressed();
		v = open(main, "春节回家路况有奖播报");
		assertEquals("活动已结束 50元", label(v));
		main.onBackPressed();
		// without a bound mobile: on to binding one
		login("tester02", "654321");
		v = open(main, "听音乐节目 赢演唱会门票");
		v.vgSignin.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// tester02 has no bound mobile, so the sign-in tap opens UserBinderMobile for a result
		// instead of calling the server.
		assertEquals(UserBinderMobile.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// too far from the place (5 km off): refused by the server
		login("tester01", "123456");
		locate(39.99, 116.39);
		main.onBackPressed();
		v = open(main, "路况随手拍 积分换好礼");
		v.vgSignin.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString().startsWith("您不在活动签到范围内"));
		// The refusal comes from the server after the tap; the label keeps its started text
		// because no sign-in was recorded.
		assertEquals(main.getString(R.string.event_started), label(v));
	}
}
