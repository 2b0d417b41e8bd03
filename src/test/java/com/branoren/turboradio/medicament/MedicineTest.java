/*
 * Robolectric tests that drive the medicine shop page by page inside one MainActivity and check
 * both the screens and the server's state through EndUserApi and ShoppingCartApi. Helpers follow
 * the paths a user takes: detail() searches a medicine and opens it, delivery() goes from the cart
 * to the delivery page, pay() submits on the confirm page and back() returns from the pay plug-in.
 * The field main is shared by these helpers and is set either by a test or lazily by detail().
 * Clicks on tag-dispatched buttons go through press(), which spaces them more than a second apart,
 * and seeToast() clears each toast so the next check waits for a new one.
 */
package com.branoren.turboradio.medicament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.MedicamentList;
import com.branoren.turboradio.api.MedicineComment;
import com.branoren.turboradio.api.MyOrderListPojo;
import com.branoren.turboradio.api.ShoppingCartApi;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.view.TRGallery;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.main.MainContentView;
import com.branoren.turboradio.setting.UserIndexView;
import com.branoren.turboradio.setting.user.UserAddressActivity;
import com.branoren.turboradio.setting.user.UserInfoEdit1Activity;
import com.branoren.turboradio.ticket.CreateOrderResultView;
import com.branoren.turboradio.ticket.Orders;
import com.unionpay.upomp.bypay.activity.PayActivity;
import com.unionpay.upomp.bypay.util.UPOMP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J40–J45: the medicine shop from the YIYAO icon against the server replacement. */
public class MedicineTest extends AppTestBase {

	/**
	 * The main screen the helpers act on; null until a test starts it or detail() does.
	 */
	MainActivity main;

	/** ActivityHelper shows one toast per 2.3 s (static): a user who waits sees the next. */
	static void freshToasts() throws Exception {
		// lastShowTime is a private static of ActivityHelper, so it is reached by reflection and
		// set with a null target; 0 makes the next toast count as long after the last.
		Field f = ActivityHelper.class.getDeclaredField("lastShowTime");
		f.setAccessible(true);
		f.setLong(null, 0);
	}

	/**
	 * Waits until the page on top of main is an instance of c and returns it; the unchecked cast
	 * is backed by that isInstance check.
	 */
	@SuppressWarnings("unchecked")
	<T extends MainContentView> T waitPage(final Class<T> c) throws Exception {
		waitFor(() -> c.isInstance(page(main)));
		return (T) page(main);
	}

	/** The names shown in a medicine list. */
	static List<String> names(MedicamentListView list) {
		// Every article in the adapter is cast to MedicamentList, so the list must hold only
		// those.
		List<String> l = new ArrayList<String>();
		for (Object m : list.medicamentAdapter.getArticles())
			l.add(((MedicamentList) m).name);
		return l;
	}

	/**
	 * Time of the last press(); static, so it carries over from one test to the next, and a test's
	 * first press may still wait.
	 */
	static long lastPress;

	/** A click on a tag-dispatched button; the pages take one click of a tag a second. */
	static void press(View v) throws Exception {
		// The next click is made only once more than 1100 ms have passed, just over the one second
		// the pages need between clicks; e.g. a press ending at t lets the next one go after t +
		// 1100.
		final long at = lastPress + 1100;
		waitFor(() -> System.currentTimeMillis() > at);
		v.performClick();
		// Taken after the click so the gap counts from when the click's handling returned.
		lastPress = System.currentTimeMillis();
	}

