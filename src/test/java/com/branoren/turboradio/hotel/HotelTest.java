/*
 * Robolectric tests of the hotel feature, run from the JIUDIAN icon against the server
 * replacement: searching, the list's sort, search and paging, the detail tabs, the photo viewer,
 * booking, managing guest contacts, and the order list with cancellation. Static helpers drive the
 * screens the way a user would. page waits for a MainContentView of a given class. click, choose
 * and pickDate press views and dialogs and then run the main looper. row and clickRow find list
 * rows by their text. searchBeijing, toGuestInfo and hotelOrders chain these into longer paths
 * that several tests reuse. Some tests check the result on the server through HotelApi directly,
 * and the tests that book or list orders log in first.
 */
package com.branoren.turboradio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Hotel;
import com.branoren.turboradio.api.HotelApi;
import com.branoren.turboradio.api.HotelGuest;
import com.branoren.turboradio.api.HotelOrder;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.map.TRMapActivity;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.common.view.TRImageView;
import com.branoren.turboradio.common.view.AutoGetMoreListView;
import com.branoren.turboradio.common.view.CitySelectView;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.UserIndexView;
import com.branoren.turboradio.ticket.Orders;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@Config(shadows = HotelTest.NoSdkSandbox.class)
public class HotelTest extends AppTestBase {

