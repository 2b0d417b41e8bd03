/*
 * Robolectric tests of the sight-ticket module inside the main screen. They cover searching sights
 * by name, city and location, the sight's detail tabs, the booking form's input, date and account
 * rules, the ticket order list with cancelling, and the orders hub. Each test starts the main
 * screen on a module and reaches views through page(main), the content page currently shown, so
 * the helpers act on whatever page is on screen. Results are checked both on screen and on the
 * server, by reading orders back through the API call the app's order list makes. Every test runs
 * with the default time zone set to Asia/Shanghai and gets the host's zone back afterwards.
 */
package com.branoren.turboradio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.SceneryOrder;
import com.branoren.turboradio.api.SceneryOrderApi;
import com.branoren.turboradio.common.view.CitySelectView;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.hotel.HotelOrderListShow;
import com.branoren.turboradio.hotel.HotelOrderShowMapView;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.NotimplContentView;
import com.branoren.turboradio.medicament.MyShoppingCartView;
import com.branoren.turboradio.setting.UserIndexView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import server.StationServer;

/** J38 (find a sight, buy tickets), J39 (ticket orders), J46 (orders hub), and the rules they rest on. */
@Config(shadows = TicketTest.NullTextToast.class)
public class TicketTest extends AppTestBase {

	/** The host's toast, taking also the null text the ticket form makes its toast with (a device does). */
	@Implements(Toast.class)
	public static class NullTextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// Substitutes an empty string for null text, then delegates to the normal shadow, so
			// the toast is still recorded for getTextOfLatestToast.
			return ShadowToast.makeText(context, text == null ? "" : text, duration);
		}
	}

	/**
	 * Read once when the class loads, before any test changes the default, and put back after each
	 * test.
	 */
	static final TimeZone HOST_ZONE = TimeZone.getDefault();

	/** The device keeps the station's time, as the server's travel-day check reads it. */
	@Before
	public void stationTime() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void hostTime() {
		TimeZone.setDefault(HOST_ZONE);
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet. A dialog without a message gives "null", so waits
		// that compare with a string keep polling.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * text, type and click all look the id up inside the current page only, so a view on a page no
	 * longer shown cannot be reached.
	 */
	static String text(MainActivity main, int id) throws Exception {
		return ((TextView) page(main).findViewById(id)).getText().toString();
	}

	static void type(MainActivity main, int id, String s) throws Exception {
		((EditText) page(main).findViewById(id)).setText(s);
	}

	static void click(MainActivity main, int id) throws Exception {
		page(main).findViewById(id).performClick();
	}

	/** Taps the indicator of a tab. */
	static void tab(MainActivity main, int host, int index) throws Exception {
		((TabHost) page(main).findViewById(host)).getTabWidget().getChildTabViewAt(index).performClick();
	}

	/** The order number the result page tells. */
	static String serial(MainActivity main) throws Exception {
		// The whole text is replaced by the captured serial: 订单提交成功，订单号：T123 becomes T123. Text
		// that does not match comes back unchanged.
		return text(main, R.id.result_error).replaceAll(".*订单号：(T\\d+).*", "$1");
	}

	/** Taps the row of the list showing this text. */
	static void tapRow(ListView l, String text) throws Exception {
		// Waits until some row shows the text, since the list fills asynchronously.
		waitFor(() -> texts(l).contains(text));
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).contains(text)) {
				// Child indexes count from the first visible row, so the adapter position is that
				// row's position plus i. If no row matches, nothing is tapped.
				shadowOf(l).performItemClick(l.getFirstVisiblePosition() + i);
				return;
			}
	}

	/** From the search by name to the sight's detail page. */
	MainActivity openSight(String keyword, String name) throws Exception {
		final MainActivity main = startMain("JINGDIAN");
		type(main, R.id.reach_input, keyword);
		click(main, R.id.scenery_inquiry);
		// Each step waits, since the result list and the detail page appear only after the server
		// answers.
		waitFor(() -> page(main) instanceof TicketToursListView);
		tapRow((ListView) page(main).findViewById(R.id.list), name);
		waitFor(() -> page(main) instanceof TicketTourDetailView);
		return main;
	}

	/** The detail's first ticket type booked: the form, or what stands in its way. */
	static void bookFirstTicket(final MainActivity main) throws Exception {
		final ListView tickets = (ListView) page(main).findViewById(R.id.ticket_tours_detaitl_list);
		// Waits for the ticket types to load, then taps the booking button of the first row.
		waitFor(() -> tickets.getChildCount() > 0);
		tickets.getChildAt(0).findViewById(R.id.ding).performClick();
	}

	MainActivity openForm(String user, String password) throws Exception {
		final MainActivity main = openSight("故宫", "故宫博物院");
		// The login comes after the sight is opened and before booking, so the booking finds a
		// logged-in user; without one it only shows the login alert.
		login(user, password);
		bookFirstTicket(main);
		waitFor(() -> page(main) instanceof TicketCreateFormView);
		return main;
	}

	/** The ticket orders of a mobile as the app's order list asks for them. */
	static List<SceneryOrder.Order> orders(String mobile, String type) throws Exception {
		// Asks for page 1 with 20 per page, so only the first 20 orders of this mobile and type
		// are searched.
		return SceneryOrderApi.SceneryOrderList(new String[] { "page", "pageSize", "mobile", "orderType" },
				new String[] { "1", "20", mobile, type }).orders;
	}

	static SceneryOrder.Order order(List<SceneryOrder.Order> l, String serial) {
		for (SceneryOrder.Order o : l)
			if (o.orderSerialId.equals(serial))
				return o;
		// Null when the serial is absent, so a caller reading a field from the result fails with a
		// NullPointerException.
		return null;
	}

	@Test
	public void j38FindSightAndBuyTickets() throws Exception {
		final MainActivity main = openSight("故宫", "故宫博物院");
		List<String> shown = texts(main);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("评分：4.8", "故宫成人票（旺季）", "￥60", "￥55", "故宫学生票")));
		// pictures: the gallery's thumbnails, a tap opens the large ones
		Gallery g = (Gallery) page(main).findViewById(R.id.ticket_detail_gallery);
		// Three pictures; tapping the first opens the gallery activity with all the large image
		// URLs, the third being 101_3.
		assertEquals(3, g.getAdapter().getCount());
		g.performItemClick(g.getChildAt(0), 0, 0);
		Intent photos = shadowOf(main).getNextStartedActivity();
		assertEquals(TRGallery.class.getName(), photos.getComponent().getClassName());
		assertEquals(SERVER + "files/scenery/large/101_3.png", photos.getStringArrayExtra(TRGallery.IMAGES)[2]);
		// guide
		tab(main, R.id.reach_tabHost, 1);
		assertTrue(text(main, R.id.ticket_tours_detail_guide).contains("由午门进、神武门出"));
		// map: the sight as the hotel map's one place
		click(main, R.id.ticket_tour_detail_map);
		waitFor(() -> page(main) instanceof HotelOrderShowMapView);
		// The map page receives the sight as the first element of a hotel list, with its latitude
		// kept as a string.
		assertEquals("39.9163", ((List<Hotel>) page(main).getIntent().getSerializableExtra("mapDatas")).get(0).latitude);
		main.onBackPressed();
		tab(main, R.id.reach_tabHost, 0);
		// book two adult tickets
		login("tester01", "123456");
		bookFirstTicket(main);
		waitFor(() -> page(main) instanceof TicketCreateFormView);
		// The form is prefilled with the logged-in account's name and mobile.
		assertEquals("张明", text(main, R.id.tour_name));
		assertEquals("13800138000", text(main, R.id.phoneNumber));
		type(main, R.id.ticket_number, "2");
		click(main, R.id.createForm);
		waitFor(() -> page(main) instanceof CreateOrderResultView);
		assertTrue(text(main, R.id.result_error).startsWith("订单提交成功，订单号：T"));
		SceneryOrder.Order o = order(orders("13800138000", "1"), serial(main));
		assertEquals("故宫博物院", o.sceneryName);
		// The amount 110 fits two tickets at ￥55, one of the prices shown on the detail page.
		assertEquals("110", o.amount);
		// "continue" starts a new search
		click(main, R.id.result_buy);
		// The new search page is shown at once, without waiting for the server.
		assertTrue(page(main) instanceof SearchSightSpotView);
	}

	/** Needs tongcheng/comment_list.json, which the hotel module registers (branch i10). */
	@Test
	public void j38SightOpinions() throws Exception {
		final MainActivity main = openSight("故宫", "故宫博物院");
		tab(main, R.id.reach_tabHost, 2);
		final ListView l = (ListView) page(main).findViewById(R.id.ticket_tours_detail_opinion);
		// Waits first for three opinions in the adapter, then for a known one to be drawn as a
		// row.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3);
		waitFor(() -> texts(l).contains("周一闭馆没注意，白跑一趟。"));
	}

	@Test
	public void j38FindSightsByCityAndNearby() throws Exception {
		final MainActivity main = startMain("JINGDIAN");
		tab(main, R.id.reach_tabHost, 1);
		// The first row of the city tab opens the city picker; choosing 北京 returns to the search
		// page with that city set.
		shadowOf((ListView) page(main).findViewById(R.id.reach_tab_city_list)).performItemClick(0);
		waitFor(() -> page(main) instanceof CitySelectView);
		tapRow((ListView) page(main).findViewById(R.id.list_view), "北京");
		waitFor(() -> page(main) instanceof SearchSightSpotView);
		click(main, R.id.city_inquiry);
		waitFor(() -> page(main) instanceof TicketToursListView);
		final ListView l = (ListView) page(main).findViewById(R.id.list);
		waitFor(() -> texts(l).containsAll(Arrays.asList("故宫博物院", "天坛公园", "颐和园", "八达岭长城")));
		// the list's own search looks in the city shown
		type(main, R.id.reach_input, "天坛");
		click(main, R.id.reach_list);
		// 颐和园 disappearing shows that the narrower search has refilled the list.
		waitFor(() -> !texts(l).contains("颐和园"));
		assertTrue(texts(l).contains("天坛公园"));
		// nearby: within 5 km of where the device is
		main.onBackPressed();
		tab(main, R.id.reach_tabHost, 0);
		shadowOf((ListView) page(main).findViewById(R.id.reach_tab_tour_list)).performItemClick(0);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		here.setTime(System.currentTimeMillis());
		// The shadow location manager delivers this fix to the nearby search. The asserts expect
		// it to match 故宫博物院 and 天坛公园 but not 颐和园.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// A new list page is built for the nearby results, so the wait also checks that its list
		// is not the city search's list l.
		waitFor(() -> page(main) instanceof TicketToursListView && page(main).findViewById(R.id.list) != l);
		List<String> near = texts(page(main).findViewById(R.id.list));
		assertTrue(near.toString(), near.contains("故宫博物院") && near.contains("天坛公园"));
		assertFalse(near.contains("颐和园"));
	}

	@Test
	public void sightSearchChecks() throws Exception {
		final MainActivity main = startMain("JINGDIAN");
		click(main, R.id.scenery_inquiry);
		// An empty name is refused synchronously, with the alert already shown when the click
		// returns.
		assertEquals(main.getString(R.string.pleaseInputSceneryName), alert());
		type(main, R.id.reach_input, "月球基地");
		click(main, R.id.scenery_inquiry);
		// An unknown name needs the server's empty answer, so this alert is waited for, and the
		// search page stays.
		waitFor(() -> main.getString(R.string.noSceneryData).equals(alert()));
		assertTrue(page(main) instanceof SearchSightSpotView);
		tab(main, R.id.reach_tabHost, 1);
		click(main, R.id.city_inquiry);
		assertEquals(main.getString(R.string.pleasechoiceCity), alert());
		// an empty search in the list
		tab(main, R.id.reach_tabHost, 0);
		type(main, R.id.reach_input, "颐和园");
		click(main, R.id.scenery_inquiry);
		waitFor(() -> page(main) instanceof TicketToursListView);
		// Searching from the list page with its own input untouched gives the empty-search alert.
		click(main, R.id.reach_list);
		assertEquals(main.getString(R.string.search_content), alert());
	}

	@Test
	public void ticketFormChecks() throws Exception {
		final MainActivity main = openForm("tester01", "123456");
		// Each row fills all three fields so that only one rule fails: a blank count, a leading
		// zero, zero tickets, a blank traveller, no phone, and a 10-digit phone.
		String[][] cases = { // count, traveller, phone, message
				{ "", "张明", "13800138000", main.getString(R.string.ticket_isNotNull) },
				{ "05", "张明", "13800138000", main.getString(R.string.ticketNumberFormatError) },
				{ "0", "张明", "13800138000", main.getString(R.string.ticketNumberTooShort) },
				{ "1", " ", "13800138000", main.getString(R.string.ticket_tours_name) },
				{ "1", "张明", "", main.getString(R.string.ticket_tour_phone) },
				{ "1", "张明", "1380013800", main.getString(R.string.phoneFormatError) } };
		for (String[] c : cases) {
			type(main, R.id.ticket_number, c[0]);
			type(main, R.id.tour_name, c[1]);
			type(main, R.id.phoneNumber, c[2]);
			click(main, R.id.createForm);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the cases submits, so the form is still the page shown.
		assertTrue(page(main) instanceof TicketCreateFormView);
	}

	@Test
	public void ticketFormDateRules() throws Exception {
		final MainActivity main = openForm("tester01", "123456");
		// the form was opened at 18:00 today
		Field clock = TicketCreateFormView.class.getDeclaredField("cal");
		clock.setAccessible(true);
		Calendar opened = Calendar.getInstance();
		opened.set(Calendar.HOUR_OF_DAY, 18);
		clock.set(page(main), opened);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(opened.getTime());
		Calendar c = Calendar.getInstance();
		// Each pick is a day offset from the opening day and the expected alert. Today and
		// yesterday are refused, and three days ahead is accepted (0 meaning no alert).
		int[][] picks = { { 0, R.string.choiceDate }, { -1, R.string.choiceDateError }, { 3, 0 } };
		for (int[] p : picks) {
			click(main, R.id.date_layout);
			final DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// c is reset to the opening day before each offset, so after the loop it holds the
			// accepted date, three days on.
			c.setTime(opened.getTime());
			c.add(Calendar.DAY_OF_MONTH, p[0]);
			d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> !d.isShowing());
			if (p[1] != 0) {
				assertEquals(main.getString(p[1]), alert());
				// A refused pick leaves the date field on today.
				assertEquals(today, text(main, R.id.date));
			}
		}
		String later = day.format(c.getTime());
		assertEquals(later, text(main, R.id.date));
		click(main, R.id.createForm);
		waitFor(() -> page(main) instanceof CreateOrderResultView);
		// The order on the server carries the chosen date as its travel date.
		assertEquals(later, order(orders("13800138000", "1"), serial(main)).travelDate);
	}

	@Test
	public void ticketFormAccountRules() throws Exception {
		// not logged in
		MainActivity main = openSight("故宫", "故宫博物院");
		bookFirstTicket(main);
		// Without a login, booking only shows the login alert and stays on the detail page.
		assertEquals(main.getString(R.string.msg_login), alert());
		assertTrue(page(main) instanceof TicketTourDetailView);
		// no bound mobile
		main = openForm("tester02", "654321");
		click(main, R.id.createForm);
		// tester02 has no bound mobile, so submitting is refused with a toast.
		assertEquals(main.getString(R.string.ticket_no_bind_no_submit), ShadowToast.getTextOfLatestToast());
		// a bound mobile and no real name: the booking name is asked for and saved
		String user = "ticket" + System.nanoTime() % 100000000;
		String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
		EndUserApi.register(user, "abc123");
		login(user, "abc123");
		EndUserApi.getVerifyCode(user, mobile, "0");
		// Binding uses the verification code the station server last issued for this mobile.
		EndUserApi.BindMobile(StationServer.lastVerifyCode(mobile), mobile);
		final MainActivity m = openForm(user, "abc123");
		// With no real name on the account, the form shows the booking-name field, and filling
		// only the traveller name is refused.
		assertEquals(View.VISIBLE, page(m).findViewById(R.id.yu_name_et).getVisibility());
		type(m, R.id.tour_name, "王芳");
		click(m, R.id.createForm);
		assertEquals(m.getString(R.string.ticket_bookName), ShadowToast.getTextOfLatestToast());
		type(m, R.id.yu_name_et, "王芳");
		click(m, R.id.createForm);
		waitFor(() -> page(m) instanceof CreateOrderResultView);
		// The booking name is saved as the account's real name, and the fresh mobile has exactly
		// one order.
		assertEquals("王芳", EndUserApi.getUserInfo().real_name);
		assertEquals(1, orders(mobile, "1").size());
	}

	@Test
	public void j39ViewAndCancelTicketOrder() throws Exception {
		final MainActivity main = startMain("NEWS");
		login("tester01", "123456");
		// A second main screen opens on the user page, with the login made from the first one.
		final MainActivity user = startMain("USER");
		waitFor(() -> page(user) instanceof UserIndexView);
		click(user, R.id.setting_show_orders);
		tapRow((ListView) page(user).findViewById(R.id.orders_list), "景点门票");
		waitFor(() -> page(user) instanceof SceneryOrderListView);
		final TabHost tabs = (TabHost) page(user).findViewById(R.id.scenery_tabHost);
		// The first tab's list is kept, since later taps on that tab are made through it.
		final ListView going = (ListView) tabs.getCurrentView().findViewById(R.id.scenery_order_list);
		waitFor(() -> texts(going).contains("天坛公园"));
		tab(user, R.id.scenery_tabHost, 1);
		waitFor(() -> texts(tabs.getCurrentView()).containsAll(Arrays.asList("灵隐飞来峰", "已游玩", "拙政园", "已取消")));
		tab(user, R.id.scenery_tabHost, 0);
		tapRow(going, "天坛公园");
		waitFor(() -> page(user) instanceof SceneryOrderDetailView);
		waitFor(() -> text(user, R.id.orderState).endsWith("已预订"));
		assertEquals("    天坛联票", text(user, R.id.ticketType));
		assertEquals(main.getString(R.string.ticketNumber) + ":    2", text(user, R.id.ticketNumbger));
		click(user, R.id.cancel);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> main.getString(R.string.orderCancel).equals(ShadowToast.getTextOfLatestToast()));
		// The server now reports the seeded order T130401000001 as cancelled among the orders of
		// type 2.
		assertEquals("已取消", order(orders("13800138000", "2"), "T130401000001").orderStatus);
		// the list left on screen still shows it going: cancelling again is refused
		waitFor(() -> page(user) instanceof SceneryOrderListView);
		tapRow(going, "天坛公园");
		waitFor(() -> page(user) instanceof SceneryOrderDetailView);
		click(user, R.id.cancel);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The server's refusal is shown as a toast.
		waitFor(() -> "订单当前状态不能取消".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j46OrdersHubLeadsToEachModule() throws Exception {
		startMain("NEWS");
		login("tester01", "123456");
		final MainActivity main = startMain("USER");
		waitFor(() -> page(main) instanceof UserIndexView);
		click(main, R.id.setting_show_orders);
		assertTrue(page(main) instanceof Orders);
		String[] names = { "福利彩票", "酒店预订", "景点门票", "药品" };
		// Parallel arrays: tapping names[i] must open a page of exactly the class pages[i].
		Class<?>[] pages = { NotimplContentView.class, HotelOrderListShow.class, SceneryOrderListView.class, MyShoppingCartView.class };
		for (int i = 0; i < names.length; i++) {
			tapRow((ListView) page(main).findViewById(R.id.orders_list), names[i]);
			assertEquals(pages[i], page(main).getClass());
			// Back returns to the hub each time, so the next row is tapped there.
			main.onBackPressed();
			assertTrue(page(main) instanceof Orders);
		}
		// The hub lists exactly these four names, in this order.
		waitFor(() -> Arrays.asList(names).equals(texts(page(main).findViewById(R.id.orders_list))));
	}
}