	/** Clicks v and answers the message of the dialog that then shows (closing it). */
	static String dialogOf(View v) throws Exception {
		// The dialog already showing is kept so the wait can tell a new dialog from it; waiting
		// for non-null would pass at once when an earlier step left a dialog.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Closed first so it does not stay over the page; the message is then read from its
		// shadow.
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	/** The text of the toast shown last (the shop's toasts hold it in a view of their own). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown since the last reset; otherwise the texts of the
		// toast's view are joined with no separator.
		return t == null ? null : String.join("", texts(t.getView()));
	}

	/** Waits for the toast, then lets it go (the shop shows one toast at a time). */
	void seeToast(int text) throws Exception {
		// The resource is resolved on each poll and compared with the joined toast text.
		waitFor(() -> main.getString(text).equals(toast()));
		// Resetting both ShadowToast and lastShowTime makes the next check wait for a new toast
		// instead of matching this one again.
		ShadowToast.reset();
		freshToasts();
	}

	/** A new account, logged in (its own cart, addresses and orders). */
	static String newUser() throws Exception {
		// The name ends in the last nine digits of nanoTime, so each call makes a new account;
		// e.g. nanoTime 12345678901234 gives med678901234.
		String name = "med" + System.nanoTime() % 1000000000L;
		EndUserApi.register(name, "123456");
		login(name, "123456");
		return name;
	}

	/** A new account with a real name and a mobile, logged in. */
	static void newBuyer() throws Exception {
		String name = newUser();
		// The field and value arrays pair by index; username names the account to update.
		EndUserApi.doUpdate(new String[] { "real_name", "mobile", "username" }, new String[] { "王芳", "13712345678", name });
		login(name, "123456");
	}

	/**
	 * Adds a default address with a fixed name, mobile, zip and district, then returns the first
	 * entry of the server's address list, which the tests use as the address just added.
	 */
	static UserAddress address(String state, String city, String address) throws Exception {
		UserAddress a = new UserAddress();
		a.name = "李华";
		a.mobile = "13912345678";
		a.zip = "100010";
		a.state = state;
		a.city = city;
		a.district = "东城区";
		a.address = address;
		a.is_default = "1";
		EndUserApi.addAddress(a);
		return EndUserApi.getAddressList().get(0);
	}

	/** The delivery page from the cart, holding what the cart holds. */
	DeliveryView delivery() throws Exception {
		// Starts from the detail page of 感冒灵颗粒, so main is opened on the shop if the test has not
		// done so.
		detail("感冒灵颗粒").findViewById(R.id.shoppingCar).performClick();
		final ShoppingCartListView cart = waitPage(ShoppingCartListView.class);
		// The next step is pressed only after the cart's rows have been added to its menu.
		waitFor(() -> ((ViewGroup) cart.findViewById(R.id.menu)).getChildCount() > 0);
		press(cart.findViewById(R.id.btn_next_step));
		return deliveryPage();
	}

	/** The delivery page once it shows the address and the buyer. */
	DeliveryView deliveryPage() throws Exception {
		final DeliveryView delivery = waitPage(DeliveryView.class);
		// The delivery rows are filled once the menu list has an adapter.
		waitFor(() -> ((ListView) delivery.findViewById(R.id.menu)).getAdapter() != null);
		return delivery;
	}

	/** Pay on the confirm page: the order goes to the server, then the pay plug-in is started. */
	Intent pay(OrderConfirmView confirm) throws Exception {
		// Pressing the view with id cancel is what submits on this page.
		press(confirm.findViewById(R.id.cancel));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent pay = shadowOf(main).getNextStartedActivity();
		// The intent is checked by the activity the package manager resolves it to rather than by
		// an explicit component.
		assertEquals(PayActivity.class.getName(), main.getPackageManager().resolveActivity(pay, 0).activityInfo.name);
		return pay;
	}

	/** Back from the plug-in: MainActivity shows again and its page reads the pay result. */
	CreateOrderResultView back() throws Exception {
		// onResume is called through Instrumentation, as when main comes back to the front; the
		// result page is then awaited.
		new Instrumentation().callActivityOnResume(main);
		return waitPage(CreateOrderResultView.class);
	}

	/**
	 * A step that may throw, so lambdas can run test code on another activity.
	 */
	interface Step<T> {
		void on(T t) throws Exception;
	}

	/** The intent as another activity gets it: its extras copied through a parcel, as the system does. */
	static Intent parceled(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// The parcel is rewound before reading; without setDataPosition(0) the read would start
		// where the write ended.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// Recycled only after the copy has been read out of it.
		p.recycle();
		return copy;
	}

	/** Taps the row of a page's list, answered by the activity the row starts (edit: what the user does there). */
	<T extends Activity> void editRow(ListView rows, int position, Class<T> screen, Step<T> edit) throws Exception {
		tap(rows, position);
		// The tap must have started the row's screen for a result; that intent is the one later
		// answered.
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		// The screen is built from a parceled copy, so it sees the extras as the system would hand
		// them over.
		T a = Robolectric.buildActivity(screen, parceled(next)).setup().get();
		edit.on(a);
		// The edit must finish the screen, which is when its result is set.
		assertTrue(a.isFinishing());
		// The same start is also queued as a plain started activity; taking it here keeps a later
		// peek, as in pay(), from finding it.
		shadowOf(main).getNextStartedActivity();
		// The result code and a parceled copy of the result intent are fed back to main against
		// the original request intent.
		shadowOf(main).receiveResult(next, shadowOf(a).getResultCode(), parceled(shadowOf(a).getResultIntent()));
	}

	/** The cart on the server: "id×number" each. */
	static List<String> cart() throws Exception {
		List<String> l = new ArrayList<String>();
		// E.g. an item with id 6 and number 2 gives "6×2".
		for (Shopping s : ShoppingCartApi.getShoppingItems())
			l.add(s.id + "×" + s.number);
		return l;
	}

	/** A medicine's page as the user reaches it: search by its name, tap it in the list. */
	MedicinetDetailViews detail(String medicine) throws Exception {
		// main is started on the shop only on first use; later calls reuse it, so a test can begin
		// with detail().
		if (main == null)
			main = startMain("YIYAO");
		// The page on top must be the shop here, which is why tests step back to it before calling
		// again.
		MedicamentView shop = (MedicamentView) page(main);
		((TabHost) shop.findViewById(R.id.reach_tabHost_2)).getTabWidget().getChildTabViewAt(1).performClick();
		((EditText) shop.findViewById(R.id.reach_input)).setText(medicine);
		shop.findViewById(R.id.scenery_inquiry).performClick();
		final MedicamentListView list = waitPage(MedicamentListView.class);
		waitFor(() -> list.medicamentAdapter.getCount() > 0);
		// Row 1 of the list view is tapped, not row 0.
		tap(list.lvContent, 1);
		final MedicinetDetailViews detail = waitPage(MedicinetDetailViews.class);
		// The detail is ready once its texts hold the name and the pull-to-refresh label is gone.
		waitFor(() -> texts(detail).contains(medicine) && !texts(detail).contains(main.getString(R.string.pull_to_refresh_refreshing_label)));
		return detail;
	}

	@Test
	public void j40BrowseBySubjectSortAndPage() throws Exception {
		main = startMain("YIYAO");
		final MedicamentView shop = (MedicamentView) page(main);
		// The shop lists four subjects; the second row is opened.
		waitFor(() -> shop.adapter.getCount() == 4);
		tap(shop.lvList, 1);
		final MedicamentListView list = waitPage(MedicamentListView.class);
		// The first page holds ten medicines.
		waitFor(() -> list.medicamentAdapter.getCount() == 10);
		// by price first
		assertEquals("板蓝根颗粒", names(list).get(0));
		assertEquals("复合维生素片", names(list).get(9));
		ListView lv = list.lvContent;
		// Tapping the last row of the list view, after the ten medicines, loads the next page,
		// which adds one.
		tap(lv, lv.getAdapter().getCount() - 1);
		waitFor(() -> list.medicamentAdapter.getCount() == 11);
		assertEquals("电子血压计", names(list).get(10));
		// Sorting by sales reloads from the first page, so the count is back to ten.
		list.findViewById(R.id.sort_show).performClick();
		list.sortPopupWindow.getContentView().findViewById(R.id.sell_num).performClick();
		waitFor(() -> "健胃消食片".equals(names(list).get(0)));
		assertEquals(10, list.medicamentAdapter.getCount());
		assertTrue(texts(list).contains("销量"));
	}

	@Test
	public void j40SearchByNameAndCategory() throws Exception {
		main = startMain("YIYAO");
		MedicamentView shop = (MedicamentView) page(main);
		((TabHost) shop.findViewById(R.id.reach_tabHost_2)).getTabWidget().getChildTabViewAt(1).performClick();
		View query = shop.findViewById(R.id.scenery_inquiry);
		EditText name = (EditText) shop.findViewById(R.id.reach_input);
		// A name of spaces counts as empty.
		name.setText("  ");
		assertEquals(main.getString(R.string.medicineNameIsNotNull), dialogOf(query));
		// A name with no matches gives the no-number dialog instead of a list.
		name.setText("维C");
		assertEquals(main.getString(R.string.medicament_no_number), dialogOf(query));
		name.setText("颗粒");
		query.performClick();
		final MedicamentListView found = waitPage(MedicamentListView.class);
		waitFor(() -> found.medicamentAdapter.getCount() > 0);
		assertEquals(Arrays.asList("板蓝根颗粒", "感冒灵颗粒", "小儿氨酚黄那敏颗粒"), names(found));
		((EditText) found.findViewById(R.id.medicine_name)).setText("胶囊");
		found.findViewById(R.id.search).performClick();
		waitFor(() -> Arrays.asList("布洛芬缓释胶囊", "奥美拉唑肠溶胶囊").equals(names(found)));

		// Back returns to the shop page, whose views are still held in shop.
		main.onBackPressed();
		shop.findViewById(R.id.medicanment_type).performClick();
		final MedicamentTypeSearch top = waitPage(MedicamentTypeSearch.class);
		final ListView types = (ListView) top.findViewById(R.id.typeList);
		waitFor(() -> types.getAdapter() != null);
		// Three categories at the top level.
		assertEquals(3, types.getAdapter().getCount());
		tap(types, 0);
		final MedicamentTypeSearch second = waitPage(MedicamentTypeSearch.class);
		// The second level is another MedicamentTypeSearch; second != top tells it from the first,
		// as both have the same class.
		waitFor(() -> second != top && ((ListView) second.findViewById(R.id.typeList)).getAdapter() != null);
		assertTrue(texts(second).containsAll(Arrays.asList("中西药品", "感冒退热", "消化肠胃", "心脑血管")));
		tap((ListView) second.findViewById(R.id.typeList), 1);
		final MedicamentListView list = waitPage(MedicamentListView.class);
		waitFor(() -> list.medicamentAdapter.getCount() > 0);
		assertEquals(Arrays.asList("健胃消食片", "蒙脱石散", "奥美拉唑肠溶胶囊"), names(list));
	}

	@Test
	public void j41MedicineDetailAndComments() throws Exception {
		MedicinetDetailViews detail = detail("感冒灵颗粒");
		List<String> shown = texts(detail);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("市场价：", "15.80", "优惠价：    12.50", "数量：",
				"解热镇痛。用于感冒引起的头痛、发热、鼻塞、流涕、咽痛。开水冲服，一次1袋，一日3次。")));
		// the picture opens full screen
		detail.findViewById(R.id.medicine_detail_pic).performClick();
		// The picture click starts TRGallery with the image URL as the first entry of its IMAGES
		// extra.
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(TRGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals(SERVER + "files/medicine_1.png", gallery.getStringArrayExtra(TRGallery.IMAGES)[0]);
		TabHost tabs = (TabHost) detail.findViewById(R.id.reach_tabHost_2);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		final ListView comments = (ListView) detail.findViewById(R.id.list);
		// Counts are comments plus two other rows; item 1 is the first comment, and tapping the
		// last row loads one more, so 8 + 2 becomes 9 + 2.
		waitFor(() -> comments.getAdapter().getCount() == 8 + 2);
		assertEquals("还会再买。", ((MedicineComment) comments.getAdapter().getItem(1)).content);
		tap(comments, comments.getAdapter().getCount() - 1);
		waitFor(() -> comments.getAdapter().getCount() == 9 + 2);
		assertEquals("效果不错，喝了两天就好多了。", ((MedicineComment) comments.getAdapter().getItem(9)).content);

		// a medicine nobody commented on
		main.onBackPressed();
		main.onBackPressed();
		detail = detail("电子血压计");
		((TabHost) detail.findViewById(R.id.reach_tabHost_2)).getTabWidget().getChildTabViewAt(1).performClick();
		// With no comments the tab shows a toast.
		waitFor(() -> main.getString(R.string.medicament_no_comment).equals(toast()));
	}

