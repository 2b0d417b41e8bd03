/*
 * Robolectric tests that drive the delivery-address screens end to end against the test station
 * server, then read the saved state back through EndUserApi. addresses() logs in and walks from
 * the main activity through the profile screen to the address list. The helpers start each next
 * activity from a parcelled copy of its intent, fill editor rows with pick and edit, and hand
 * results back with back. Every started-for-result request is read twice, by peek for the intent
 * back needs and by startCopy, and is then drained from the for-result queue before the next
 * request is read. One test covers add, default, edit and delete; the other covers the editor's
 * row checks and messages.
 */
package com.branoren.turboradio.setting;

import static com.branoren.turboradio.setting.AccountTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.UserAddress;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Locations;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.setting.user.UserAddressActivity;
import com.branoren.turboradio.setting.user.UserAddressContentActivity;
import com.branoren.turboradio.setting.user.UserAddressViewActivity;
import com.branoren.turboradio.setting.user.UserInfoActivity;
import com.branoren.turboradio.setting.user.UserInfoEdit1Activity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StationServer;

public class AddressTest extends AppTestBase {

	/** tester01's addresses, opened from the address row of the profile screen. */
	UserAddressActivity addresses() throws Exception {
		final MainActivity main = startMain("SET");
		login("tester01", "123456");
		main.forward2Content(FuncIcons.getIcon("USER"));
		// The profile row is clicked only after the first child of content_wrap has its userinfo
		// set, so the profile screen has its data when it opens.
		waitFor(() -> ((UserIndexView) ((ViewGroup) main.findViewById(R.id.content_wrap)).getChildAt(0)).userinfo != null);
		main.findViewById(R.id.setting_user_info).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		UserInfoActivity info = startNext(main);
		ViewGroup more = info.findViewById(R.id.linear_more_info);
		// The last child of linear_more_info is the row that opens the address list.
		more.getChildAt(more.getChildCount() - 1).performClick();
		final UserAddressActivity list = startNext(info);
		// A non-null adapter marks the list as loaded from the server.
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
		// the province, city and district lists: loaded from res/raw/location when the service starts
		waitFor(() -> new Locations(RuntimeEnvironment.getApplication()).getStates().length == 34);
		return list;
	}