	/** The host's part: no activity here runs in an SDK sandbox (LocalActivityManager starts the map tabs). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The page of that class, once MainActivity shows it. */
	@SuppressWarnings("unchecked")
	static <T extends MainContentView> T page(MainActivity main, Class<T> c) throws Exception {
		// Page changes can arrive from background loads, so the helper waits, up to waitFor's
		// limit, until the shown page is of the class. This overloads the one-argument page of
		// AppTestBase.
		waitFor(() -> c.isInstance(page(main)));
		return (T) page(main);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// The looper is run after each tap so that any dialog, page switch or toast the tap posted
		// is in place before the next step.
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Picks an item of the choice dialog shown last. */
	static void choose(int which) {
		// The index is zero-based over the dialog's items; toGuestInfo passes rooms - 1, so 2
		// rooms picks item 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle();
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks the date that many days from today in the date dialog of that row. */
	static void pickDate(View root, int id, int days) {
		click(root, id);
		// The tap on the row is expected to have opened a DatePickerDialog, which is the latest
		// dialog at this point.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Calendar rolls over month and year ends, and a negative count gives a past date, which
		// searchNeedsACityAndStayDatesInRange uses for -1. updateDate takes Calendar's zero-based
		// month unchanged.
		c.add(Calendar.DAY_OF_MONTH, days);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// This formats the date that pickDate would select for the same count, in the default time
		// zone. For example, 1 gives tomorrow as yyyy-MM-dd, which is how the booking page shows
		// its dates.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The row of the list showing that text. */
	static View row(ListView lv, String text) throws Exception {
		// getChildAt reaches only the rows laid out on screen, so a text in a row scrolled out of
		// view is never found and the wait times out.
		waitFor(() -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (texts(lv.getChildAt(i)).contains(text))
					return true;
			return false;
		});
		// This loop has no bound of its own; it ends because the wait above has just seen a child
		// with the text.
		for (int i = 0;; i++)
			if (texts(lv.getChildAt(i)).contains(text))
				return lv.getChildAt(i);
	}

	static void clickRow(ListView lv, String text) throws Exception {
		View r = row(lv, text);
		// The position comes from the view rather than from a child index, so header rows are
		// counted, and the item id is the adapter's own, as a real tap would pass it.
		int position = lv.getPositionForView(r);
		lv.performItemClick(r, position, lv.getItemIdAtPosition(position));
		idle();
	}

	/** Picks a city in CitySelectView as the user taps it. */
	static void pickCity(MainActivity main, HotelSearchView search, int position) throws Exception {
		click(search, R.id.hotel_city_layout);
		// Tapping the city row replaces the search page with CitySelectView. Choosing a city
		// returns to the same HotelSearchView instance, which the last wait checks by identity.
		CitySelectView cities = page(main, CitySelectView.class);
		ListView list = (ListView) cities.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		// A null view is passed because the city list's click handling works from the position
		// alone. Position 1 is Beijing, as the first search test asserts.
		list.performItemClick(null, position, position);
		waitFor(() -> page(main) == search);
	}

	/** All hotels of Beijing, searched from the JIUDIAN page. */
	static AutoGetMoreListView searchBeijing(MainActivity main) throws Exception {
		HotelSearchView search = page(main, HotelSearchView.class);
		pickCity(main, search, 1);
		click(search, R.id.hotel_query);
		AutoGetMoreListView lv = (AutoGetMoreListView) page(main, HotelListView.class).findViewById(R.id.hotelList);
		// The result list's adapter is set only after the server's answer, so callers get a list
		// whose rows can already be read.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** The hotel names the list shows, in order (none while its adapter has changed unannounced). */
	static List<String> names(ListView lv) {
		List<String> l = new ArrayList<String>();
		List<Hotel> hotels = ((HotelListViewAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).list;
		// The ListView counts two more rows than the adapter's hotels, the same -2 the first
		// search test uses. If the sizes differ, the adapter's list has changed without the
		// ListView being told, so an empty list is returned and waitFor conditions on names keep
		// waiting.
		if (hotels.size() == lv.getCount() - 2)
			for (Hotel h : hotels)
				l.add(h.hotelName);
		return l;
	}

	/** From the list of Beijing hotels: the first room of the first hotel booked for that many rooms. */
	static HotelOrderGuestInfo toGuestInfo(MainActivity main, int rooms) throws Exception {
		// The helper books "高级大床房" at the first Beijing hotel. Any dates picked earlier on the
		// search page are carried into the booking.
		clickRow(searchBeijing(main), "王府井金鼎大酒店");
		HotelDetailView detail = page(main, HotelDetailView.class);
		waitFor(() -> texts(detail).contains("高级大床房"));
		row((ListView) detail.findViewById(R.id.hotel_tours_detaitl_list), "高级大床房").findViewById(R.id.ding).performClick();
		HotelOrderGuestRegister register = page(main, HotelOrderGuestRegister.class);
		click(register, R.id.hotel_register_ll_count);
		// The room count chosen here sets how many guest rows HotelOrderGuestInfo asks for, as
		// "请选择2位入住人" shows for 2 rooms.
		choose(rooms - 1);
		click(register, R.id.hotel_order_but_first_page_next);
		return page(main, HotelOrderGuestInfo.class);
	}

	/** The order number the result page shows. */
	static String serial(HotelCreateOrderResultView result) {
		// The second text on the result page must be the whole success sentence. The replacement
		// keeps only the order number; for example, text ending in "订单号：HT123，请等待短信通知。" gives
		// "HT123".
		String text = texts(result).get(1);
		assertTrue(text, text.matches("订单提交成功，订单号：HT\\d+，请等待短信通知。"));
		return text.replaceAll(".*(HT\\d+).*", "$1");
	}

	/** The hotel orders, from the user centre's orders. */
	static HotelOrderListShow hotelOrders(MainActivity main) throws Exception {
		main.forward2Content(FuncIcons.getIcon("USER"));
		// The user centre finds its orders entry by the view tag "Orders", not by an id.
		page(main, UserIndexView.class).findViewWithTag("Orders").performClick();
		clickRow((ListView) page(main, Orders.class).findViewById(R.id.orders_list), "酒店预订");
		return page(main, HotelOrderListShow.class);
	}

	@Test
	public void j32SearchHotelsByCityLocationPriceStarAndName() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		HotelSearchView search = page(main, HotelSearchView.class);
		pickCity(main, search, 1);
		assertEquals("北京", text(search, R.id.hotel_cityName));
		click(search, R.id.hotel_location_layout);
		HotelLocationView location = page(main, HotelLocationView.class);
		click(location, R.id.hotel_xingzhengqu);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog counties = ShadowAlertDialog.getLatestAlertDialog();
		// The county dialog's third item must be Chaoyang before it is chosen, so the location
		// text checked afterwards comes from that pick.
		assertEquals("朝阳区", counties.getListView().getAdapter().getItem(2));
		choose(2);
		waitFor(() -> page(main) == search);
		assertEquals("朝阳区", text(search, R.id.hotel_location));
		click(search, R.id.hotel_price_layout);
		choose(4);
		click(search, R.id.hotel_star_layout);
		choose(4);
		// Picking the fifth price item sets the price text to "500-800元"; the star pick is made
		// but not checked on screen.
		assertEquals("500-800元", text(search, R.id.hotel_price_genenally));
		((EditText) search.findViewById(R.id.hotel_name_search)).setText("国贸");
		click(search, R.id.hotel_query);
		HotelListView list = page(main, HotelListView.class);
		waitFor(() -> texts(list).contains("国贸东方酒店"));
		assertTrue(texts(list).containsAll(Arrays.asList("朝阳区建国门外大街1号", "\u00A5768")));
		// The -2 removes the list's two extra rows, leaving exactly one hotel.
		assertEquals(1, ((ListView) list.findViewById(R.id.hotelList)).getAdapter().getCount() - 2);
	}

	@Test
	public void j32SearchHotelsNearbyOnMap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions and an enabled GPS provider come first, or the nearby search would
		// have no fix to wait for.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Both static references are cleared, so the wait below sees the map views this test
		// creates and not those left by an earlier test.
		HotelOrderMapView.hotelOrderMapView = null;
		TRMapActivity.trMapActivity = null;
		MainActivity main = startMain("JIUDIAN");
		HotelSearchView search = page(main, HotelSearchView.class);
		TabHost tabs = (TabHost) search.findViewById(R.id.hotel_tabHost);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		View nearby = tabs.getCurrentView();
		((SeekBar) nearby.findViewById(R.id.seekBar)).setProgress(3);
		// Slider step 3 stands for a 2000 m radius, and the same value is passed to the search.
		assertEquals("2000m", text(nearby, R.id.seekBarHint));
		click(nearby, R.id.hotel_query);
		// the GPS fix at Wangfujing
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9139);
		here.setLongitude(116.4109);
		here.setTime(System.currentTimeMillis());
		// The fix is simulated only after the query is clicked, so the search runs on a fix that
		// arrives while it is waiting.
		shadowOf(lm).simulateLocation(here);
		// the map tab (the map stand-in) and the list tab, the hotels within 2 km most popular first
		HotelOrderShowMapView map = page(main, HotelOrderShowMapView.class);
		waitFor(() -> HotelOrderMapView.hotelOrderMapView != null && TRMapActivity.trMapActivity != null);
		assertEquals("map", ((TabHost) map.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		click(map, R.id.hotel_order_detail_search_ib_map);
		List<String> shown = Arrays.asList("王府井金鼎大酒店", "东城区王府井大街57号", "\u00A5598", "东单花园酒店", "778m", "东城区东单北大街18号", "\u00A5428",
				"前门胡同客栈", "1989m", "东城区前门大街草厂三条9号", "\u00A5188");
		// The comparison is on the exact list of texts, so it checks the order (most popular
		// first) and which distances are shown, as well as the hotels.
		waitFor(() -> shown.equals(texts(HotelOrderMapView.hotelOrderMapView)));
	}

	@Test
	public void j33HotelListSortSearchAndPage() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		AutoGetMoreListView lv = searchBeijing(main);
		HotelListView list = page(main, HotelListView.class);
		// most popular first, 10 a page; the footer reached loads the next page
		waitFor(() -> names(lv).size() == 10);
		assertEquals("王府井金鼎大酒店", names(lv).get(0));
		lv.startGetMore();
		waitFor(() -> names(lv).size() == 11);
		assertEquals("颐和园客栈", names(lv).get(10));
		click(list, R.id.hotel_list_sorType_ib);
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sort.getContentView().findViewById(R.id.price).performClick();
		// Sorting by price reloads from the first page, so the list drops back to 10 hotels, now
		// ordered by price.
		waitFor(() -> names(lv).indexOf("三里屯青年旅舍") == 0 && names(lv).size() == 10);
		assertEquals("价格", text(list, R.id.hotel_list_sortType_tv));
		assertEquals("国贸东方酒店", names(lv).get(9));
		((EditText) list.findViewById(R.id.hotel_searchContent)).setText("客栈");
		click(list, R.id.hotel_list_search_ib);
		// The search box narrows the current city's hotels to those whose names match, here the
		// two guesthouses.
		waitFor(() -> names(lv).equals(Arrays.asList("前门胡同客栈", "颐和园客栈")));
	}

	@Test
	public void j34HotelDetailRoomsTrafficCommentsPictures() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		clickRow(searchBeijing(main), "王府井金鼎大酒店");
		HotelDetailView detail = page(main, HotelDetailView.class);
		waitFor(() -> texts(detail).containsAll(Arrays.asList("王府井金鼎大酒店", "东城区王府井大街57号", "五星级", "高级大床房", "\uFFE5880", "\uFFE5598",
				"32平方米", "大床1.8米", "含双早", "可无烟处理", "可加床")));
		// The room list's adapter count of 2 counts every row the adapter holds, not only the room
		// named in the texts above.
		assertEquals(2, ((ListView) detail.findViewById(R.id.hotel_tours_detaitl_list)).getAdapter().getCount());
		Gallery pictures = (Gallery) detail.findViewById(R.id.ticket_detail_gallery);
		waitFor(() -> pictures.getChildCount() == 2);
		// the pictures come from the hotel picture host, here the server replacement; a tap opens them full size
		TRImageView first = (TRImageView) pictures.getChildAt(0);
		// The tap waits until the first picture has been written to its local file, so the viewer
		// opens with a loaded picture.
		waitFor(() -> new File(first.getmPathLocal()).length() > 0);
		pictures.performItemClick(first, 0, 0);
		TRGallery big = startNext(main);
		// The viewer gets large-size URLs built on the "turboradio.hotelImages" property that
		// AppTestBase points at the server.
		assertEquals(SERVER + "files/hotel/o_large/1.png", big.getIntent().getStringArrayExtra(TRGallery.IMAGES)[0]);
		waitFor(() -> ((Gallery) big.findViewById(R.id.gallery)).getCount() == 2);
		TabWidget tabs = (TabWidget) detail.findViewById(android.R.id.tabs);
		// Tab 1 holds the traffic information and tab 2 the comments; each is filled only after
		// its tab is selected.
		tabs.getChildTabViewAt(1).performClick();
		waitFor(() -> texts(detail).contains("北京首都国际机场"));
		tabs.getChildTabViewAt(2).performClick();
		waitFor(() -> texts(detail).contains("位置非常好，出门就是王府井，房间干净，服务热情。"));
		click(detail, R.id.hotel_ticket_tour_detail_map);
		page(main, HotelOrderShowMapView.class);
	}

	/** The photo viewer on those pictures, opened at that one. */
	static TRGallery gallery(int index, String... pictures) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TRGallery.class);
		// The viewer is built directly with an image list and a start index, without opening any
		// hotel page.
		i.putExtra(TRGallery.IMAGES, pictures).putExtra(TRGallery.IMAGES_INDEX, index);
		return Robolectric.buildActivity(TRGallery.class, i).setup().get();
	}

	@Test
	public void photoViewerSkipsPicturesThatFail() throws Exception {
		startMain("JIUDIAN");
		String dir = SERVER + "files/hotel/o_large/";
		// the middle one is not on the server: opened at the last, it shows the second of the two it has
		TRGallery big = gallery(2, dir + "1.png", dir + "missing.png", dir + "2.png");
		Gallery pictures = (Gallery) big.findViewById(R.id.gallery);
		waitFor(() -> pictures.getCount() == 2);
		// The index counts the URLs passed in, but the selection counts only the pictures that
		// loaded. Of 1, missing and 2, index 2 ends on loaded picture 1.
		assertEquals(1, pictures.getSelectedItemPosition());
		// none there: the spinner goes and a toast says so
		TRGallery none = gallery(0, dir + "missing.png", dir + "missing2.png");
		waitFor(() -> none.findViewById(R.id.process).getVisibility() == View.GONE);
		// With no picture loaded, the failure toast uses a custom view, so its text is read from
		// that view's TextViews.
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(str(R.string.msg_serverinfoerror)));
	}

	@Test
	public void j35BookARoom() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		login("tester01", "123456");
		// two nights, from tomorrow
		HotelSearchView search = page(main, HotelSearchView.class);
		pickDate(search, R.id.hotel_into_date_layout, 1);
		// Check-in tomorrow and check-out in three days make two nights, which the total below
		// multiplies by.
		pickDate(search, R.id.hotel_out_date_layout, 3);
		HotelOrderGuestInfo info = toGuestInfo(main, 2);
		// For tester01, the contact name and mobile are filled in, and one name and mobile field
		// is shown for each of the 2 rooms.
		waitFor(() -> texts(info).containsAll(Arrays.asList("王府井金鼎大酒店", "张明", "13800138000", "入住人1姓名", "入住人1手机", "入住人2姓名", "入住人2手机")));
		click(info, R.id.hotel_order_but_choose_guest);
		ListView guests = (ListView) page(main, HotelOrderChooseGuest.class).findViewById(R.id.hotel_order_listview);
		((CheckBox) row(guests, "姓名：李华").findViewById(R.id.hotel_order_listview_cb_item_choose)).setChecked(true);
		((CheckBox) row(guests, "姓名：王芳").findViewById(R.id.hotel_order_listview_cb_item_choose)).setChecked(true);
		// The confirm button is on the guest chooser, which page(main) returns at this point.
		click(page(main), R.id.hotel_order_but_vitify_contacts);
		waitFor(() -> page(main) == info);
		ListView rows = (ListView) info.findViewById(R.id.hotel_order_listview_guest_register_info);
		waitFor(() -> texts(rows).containsAll(Arrays.asList("李华", "13912345678", "王芳", "13698765432")));
		click(info, R.id.hotel_order_but_second_view_next);
		HotelOrderIndentPost post = page(main, HotelOrderIndentPost.class);
		// 598 a night × 2 rooms × 2 nights
		waitFor(() -> texts(post).containsAll(Arrays.asList("高级大床房", "2", day(1), day(3), "2392", "李华", "王芳")));
		click(post, R.id.hotel_order_but_indent_post);
		HotelCreateOrderResultView result = page(main, HotelCreateOrderResultView.class);
		String serial = serial(result);
		// the server's order: the same total, the chosen guests
		HotelOrder order = null;
		// The order is found again on the server by its number, from tester01's order list queried
		// by phone number.
		for (HotelOrder o : HotelApi.getOrderList("13800138000", "1", "1"))
			if (o.getSerialId().equals(serial))
				order = o;
		assertEquals("2392", order.getAmount());
		// The server stores the chosen guests as one comma-joined name in the order they were
		// ticked.
		assertEquals("李华,王芳", HotelApi.getOrderDetail(serial).getGuestName());
	}

	@Test
	public void j37ViewAndCancelHotelOrder() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		login("tester01", "123456");
		HotelOrderListShow list = hotelOrders(main);
		TabHost tabs = (TabHost) list.findViewById(R.id.hotel_order_list_tabhost);
		// The first tab lists current orders; its ListView is taken once and checked again after
		// the cancellation.
		ListView ing = (ListView) tabs.getCurrentView().findViewById(R.id.hotel_order_list_listview);
		clickRow(ing, "国贸东方酒店");
		HotelOrderDetail detail = page(main, HotelOrderDetail.class);
		assertTrue(texts(detail).containsAll(Arrays.asList("HT100001", "已确认", "国贸东方酒店", "朝阳区建国门外大街1号", "豪华大床房", "张明")));
		click(detail, R.id.hotel_cancel);
		// Item 0 of the cancel dialog confirms the cancellation.
		choose(0);
		waitToast("订单已取消");
		// After cancelling, the app returns to the same list page, and the order leaves the
		// current tab.
		waitFor(() -> page(main) == list && !texts(ing).contains("国贸东方酒店"));
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		ListView end = (ListView) tabs.getCurrentView().findViewById(R.id.hotel_order_list_listview);
		row(end, "国贸东方酒店");
		clickRow(end, "王府井金鼎大酒店");
		HotelOrderDetail done = page(main, HotelOrderDetail.class);
		assertTrue(texts(done).containsAll(Arrays.asList("HT100002", "已完成", "李华")));
		// A completed order shows no cancel button.
		assertEquals(View.GONE, done.findViewById(R.id.hotel_cancel).getVisibility());
		// back on the first tab, an order booked meanwhile is listed
		HotelApi.postOrder(main, "3211", "1", "1", "BK3211-1", day(3), day(5), "1", "1", "张明", "13800138000", "张明",
				"13800138000", "1", "18:00", "19:00", "", null, "1088", "外滩江景酒店");
		main.onBackPressed();
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		// The order posted straight to the server appears only if selecting the tab again
		// refetches the list.
		waitFor(() -> texts(ing).contains("外滩江景酒店"));
	}

	@Test
	public void searchNeedsACityAndStayDatesInRange() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		HotelSearchView search = page(main, HotelSearchView.class);
		click(search, R.id.hotel_query);
		// Without a city, both the query and the location row are refused with their own toasts.
		assertEquals(str(R.string.hotel_pleaseChoiceCity), ShadowToast.getTextOfLatestToast());
		click(search, R.id.hotel_location_layout);
		assertEquals(str(R.string.hotel_please_choose_city), ShadowToast.getTextOfLatestToast());
		pickCity(main, search, 1);
		// check-in, check-out (null: the day after check-in, as picking check-in sets it), days from today
		Object[][] stays = { { -1, null, R.string.hotel_into_date_big }, { 1, 1, R.string.hotel_error_into_eques_out },
				{ 0, -1, R.string.hotle_out_date_big }, { 5, 2, R.string.hotel_into_big_out }, { 10, 62, R.string.hotel_error_out_too_big } };
		for (Object[] stay : stays) {
			pickDate(search, R.id.hotel_into_date_layout, (Integer) stay[0]);
			if (stay[1] != null)
				pickDate(search, R.id.hotel_out_date_layout, (Integer) stay[1]);
			click(search, R.id.hotel_query);
			assertEquals(str((Integer) stay[2]), ShadowToast.getTextOfLatestToast());
		}
		pickDate(search, R.id.hotel_into_date_layout, 10);
		pickDate(search, R.id.hotel_out_date_layout, 60);
		// A check-out 60 days from today, 50 nights after check-in, is accepted, while 62 days in
		// the last row was refused.
		click(search, R.id.hotel_query);
		page(main, HotelListView.class);
	}

	@Test
	public void listSearchNeedsTextAndAFailedSearchClearsItOnce() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		AutoGetMoreListView lv = searchBeijing(main);
		HotelListView list = page(main, HotelListView.class);
		EditText box = (EditText) list.findViewById(R.id.hotel_searchContent);
		click(list, R.id.hotel_list_search_ib);
		assertEquals(str(R.string.hotel_please_input_check_content), ShadowToast.getTextOfLatestToast());
		box.setText("长城");
		click(list, R.id.hotel_list_search_ib);
		// A search that finds nothing clears the search box and shows a toast.
		waitToast("没有找到符合条件的酒店");
		assertEquals("", box.getText().toString());
		box.setText("酒店");
		click(list, R.id.hotel_list_search_ib);
		waitFor(() -> names(lv).size() == 7);
		// the next page of the search is empty: the list stops offering more and keeps the search text
		View footer = (View) ReflectionHelpers.getField(lv, "mFooterView");
		waitFor(() -> footer.getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		// Clearing the toasts first lets the last assertion show that the empty next page raised
		// no toast, unlike an empty first search.
		lv.startGetMore();
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals("酒店", box.getText().toString());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hotelWithoutCommentsSaysSo() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		clickRow(searchBeijing(main), "东单花园酒店");
		HotelDetailView detail = page(main, HotelDetailView.class);
		waitFor(() -> texts(detail).contains("标准双床房"));
		((TabWidget) detail.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		// The comments tab loads on selection and, when the hotel has none, only shows a toast.
		waitToast(str(R.string.hotel_not_comment));
	}

	@Test
	public void guestsNeedANameForEachRoomAndValidMobilesAndEmails() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		login("tester01", "123456");
		HotelOrderGuestInfo info = toGuestInfo(main, 2);
		click(info, R.id.hotel_order_but_second_view_next);
		// Two rooms need two guests, so next is refused while none are chosen.
		assertEquals("请选择2位入住人", ShadowToast.getTextOfLatestToast());
		click(info, R.id.hotel_order_but_choose_guest);
		HotelOrderChooseGuest choose = page(main, HotelOrderChooseGuest.class);
		click(choose, R.id.hotel_order_but_add_contacts);
		HotelOrderAddContacts add = page(main, HotelOrderAddContacts.class);
		// name, mobile, e-mail typed, and the message
		String[][] entries = { { "", "", "", str(R.string.hotel_input_name) }, { "赵六", "", "", str(R.string.hotel_input_mobile) },
				{ "赵六", "1370013700", "", str(R.string.hotel_mobile_nocorrect) }, { "赵六", "12700137000", "", str(R.string.hotel_mobile_nocorrect) },
				{ "赵六", "13700137000", "zhao@example", str(R.string.hotel_email_nocorrect) } };
		for (String[] e : entries) {
			((EditText) add.findViewById(R.id.hotel_order_add_contact_et_name)).setText(e[0]);
			((EditText) add.findViewById(R.id.hotel_order_add_contact_et_telephone)).setText(e[1]);
			((EditText) add.findViewById(R.id.hotel_order_add_contact_et_email)).setText(e[2]);
			click(add, R.id.hotel_order_add_contacts_but_post);
			assertEquals(e[3], ShadowToast.getTextOfLatestToast());
			assertEquals(add, page(main));
		}
		((EditText) add.findViewById(R.id.hotel_order_add_contact_et_email)).setText("zhao@example.com");
		click(add, R.id.hotel_order_add_contacts_but_post);
		waitToast(str(R.string.hotel_operate_sucess));
		ListView guests = (ListView) page(main, HotelOrderChooseGuest.class).findViewById(R.id.hotel_order_listview);
		row(guests, "姓名：赵六").findViewById(R.id.hotel_order_listview_item_but_update).performClick();
		HotelOrderUpdateContacts update = page(main, HotelOrderUpdateContacts.class);
		EditText mobile = (EditText) update.findViewById(R.id.hotel_order_update_contact_et_telephone);
		EditText email = (EditText) update.findViewById(R.id.hotel_order_update_contact_et_email);
		// The update form opens filled with the saved mobile.
		assertEquals("13700137000", mobile.getText().toString());
		String[][] changes = { { "", "zhao@example.com", str(R.string.hotel_mobile_no_null) }, { "1370013700a", "zhao@example.com", str(R.string.hotel_mobile_nocorrect) },
				{ "13600136000", "zhao.example.com", str(R.string.hotel_email_nocorrect) } };
		for (String[] c : changes) {
			mobile.setText(c[0]);
			email.setText(c[1]);
			click(update, R.id.hotel_order_update_contacts_but_post);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The last change row left the mobile at 13600136000, so clearing the email saves that
		// number, which the list row found below then shows.
		email.setText("");
		click(update, R.id.hotel_order_update_contacts_but_post);
		waitToast(str(R.string.hotel_operate_sucess));
		waitFor(() -> page(main) == choose);
		row(guests, "电话：13600136000");
		View li = row(guests, "姓名：李华");
		// a long press deletes, once confirmed; the rows after it then tick their own guests
		guests.getOnItemLongClickListener().onItemLongClick(guests, li, guests.getPositionForView(li), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.hotel_is_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(guests).contains("姓名：李华"));
		// The deletion is checked on the server too: no contact named 李华 remains.
		for (HotelGuest g : HotelApi.checkContact())
			assertTrue(!"李华".equals(g.getName()));
		((CheckBox) row(guests, "姓名：王芳").findViewById(R.id.hotel_order_listview_cb_item_choose)).setChecked(true);
		// Ticking the row that follows the deleted one adds that row's own guest, so the first
		// chosen guest is 王芳.
		assertEquals("王芳", HotelOrderChooseGuest.guestsChoosed.get(0).getName());
		click(choose, R.id.hotel_order_but_vitify_contacts);
		waitFor(() -> page(main) == info);
		waitFor(() -> texts(info.findViewById(R.id.hotel_order_listview_guest_register_info)).contains("王芳"));
	}

	@Test
	public void bookingNeedsABoundMobile() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		login("tester02", "654321");
		HotelOrderGuestInfo info = toGuestInfo(main, 1);
		// For tester02, who has no bound mobile, the order phone field is shown, and booking is
		// refused until a mobile is bound.
		assertEquals(View.VISIBLE, info.findViewById(R.id.hotel_order_et_order_telephone).getVisibility());
		click(info, R.id.hotel_order_but_second_view_next);
		assertEquals(str(R.string.hotel_notify_bind_mobile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookingWithTypedGuestNames() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		login("tester01", "123456");
		HotelOrderGuestInfo info = toGuestInfo(main, 1);
		ListView rows = (ListView) info.findViewById(R.id.hotel_order_listview_guest_register_info);
		((EditText) rows.getChildAt(0).findViewById(R.id.hotel_order_et_guest_name)).setText("周七");
		click(info, R.id.hotel_order_but_second_view_next);
		HotelOrderIndentPost post = page(main, HotelOrderIndentPost.class);
		click(post, R.id.hotel_order_but_indent_post);
		// The order stored on the server carries the typed name as its guest name.
		assertEquals("周七", HotelApi.getOrderDetail(serial(page(main, HotelCreateOrderResultView.class))).getGuestName());
	}

	@Test
	public void cancellingAnOrderThatEndedMeanwhileIsRefused() throws Exception {
		MainActivity main = startMain("JIUDIAN");
		login("tester01", "123456");
		// The order is posted straight to the server, and its returned number is checked against
		// the detail page.
		String serial = HotelApi.postOrder(main, "3211", "1", "1", "BK3211-1", day(3), day(5), "1", "1", "张明", "13800138000", "张明",
				"13800138000", "1", "18:00", "19:00", "", null, "1088", "外滩江景酒店");
		clickRow((ListView) hotelOrders(main).findViewById(R.id.hotel_order_list_listview), "外滩江景酒店");
		HotelOrderDetail detail = page(main, HotelOrderDetail.class);
		assertEquals(serial, text(detail, R.id.hotel_order_tv_serial_number));
		// cancelled meanwhile from elsewhere
		assertEquals(serial, HotelApi.cancelOrder(serial, "13800138000", "4"));
		click(detail, R.id.hotel_cancel);
		choose(0);
		waitToast("订单已取消，不能取消");
		// A refused cancellation shows the server's message and leaves the detail page open.
		assertEquals(detail, page(main));
	}
}