	@Test
	public void j42AddToCart() throws Exception {
		MedicinetDetailViews detail = detail("健胃消食片");
		EditText num = (EditText) detail.findViewById(R.id.num);
		View add = detail.findViewById(R.id.addShoppingCar);
		num.setText("");
		assertEquals(main.getString(R.string.numIsNULL), dialogOf(add));
		num.setText("2");
		// Before any login the add gives the login dialog.
		assertEquals(main.getString(R.string.msg_login), dialogOf(add));
		newUser();
		add.performClick();
		seeToast(R.string.medicament_add_success);
		// One item with id 6 and number 2.
		assertEquals(Arrays.asList("6×2"), cart());
		// 5 in stock: 2 + 4 are too many
		num.setText("4");
		add.performClick();
		seeToast(R.string.medicament_add_number_over);
		num.setText("3");
		add.performClick();
		seeToast(R.string.medicament_add_success);
		assertEquals(Arrays.asList("6×5"), cart());
	}

	@Test
	public void j42EditCartAndFreight() throws Exception {
		main = startMain("YIYAO");
		newUser();
		// doAdd takes an id and a count: two of item 1 and one of item 5 are in the server cart
		// before the cart page loads.
		ShoppingCartApi.doAdd("1", "2");
		ShoppingCartApi.doAdd("5", "1");
		MedicinetDetailViews detail = detail("感冒灵颗粒");
		detail.findViewById(R.id.shoppingCar).performClick();
		final ShoppingCartListView cart = waitPage(ShoppingCartListView.class);
		final TextView total = (TextView) cart.findViewById(R.id.text_total_price);
		// 40.5 = 2 × 12.50 + 1 × 15.50.
		waitFor(() -> "：40.5".equals(total.getText().toString()));
		ViewGroup rows = (ViewGroup) ((ViewGroup) cart.findViewById(R.id.menu)).getChildAt(0);
		assertTrue(texts(rows).containsAll(Arrays.asList("感冒灵颗粒", "￥12.50", "规格：10g*9袋", "2", "蒙脱石散", "￥15.50", "1")));
		// The first row's add button raises it to 3: 3 × 12.50 + 15.50 = 53.
		rows.getChildAt(0).findViewById(R.id.add_shoping_cart_item).performClick();
		assertEquals("：53", total.getText().toString());

		// the freight needs a default address
		final ProcessLinearLayout freight = (ProcessLinearLayout) ((ViewGroup) ((ViewGroup) cart.findViewById(R.id.menu)).getChildAt(1)).getChildAt(2);
		freight.performClick();
		// With no default address a toast shows and the freight row goes back to its label.
		seeToast(R.string.medicament_no_address);
		waitFor(() -> texts(freight).contains(main.getString(R.string.medicament_collect_freigh)));
		address("北京", "北京市", "东长安街1号");
		freight.performClick();
		// Once a default address exists the freight comes back as 10.
		waitFor(() -> texts(freight).contains("10"));

		// 0 offers to take the row out
		((EditText) rows.getChildAt(1).findViewById(R.id.edit_shoping_cart_item)).setText("0");
		ViewGroup cover = (ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1);
		// Entering 0 shows the cover over the row; its first child takes the row out.
		assertEquals(View.VISIBLE, cover.getVisibility());
		cover.getChildAt(0).performClick();
		assertEquals(1, rows.getChildCount());
		// 37.5 = 3 × 12.50 with the second row gone, and the freight row asks to be fetched again.
		assertEquals("：37.5", total.getText().toString());
		assertEquals(main.getString(R.string.medicament_collect_freigh_again), texts(freight).get(0));
		// The removal reaches the server cart, leaving one item.
		waitFor(() -> cart().size() == 1);

		// the changed counts are sent on going on
		press(cart.findViewById(R.id.btn_next_step));
		waitPage(DeliveryView.class);
		// The count of 3 set on the page is on the server only after the next step: "1×3".
		waitFor(() -> Arrays.asList("1×3").equals(cart()));
	}