	/** Starts what `from` started last with a copy of its intent, as the system passes it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T startCopy(Activity from) throws Exception {
		// Writing the intent to a Parcel and reading it back mirrors the system's marshalling, so
		// an extra that does not survive parcelling shows up here. setDataPosition(0) rewinds
		// before the read, and the parcel is recycled once the copy exists. getNextStartedActivity
		// also removes the intent from the shadow's started-activity queue.
		Intent next = shadowOf(from).getNextStartedActivity();
		Parcel p = Parcel.obtain();
		next.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// The class comes from the copied component by name, so the unchecked cast holds only when
		// the caller's T is that activity.
		Class<T> c = (Class<T>) Class.forName(copy.getComponent().getClassName());
		return Robolectric.buildActivity(c, copy).setup().get();
	}

	/** Hands the result of `done` back to `from`, which started it for a result. */
	static void back(Activity from, Intent asked, Activity done) {
		// receiveResult finds the request by the asked intent, so callers peek it before startCopy
		// drains the queue, and call back only once done has set its result.
		shadowOf(from).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static void tapRow(Activity a, int position) {
		ListView lv = a.findViewById(R.id.list);
		// The position is passed as both position and id.
		lv.performItemClick(row(lv, position), position, position);
	}

	/** Taps a list row of the editor and picks that entry in the list it offers. */
	static void pick(Activity editor, int rowIdx, String entry) {
		// The reset makes getLatestAlertDialog answer the dialog this tap opened, not one from an
		// earlier step.
		ShadowAlertDialog.reset();
		tapRow(editor, rowIdx);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = java.util.Arrays.asList(shadowOf(d).getItems());
		// The entry must equal one of the offered items exactly for indexOf to find it.
		shadowOf(d).clickOnItem(items.indexOf(entry));
	}

	/** Edits a text row of the editor in UserInfoEdit1Activity; answers the error shown there, if any. */
	static String edit(Activity editor, int rowIdx, String value) throws Exception {
		tapRow(editor, rowIdx);
		Intent asked = shadowOf(editor).peekNextStartedActivityForResult().intent;
		UserInfoEdit1Activity edit = startCopy(editor);
		EditText field = edit.findViewById(R.id.editor);
		field.setText(value);
		edit.findViewById(R.id.confirm).performClick();
		// startActivityForResult records the intent in both shadow queues; startCopy drained only
		// the started queue, so this drains the for-result one so the next peek sees the next
		// request.
		shadowOf(editor).getNextStartedActivityForResult();
		// An editor that is not finishing rejected the value: its field error is returned and no
		// result is handed back.
		if (!edit.isFinishing())
			return field.getError().toString();
		back(editor, asked, edit);
		return null;
	}

	static String value(Activity editor, int rowIdx) {
		// The row's value view, for example row 5 holding 510630 once 天河区 is picked.
		return ((TextView) row((ListView) editor.findViewById(R.id.list), rowIdx).findViewById(R.id.value)).getText().toString();
	}

	/** Adds an address through the editor the list's add button opens. */
	static void add(UserAddressActivity list, String state, String city, String district, String address, String name, String mobile)
			throws Exception {
		Thread.sleep(1000);
		list.findViewById(R.id.add).performClick();
		Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
		final UserAddressContentActivity editor = startCopy(list);
		shadowOf(list).getNextStartedActivityForResult();
		// Rows 0 to 2 are province, city and district, picked from dialogs; rows 3, 4 and 6 are
		// address, name and mobile, typed in. Row 5 (zip) and row 7 (fixed phone) are left as the
		// editor fills them.
		pick(editor, 0, state);
		pick(editor, 1, city);
		pick(editor, 2, district);
		edit(editor, 3, address);
		edit(editor, 4, name);
		edit(editor, 6, mobile);
		editor.findViewById(R.id.confirm).performClick();
		waitFor(editor::isFinishing);
		// The result is handed back only after confirm has finished the editor, so its result code
		// and intent are set.
		back(list, asked, editor);
	}

	@Test
	public void j26ManageDeliveryAddresses() throws Exception {
		final UserAddressActivity list = addresses();
		add(list, "广东省", "广州市", "天河区", "天河路100号", "王先生", "13800138000");
		add(list, "北京市", "北京市", "海淀区", "中关村大街1号", "李女士", "13900139000");
		final ListView lv = list.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		List<UserAddress> saved = EndUserApi.getAddressList();
		// The zip was never typed: 510630 came from picking 天河区. Only the first address saved is
		// the default.
		assertEquals("王先生 510630 true", saved.get(0).name + " " + saved.get(0).zip + " " + saved.get(0).is_default);
		assertEquals("李女士 100080 false", saved.get(1).name + " " + saved.get(1).zip + " " + saved.get(1).is_default);

		// the second becomes the default
		row(lv, 1).findViewById(R.id.default_item).performClick();
		// The flag is read from the server, since the row's click goes through the API and the
		// list may redraw later.
		waitFor(() -> "true".equals(EndUserApi.getAddressList().get(1).is_default));
		assertEquals("false", EndUserApi.getAddressList().get(0).is_default);

		// view the first, edit its name there
		tapRow(list, 0);
		Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
		final UserAddressViewActivity view = startCopy(list);
		shadowOf(list).getNextStartedActivityForResult();
		// The view joins province, city, district and address into one line.
		assertTrue(texts(view).containsAll(List.of("王先生", "13800138000", "广东省广州市天河区天河路100号", "510630")));
		view.findViewById(R.id.edit).performClick();
		Intent askedEdit = shadowOf(view).peekNextStartedActivityForResult().intent;
		final UserAddressContentActivity editor = startCopy(view);
		shadowOf(view).getNextStartedActivityForResult();
		edit(editor, 4, "王大明");
		editor.findViewById(R.id.confirm).performClick();
		waitFor(editor::isFinishing);
		// Results travel back one level at a time: editor to view, whose text then shows the new
		// name, then view to list, which redraws row 0.
		back(view, askedEdit, editor);
		assertTrue(texts(view).contains("王大明"));
		back(list, asked, view);
		waitFor(() -> "王大明".equals(((TextView) row(lv, 0).findViewById(R.id.name)).getText().toString()));
		assertEquals("王大明", EndUserApi.getAddressList().get(0).name);

		// long press the default one, delete it: the one left becomes the default
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
		// The delete button of row 1 is shown only after the long press; row 1 is the default
		// since the step above.
		waitFor(() -> row(lv, 1).findViewById(R.id.delete).isShown());
		row(lv, 1).findViewById(R.id.delete).performClick();
		// the rows change on the main thread, with the list told
		for (long end = System.currentTimeMillis() + 20000; EndUserApi.getAddressList().size() > 1 && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		Thread.sleep(100);
		// A ListView whose adapter changed without notification keeps the old count, which this
		// catches.
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		waitFor(() -> lv.getAdapter().getCount() == 1);
		saved = EndUserApi.getAddressList();
		// The address left, 王大明, was not the default before the delete.
		assertEquals("王大明 true", saved.get(0).name + " " + saved.get(0).is_default);
		assertEquals(1, saved.size());
	}

	/** Clicks the editor's confirm and answers the toast it shows. */
	static String confirmToast(Activity editor) throws Exception {
		// The reset makes a null answer mean that the click showed no toast, as at the final
		// confirm, which is accepted.
		ShadowToast.reset();
		Thread.sleep(1000);
		editor.findViewById(R.id.confirm).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static String warningAfterTap(Activity editor, int rowIdx) {
		ShadowAlertDialog.reset();
		tapRow(editor, rowIdx);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void j26AddressEditorChecksItsRows() throws Exception {
		final UserAddressActivity list = addresses();
		list.findViewById(R.id.add).performClick();
		// Unlike add, the queues are not drained here, since nothing more is started from the
		// list.
		final UserAddressContentActivity editor = startCopy(list);
		// city before province, district before city
		assertEquals("请先选择省份", warningAfterTap(editor, 1));
		assertEquals("请先选择城市", warningAfterTap(editor, 2));
		// Confirm checks the province first; once province and city are picked, it asks for the
		// district.
		assertEquals("省份不能为空", confirmToast(editor));
		pick(editor, 0, "广东省");
		pick(editor, 1, "广州市");
		assertEquals("[区县]必填项", confirmToast(editor));
		// the district fills the zip; a new province clears city and district
		pick(editor, 2, "天河区");
		assertEquals("510630", value(editor, 5));
		// Each rejected value comes back as the field's error: a 4-digit zip, a 10-digit mobile
		// and the fixed phone 12.
		assertEquals("1234不是有效的邮编", edit(editor, 5, "1234"));
		assertEquals("1380013800不是有效的手机", edit(editor, 6, "1380013800"));
		assertEquals("12不是有效的固定电话", edit(editor, 7, "12"));
		assertEquals(null, edit(editor, 3, "天河路100号"));
		assertEquals(null, edit(editor, 4, "王先生"));
		// With address and name filled, confirm still needs a mobile or a fixed phone.
		assertEquals("手机和固定电话至少填写一项", confirmToast(editor));
		// no district or zip in the special regions
		pick(editor, 0, "香港特别行政区");
		// Picking a new province left city and district empty, so the joined text is empty.
		assertEquals("", value(editor, 1) + value(editor, 2));
		pick(editor, 1, "九龙");
		// The zip is cleared and a fixed phone is given in place of a mobile, so confirm passes
		// with no toast.
		edit(editor, 5, "");
		edit(editor, 7, "852-23456789");
		assertEquals(null, confirmToast(editor));
		waitFor(editor::isFinishing);
		UserAddress saved = EndUserApi.getAddressList().get(0);
		// The district is empty, so state and city join directly.
		assertEquals("香港特别行政区九龙 852-23456789 true", saved.state + saved.city + saved.district + " " + saved.phone + " " + saved.is_default);
		// Only the editor finishes; the list it was started from stays open.
		assertFalse(list.isFinishing());
	}
}