	@Test
	public void j43BuyNowAndPay() throws Exception {
		MedicinetDetailViews detail = detail("健胃消食片");
		// The buyer logs in after the detail page is already shown.
		newBuyer();
		address("北京", "北京市", "东长安街1号");
		EditText num = (EditText) detail.findViewById(R.id.num);
		View buy = detail.findViewById(R.id.buy);
		num.setText(" ");
		assertEquals(main.getString(R.string.numIsNULL), dialogOf(buy));
		// more than the 5 in stock: the order is refused
		num.setText("6");
		buy.performClick();
		// Buy now goes to the delivery page with the typed number.
		press(deliveryPage().findViewById(R.id.btn_next_step));
		final OrderConfirmView tooMany = waitPage(OrderConfirmView.class);
		// 76.0 = 6 × 11.00 + 10 freight.
		waitFor(() -> texts(tooMany).contains("76.0"));
		assertTrue(texts(tooMany).containsAll(Arrays.asList("健胃消食片", "11.00", "    x 6", "66", "10")));
		press(tooMany.findViewById(R.id.cancel));
		seeToast(R.string.medicament_submit_error);
		// Two backs leave the confirm and delivery pages, back to the detail page whose num and
		// buy views are reused.
		main.onBackPressed();
		main.onBackPressed();

		num.setText("3");
		buy.performClick();
		press(deliveryPage().findViewById(R.id.btn_next_step));
		final OrderConfirmView confirm = waitPage(OrderConfirmView.class);
		// 43.0 = 3 × 11.00 + 10.
		waitFor(() -> texts(confirm).contains("43.0"));
		String xml = pay(confirm).getStringExtra("xml");
		String id = ShoppingCartApi.getOrders("1").get(0).order_id;
		// The new order is the first from getOrders("1"); the xml holds its id and the amount in
		// cents, 43.0 giving 4300.
		assertTrue(xml, xml.startsWith("<upomp") && xml.contains("<merchantOrderId>" + id + "</") && xml.contains("<merchantOrderAmt>4300</"));
		// the plug-in answers paid (the stand-in never does: set here)
		Field result = UPOMP.class.getDeclaredField("payResult");
		// payResult is a private static of UPOMP, set by reflection to a reply with respCode 0000
		// for this order before main resumes.
		result.setAccessible(true);
		result.set(null, "<upomp><merchantOrderId>" + id + "</merchantOrderId><respCode>0000</respCode><respDesc>交易成功</respDesc></upomp>");
		// The success text is followed by the order id.
		assertTrue(texts(back()).contains(main.getString(R.string.createFormSuccess) + id));
	}

	@Test
	public void j44DeliveryChecks() throws Exception {
		main = startMain("YIYAO");
		newUser();
		ShoppingCartApi.doAdd("1", "2");
		final DeliveryView delivery = delivery();
		final ListView rows = (ListView) delivery.findViewById(R.id.menu);
		View next = delivery.findViewById(R.id.btn_next_step);
		// With no address chosen the next step is refused with a toast.
		press(next);
		seeToast(R.string.medicament_please_address);

		// an address chosen from the user's addresses
		address("北京", "北京市", "东长安街1号");
		// The only address is picked in UserAddressActivity; the row then shows state, city,
		// district and street joined.
		editRow(rows, 0, UserAddressActivity.class, a -> {
			ListView list = (ListView) a.findViewById(R.id.list);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
			tap(list, 0);
		});
		waitFor(() -> texts(rows).contains("北京北京市东城区东长安街1号"));
		press(next);
		// No booking name yet.
		seeToast(R.string.ticket_bookName);

		// the name typed is the user's real name from now on
		editRow(rows, 2, UserInfoEdit1Activity.class, a -> {
			((EditText) a.findViewById(R.id.editor)).setText("王芳");
			a.findViewById(R.id.confirm).performClick();
		});
		waitFor(() -> texts(rows).contains("王芳"));
		// The name is saved on the server too.
		assertEquals("王芳", EndUserApi.getUserInfo().real_name);
		// no mobile bound yet
		press(next);
		seeToast(R.string.hotel_mobile_nocorrect);
	}

	@Test
	public void j44ConfirmAndPayUnpaid() throws Exception {
		main = startMain("YIYAO");
		newBuyer();
		// With the city empty the row joins state, district and street.
		address("北京", "", "东长安街1号");
		ShoppingCartApi.doAdd("1", "2");
		ShoppingCartApi.doAdd("5", "1");
		DeliveryView delivery = delivery();
		ListView rows = (ListView) delivery.findViewById(R.id.menu);
		assertTrue(texts(rows).containsAll(Arrays.asList("北京东城区东长安街1号", "工作日", "王芳", "13712345678")));
		// the server finds no city in the address
		press(delivery.findViewById(R.id.btn_next_step));
		waitPage(OrderConfirmView.class);
		seeToast(R.string.medicament_address_error);
		// After the failed submit the same DeliveryView is on top again.
		assertEquals(delivery, waitPage(DeliveryView.class));

		address("上海", "上海市", "南京东路100号");
		// With two addresses listed, row 1 is picked.
		editRow(rows, 0, UserAddressActivity.class, a -> {
			ListView list = (ListView) a.findViewById(R.id.list);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
			tap(list, 1);
		});
		press(delivery.findViewById(R.id.btn_next_step));
		final OrderConfirmView confirm = waitPage(OrderConfirmView.class);
		// 50.5 = 40.5 for the goods + 10 freight.
		waitFor(() -> texts(confirm).contains("50.5"));
		assertTrue(texts(confirm).toString(), texts(confirm).containsAll(Arrays.asList("感冒灵颗粒", "12.50", "    x 2", "蒙脱石散",
				"15.50", "    x 1", "40.5", "10", "上海上海市东城区南京东路100号", "工作日", "100010", "13712345678", "王芳", "李华", "13912345678")));
		Intent pay = pay(confirm);
		// Submitting the order empties the server cart.
		assertEquals(new ArrayList<String>(), cart());
		// the stand-in shows the order and pays nothing
		ActivityController<PayActivity> plugin = Robolectric.buildActivity(PayActivity.class, parceled(pay)).setup();
		List<String> shown = texts(plugin.get());
		// The plug-in's second text holds the merchant and the amount with two decimals.
		assertTrue(shown.toString(), shown.get(1).contains("交通台健康大药房") && shown.get(1).contains("50.50元"));
		((ViewGroup) ((ViewGroup) plugin.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
		// The plug-in is paused, stopped and destroyed, as when the user leaves it, before main is
		// resumed.
		plugin.pause().stop().destroy();
		CreateOrderResultView result = back();
		assertTrue(texts(result).contains(main.getString(R.string.createFormErrorForCancel)));
		// result_buy leads back to the shop page.
		result.findViewById(R.id.result_buy).performClick();
		waitPage(MedicamentView.class);
	}

	/** An order placed as the confirm page places it: freight asked, then submitted. */
	static void order(String id, String number, String address) throws Exception {
		Shopping s = new Shopping();
		s.id = id;
		s.number = number;
		// fees.get(1) and fees.get(0) from doFreight go to doSubmit in that order.
		List<String> fees = ShoppingCartApi.doFreight(Arrays.asList(s), address);
		ShoppingCartApi.doSubmit(Arrays.asList(s), address, fees.get(1), fees.get(0));
	}

	@Test
	public void j45MedicineOrders() throws Exception {
		main = startMain("YIYAO");
		newBuyer();
		String address = address("上海", "上海市", "南京东路100号").id;
		// Two orders: two of item 4, then one of item 12.
		order("4", "2", address);
		order("12", "1", address);
		List<MyOrderListPojo> placed = ShoppingCartApi.getOrders("1");
		main.forward2Content(FuncIcons.getIcon("USER"));
		final MainContentView user = waitPage(UserIndexView.class);
		press(user.findViewById(R.id.setting_show_orders));
		final MainContentView hub = waitPage(Orders.class);
		ListView types = (ListView) hub.findViewById(R.id.orders_list);
		// Row 3 of the orders page is the medicine orders; getView is called directly, so no row
		// needs to be laid out.
		assertEquals(main.getString(R.string.icon_yiyao), texts(types.getAdapter().getView(3, null, types)).get(0));

		// offline: nothing to show
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the order list fails with the server-info dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(types, 3);
		waitPage(MyShoppingCartView.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(main.getString(R.string.msg_serverinfoerror), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		main.onBackPressed();

		// A connected Wi-Fi network lets the list load.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		tap(types, 3);
		final MyShoppingCartView orders = waitPage(MyShoppingCartView.class);
		waitFor(() -> orders.adapter != null);
		seeToast(R.string.medicament_all_order);
		// placed.get(0) totals 239 and placed.get(1) totals 29.8 = 2 × 9.90 + 10.
		assertTrue(texts(orders).toString(), texts(orders).containsAll(Arrays.asList("订单号：" + placed.get(0).order_id,
				"收货人：李华", "总价：239", "订单号：" + placed.get(1).order_id, "总价：29.8")));
		// Row 2 opens the 29.8 order on the confirm page, where the view with id cancel brings
		// back the list.
		tap(orders.lvContent, 2);
		final OrderConfirmView detail = waitPage(OrderConfirmView.class);
		assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("板蓝根颗粒", "9.90", "    x 2", "19.8", "10", "29.8",
				"上海上海市东城区南京东路100号", "工作日", "100010", "13712345678", "李华", "13912345678", main.getString(R.string.upomp_bypay_returnlist))));
		press(detail.findViewById(R.id.cancel));
		// The same orders view is on top again.
		assertEquals(orders, waitPage(MyShoppingCartView.class));
	}
}
