/*
 * Robolectric tests of the account flows against StationServer: login, registration, forgotten and
 * changed passwords, mobile binding, profile editing, the user centre's messages and collections,
 * and logout. Helpers open screens through the app's icons, type into fields, read a field's error
 * and click then wait for the resulting dialog or toast. The validation tests loop over tables of
 * inputs with the expected error per field, null meaning no error, and space their clicks a second
 * apart before any step whose result is checked. Each test ends by asking the server directly, for
 * example logging in with the old or new password, to prove what was or was not stored.
 */
package com.branoren.turboradio.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoren.turboradio.AppTestBase;
import com.branoren.turboradio.R;
import com.branoren.turboradio.api.Article;
import com.branoren.turboradio.api.CollectionApi;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.MsnApi;
import com.branoren.turboradio.api.UserInfo;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRAPIError;
import com.branoren.turboradio.common.UserSession;
import com.branoren.turboradio.main.MainActivity;
import com.branoren.turboradio.news.NewsContentView;
import com.branoren.turboradio.service.MainService;
import com.branoren.turboradio.setting.user.BindSucessActivity;
import com.branoren.turboradio.setting.user.ForgotPasswordActivity;
import com.branoren.turboradio.setting.user.InputVerify;
import com.branoren.turboradio.setting.user.LoginActivity;
import com.branoren.turboradio.setting.user.ModifyPasswordActivity;
import com.branoren.turboradio.setting.user.ResetPasswordActivity;
import com.branoren.turboradio.setting.user.SignupActivity;
import com.branoren.turboradio.setting.user.UserBinderMobile;
import com.branoren.turboradio.setting.user.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StationServer;

public class AccountTest extends AppTestBase {

	/** The user centre of a logged-in user, opened from the USER icon. */
	MainActivity userCentre(String user, String password) throws Exception {
		// Logs in after the main screen is up but before the USER icon is opened, so the centre
		// loads as a logged-in user rather than sending to the login screen.
		MainActivity main = startMain("SET");
		login(user, password);
		main.forward2Content(FuncIcons.getIcon("USER"));
		return main;
	}

	/** The login screen the USER icon opens for a user not logged in. */
	LoginActivity loginScreen() throws Exception {
		// The USER icon started LoginActivity for the logged-out user; startNext builds that
		// started activity.
		return startNext(startMain("USER"));
	}

	/** The row of the list at that position, as laid out. */
	static View row(ListView lv, int position) {
		// Lays out the list's rows so getChildAt can find them.
		shadowOf(lv).populateItems();
		// Children are indexed from the first visible row: position 5 with first visible 3 is
		// child 2; a row that is not laid out gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String error(Activity a, int id) {
		// No error gives null, so the tables can use null for a field that passed.
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** The view under root showing that text. */
	static View withText(View root, String text) {
		// Matches the whole text exactly; the search is depth-first and returns the first match in
		// child order.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** Clicks v a second after the last click: pages ignore a repeated click within a second. */
	static void again(View v) throws Exception {
		Thread.sleep(1000);
		v.performClick();
	}

	/** Clicks v and answers the message of the dialog that then shows (not the progress one). */
	static String dialogAfter(View v) throws Exception {
		// Clears the last dialog so one shown earlier cannot satisfy the wait below.
		ShadowAlertDialog.reset();
		v.performClick();
		// ProgressDialog is an AlertDialog too and can be the latest one while the request runs;
		// it is skipped to wait for the message dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(d).getMessage().toString();
	}

	/** Clicks v and answers the text of the toast that then shows. */
	static String toastAfter(View v) throws Exception {
		// Cleared so an earlier toast cannot be taken for this click's.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void j16UserCentreShowsProfileMessagesAndCollections() throws Exception {
		final MainActivity main = startMain("SET");
		login("tester01", "123456");
		// A local collection added before the centre opens, so its count reads 1.
		Article a = new Article();
		a.id = "1001";
		a.title = "本周末全市道路限行安排";
		CollectionApi.addCollection(a);
		main.forward2Content(FuncIcons.getIcon("USER"));
		final ViewGroup centre = page(main);
		// Waits for both the formatted mobile and the message count, which arrive after the page
		// is shown.
		waitFor(() -> texts(main).contains("138-0013-8000") && "4".equals(text(centre, R.id.setting_messages_num)));
		assertEquals("tester01", text(centre, R.id.userid));
		assertEquals("1", text(centre, R.id.setting_collects_num));
		// The USER icon's badge matches the four messages shown.
		assertEquals(4, FuncIcons.getIcon("USER").getCount());

		centre.findViewById(R.id.setting_show_collects).performClick();
		waitFor(() -> page(main) instanceof CollectListView && texts(main).contains("本周末全市道路限行安排"));
		final ViewGroup collects = page(main);
		final ListView cl = collects.findViewById(R.id.list_about);
		// Opens the collected article; back must return to the same list instance.
		cl.performItemClick(row(cl, 0), 0, 0);
		waitFor(() -> page(main) instanceof NewsContentView);
		main.onBackPressed();
		waitFor(() -> page(main) == collects);
		// A long click shows the row's delete button, which only then can be clicked.
		cl.getOnItemLongClickListener().onItemLongClick(cl, row(cl, 0), 0, 0);
		waitFor(() -> row(cl, 0).findViewById(R.id.delete).isShown());
		row(cl, 0).findViewById(R.id.delete).performClick();
		waitFor(() -> !texts(main).contains("本周末全市道路限行安排"));
		// The deletion also empties the stored collection, not only the list.
		assertEquals(0, CollectionApi.getDatas().size());
		main.onBackPressed();

		centre.findViewById(R.id.setting_show_messages).performClick();
		waitFor(() -> texts(main).contains("订单状态提醒"));
		final MsnListView list = (MsnListView) page(main);
		final ListView lv = list.findViewById(R.id.list);
		// Reading the second message clears its unread mark, which the wait after going back
		// checks together with the badge dropping to 3.
		lv.performItemClick(row(lv, 1), 1, 0);
		waitFor(() -> texts(main).contains("您关注的周末自驾游活动即将开始报名，请留意活动页面。"));
		main.onBackPressed();
		// read: its mark goes, and the badge counts the three left
		waitFor(() -> page(main) == list && FuncIcons.getIcon("USER").getCount() == 3
				&& row(lv, 1).findViewById(R.id.msn_unread).getVisibility() == View.INVISIBLE);

		// Deleting the read message; the server's list then holds the three left.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0);
		waitFor(() -> row(lv, 1).findViewById(R.id.delete).isShown());
		row(lv, 1).findViewById(R.id.delete).performClick();
		waitFor(() -> !texts(main).contains("订单状态提醒"));
		assertEquals(3, MsnApi.getList("0", "0", "10", "35").size());
	}

	@Test
	public void j17LogInSavesPasswordAndLogsInAgainAtStart() throws Exception {
		final MainActivity main = startMain("USER");
		// The for-result intent is kept before startNext so the login's result can later be handed
		// back to main.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		final LoginActivity login = startNext(main);
		Button btn = login.findViewById(R.id.login);
		// The login button stays unclickable until both fields have text.
		assertFalse(btn.isClickable());
		type(login, R.id.userid, "tester01");
		type(login, R.id.password, "123456");
		assertTrue(btn.isClickable());
		// auto login implies saving the password
		login.findViewById(R.id.ll_auto_login).performClick();
		assertEquals("登录成功", toastAfter(btn));
		waitFor(login::isFinishing);
		// The test delivers the login's result to main itself, which then shows the user centre.
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		waitFor(() -> page(main) instanceof UserIndexView && texts(main).contains("138-0013-8000"));

		// the next start: the login screen shows the saved account, the service logs in by itself
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The saved id and password come back in a fresh login screen.
		assertEquals("tester01", ((EditText) again.findViewById(R.id.userid)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.password)).getText().toString());
		// Clearing the cache manager and session mimics a new process, so the service below must
		// log in by itself from the saved preferences.
		TRCacheManager.manager = null;
		UserSession.sessionId = "";
		ServiceController<MainService> service = Robolectric.buildService(MainService.class);
		try {
			service.create();
			waitFor(() -> TRCacheManager.manager != null && Global.hasLogin());
		} finally {
			// Destroyed in finally so the service stops even if the wait times out.
			service.destroy();
		}
	}

	@Test
	public void j17LoginChecksUseridAndPassword() throws Exception {
		final LoginActivity login = loginScreen();
		Button btn = login.findViewById(R.id.login);
		// Columns: user id, password, expected user id error, expected password error. The long
		// cases use 51 characters, one past the 50 limit.
		String[][] cases = { { "", "123456", "必填项", null }, { "test", "123456", "用户名长度不能少于5位", null },
				{ "t".repeat(51), "123456", "用户名长度不能超过50位", null }, { "_.@-_", "123456", "用户名不能全部为特殊字符", null },
				{ "test 01", "123456", "用户名只能包含字母、数字和下划线", null }, { "tester01", "", null, "请输入密码" },
				{ "tester01", "12345", null, "密码长度不能少于6位" }, { "tester01", "1".repeat(51), null, "密码长度不能超过50位" } };
		for (String[] c : cases) {
			type(login, R.id.userid, c[0]);
			type(login, R.id.password, c[1]);
			again(btn);
			// The typed value serves as the failure message, so a failing row can be told apart.
			assertEquals(c[0], c[2], error(login, R.id.userid));
			assertEquals(c[1], c[3], error(login, R.id.password));
		}
		// After the loop the user id is still tester01 from the last row; a valid but wrong
		// password reaches the server, which refuses it.
		type(login, R.id.password, "654321");
		// The last click in the loop was just now; without the wait this click would be ignored.
		Thread.sleep(1000);
		assertEquals("用户名或密码错误", dialogAfter(btn));
		assertFalse(login.isFinishing());
		assertFalse(Global.hasLogin());
	}

	@Test
	public void j18RegisterThenBindMobile() throws Exception {
		final LoginActivity login = loginScreen();
		login.findViewById(R.id.reg).performClick();
		final SignupActivity signup = startNext(login);
		Button btn = signup.findViewById(R.id.register);
		// Registration stays unclickable until all three fields have text.
		assertFalse(btn.isClickable());
		type(signup, R.id.userid, "newuser01");
		type(signup, R.id.password, "abc123");
		type(signup, R.id.password2, "abc123");
		assertTrue(btn.isClickable());
		btn.performClick();
		// logged in as the new user, who is asked for a mobile next
		waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
		assertTrue(signup.isFinishing());
		assertTrue(Global.hasLogin());
		assertEquals(UserBinderMobile.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
		// Logging in through the API proves the account now exists on the server.
		assertNotNull(EndUserApi.login("newuser01", "abc123"));
	}

	@Test
	public void j18RegisterChecksInputAndAgreement() throws Exception {
		final LoginActivity login = loginScreen();
		login.findViewById(R.id.reg).performClick();
		final SignupActivity signup = startNext(login);
		Button btn = signup.findViewById(R.id.register);
		// Columns: user id, password, repeated password, then the expected error of each of the
		// three fields.
		String[][] cases = { { "ab", "abc123", "abc123", "用户名只能包含字母、数字和下划线", null, null },
				{ "newuser02", "abc", "abc", null, "密码长度不能少于6位", null },
				{ "newuser02", "abc123", "abc124", null, null, "两次输入的密码不一致" } };
		for (String[] c : cases) {
			type(signup, R.id.userid, c[0]);
			type(signup, R.id.password, c[1]);
			type(signup, R.id.password2, c[2]);
			again(btn);
			assertEquals(c[3], error(signup, R.id.userid));
			assertEquals(c[4], error(signup, R.id.password));
			assertEquals(c[5], error(signup, R.id.password2));
		}
		// The repeated password is fixed so only the agreement box decides the next result.
		type(signup, R.id.password2, "abc123");
		// This click unticks the agreement, so registering is refused with a toast; the next click
		// ticks it again.
		signup.findViewById(R.id.ib_checkBox).performClick();
		Thread.sleep(1000);
		assertEquals("请先阅读并同意用户协议", toastAfter(btn));
		signup.findViewById(R.id.ib_checkBox).performClick();
		// An existing user name passes the local checks and is refused by the server.
		type(signup, R.id.userid, "tester01");
		Thread.sleep(1000);
		assertEquals("该用户名已被注册", dialogAfter(btn));
		assertFalse(signup.isFinishing());
		assertFalse(Global.hasLogin());
	}

	@Test
	public void j18RegisterAfterDeletingFirstCharacter() throws Exception {
		final LoginActivity login = loginScreen();
		login.findViewById(R.id.reg).performClick();
		final SignupActivity signup = startNext(login);
		type(signup, R.id.userid, "newuser01");
		type(signup, R.id.password, "abc123");
		type(signup, R.id.password2, "abc123");
		// text is left after the first character goes: the clear button stays, and so does register
		((EditText) signup.findViewById(R.id.userid)).getText().delete(0, 1);
		assertEquals(View.VISIBLE, signup.findViewById(R.id.btn_clear_username).getVisibility());
		assertTrue(signup.findViewById(R.id.register).isClickable());
	}

	@Test
	public void j19ForgotPasswordResetByCode() throws Exception {
		final LoginActivity login = loginScreen();
		login.findViewById(R.id.forgotpwd).performClick();
		final ForgotPasswordActivity forgot = startNext(login);
		type(forgot, R.id.userid, "tester01");
		type(forgot, R.id.register_mobile, "13800138000");
		assertEquals("验证码已发送，请注意查收短信", toastAfter(forgot.findViewById(R.id.verify)));
		waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
		final ResetPasswordActivity reset = startNext(forgot);
		// The code the server recorded as sent to that mobile.
		type(reset, R.id.et_verify_code, StationServer.lastVerifyCode("13800138000"));
		type(reset, R.id.setting_reset_password, "newpass1");
		type(reset, R.id.setting_reset_password2, "newpass1");
		// The confirm button is found by its label.
		withText(reset.getWindow().getDecorView(), "确认重设").performClick();
		// A successful reset finishes both the reset and the forgotten-password screens and leaves
		// the user logged in.
		waitFor(() -> reset.isFinishing() && forgot.isFinishing());
		assertTrue(Global.hasLogin());
		assertNotNull(EndUserApi.login("tester01", "newpass1"));
	}

	@Test
	public void j19ForgotPasswordChecksUserMobileAndCode() throws Exception {
		final LoginActivity login = loginScreen();
		login.findViewById(R.id.forgotpwd).performClick();
		final ForgotPasswordActivity forgot = startNext(login);
		Button verify = forgot.findViewById(R.id.verify);
		// Columns: user id, mobile, expected user id error, expected mobile error; "1380013800"
		// has ten digits, one short.
		String[][] cases = { { "", "13800138000", "必填项", null }, { "test", "13800138000", "用户名长度不能少于5位", null },
				{ "tester01", "", null, "手机号码不能为空" }, { "tester01", "1380013800", null, "手机号码格式不正确" } };
		for (String[] c : cases) {
			type(forgot, R.id.userid, c[0]);
			type(forgot, R.id.register_mobile, c[1]);
			again(verify);
			assertEquals(c[2], error(forgot, R.id.userid));
			assertEquals(c[3], error(forgot, R.id.register_mobile));
		}
		// not the mobile bound to the account
		type(forgot, R.id.register_mobile, "13900139000");
		Thread.sleep(1000);
		// The mobile is well formed but not the account's, so only the server refuses it.
		assertEquals("手机号码与账号绑定的号码不一致", dialogAfter(verify));
		// No reset screen was started after the refusal.
		assertEquals(null, shadowOf(forgot).peekNextStartedActivity());

		type(forgot, R.id.register_mobile, "13800138000");
		Thread.sleep(1000);
		verify.performClick();
		waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
		final ResetPasswordActivity reset = startNext(forgot);
		View confirm = withText(reset.getWindow().getDecorView(), "确认重设");
		type(reset, R.id.setting_reset_password, "newpass1");
		type(reset, R.id.setting_reset_password2, "newpass1");
		confirm.performClick();
		// An empty code is caught before any request.
		assertEquals("必填项", error(reset, R.id.et_verify_code));
		type(reset, R.id.et_verify_code, "wrong1");
		// Columns: new password, repeated password, and the expected error of each; the code field
		// holds a wrong code throughout.
		String[][] resets = { { "abc", "abc", "密码长度不能少于6位", null }, { "newpass1", "newpass2", null, "两次输入的密码不一致" } };
		for (String[] c : resets) {
			type(reset, R.id.setting_reset_password, c[0]);
			type(reset, R.id.setting_reset_password2, c[1]);
			confirm.performClick();
			assertEquals(c[2], error(reset, R.id.setting_reset_password));
			assertEquals(c[3], error(reset, R.id.setting_reset_password2));
		}
		type(reset, R.id.setting_reset_password2, "newpass1");
		// Valid passwords reach the server, which rejects the wrong code; the old password still
		// works afterwards.
		assertEquals("验证码错误", dialogAfter(confirm));
		assertNotNull(EndUserApi.login("tester01", "123456"));
	}

	/** The profile screen the user centre's Edit row opens, once the profile is loaded. */
	UserInfoActivity profile(final MainActivity main) throws Exception {
		// Waits for the centre's profile before clicking its edit row.
		waitFor(() -> ((UserIndexView) page(main)).userinfo != null);
		page(main).findViewById(R.id.setting_user_info).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return startNext(main);
	}

	@Test
	public void j20ChangePasswordFromProfile() throws Exception {
		final UserInfoActivity info = profile(userCentre("tester01", "123456"));
		// The row tagged "Editor5" opens the password change screen.
		info.getWindow().getDecorView().findViewWithTag("Editor5").performClick();
		final ModifyPasswordActivity modify = startNext(info);
		// The form's fields sit at children 1, 3 and 5: old, new and repeated password.
		ViewGroup form = modify.findViewById(R.id.main);
		((EditText) form.getChildAt(1)).setText("123456");
		((EditText) form.getChildAt(3)).setText("secret99");
		((EditText) form.getChildAt(5)).setText("secret99");
		modify.findViewById(R.id.confirm).performClick();
		waitFor(modify::isFinishing);
		// The server accepts the new password.
		assertNotNull(EndUserApi.login("tester01", "secret99"));
	}

	@Test
	public void j20ChangePasswordChecksInputAndOldPassword() throws Exception {
		final UserInfoActivity info = profile(userCentre("tester01", "123456"));
		info.getWindow().getDecorView().findViewWithTag("Editor5").performClick();
		final ModifyPasswordActivity modify = startNext(info);
		ViewGroup form = modify.findViewById(R.id.main);
		View confirm = modify.findViewById(R.id.confirm);
		// Columns 0 to 2 are typed into the old, new and repeated fields; columns 3 to 5 are their
		// expected errors.
		String[][] cases = { { "", "", "", "必填项", "必填项", "必填项" }, { "123456", "abc", "abc", null, "密码长度不能少于6位", null },
				{ "123456", "secret99", "secret98", null, null, "两次输入的密码不一致" } };
		for (String[] c : cases) {
			for (int i = 0; i < 3; i++)
				((EditText) form.getChildAt(1 + 2 * i)).setText(c[i]);
			again(confirm);
			for (int i = 0; i < 3; i++) {
				CharSequence e = ((EditText) form.getChildAt(1 + 2 * i)).getError();
				assertEquals(c[3 + i], e == null ? null : e.toString());
			}
		}
		((EditText) form.getChildAt(1)).setText("000000");
		((EditText) form.getChildAt(5)).setText("secret99");
		Thread.sleep(1000);
		// After the loop the new and repeated fields hold secret99; the old one is now wrong, and
		// only the server can tell.
		assertEquals("原密码错误", dialogAfter(confirm));
		assertFalse(modify.isFinishing());
		assertNotNull(EndUserApi.login("tester01", "123456"));
	}

	/** The mobile binding screen the user centre's BindPhone row opens (through MainActivity's handler). */
	UserBinderMobile binder(final MainActivity main) throws Exception {
		waitFor(() -> ((UserIndexView) page(main)).userinfo != null);
		page(main).findViewById(R.id.bind_phone).performClick();
		// The binding screen is started for a result, so the test waits on that record rather than
		// a plain start.
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		return startNext(main);
	}

	@Test
	public void j21BindMobileWithCode() throws Exception {
		final MainActivity main = userCentre("tester02", "654321");
		final Intent asked;
		final UserBinderMobile binder = binder(main);
		// Kept so the result can be handed back to main at the end.
		asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(binder.findViewById(R.id.btn_over_return).isShown());
		type(binder, R.id.et_user_input_mobile, "13912345678");
		assertEquals("验证码已发送，请注意查收短信", toastAfter(binder.findViewById(R.id.btn_user_next)));
		waitFor(() -> shadowOf(binder).peekNextStartedActivity() != null);
		final InputVerify verify = startNext(binder);
		// The verification screen shows the mobile with a country code and grouped digits.
		assertTrue(texts(verify).contains("+86 139-1234-5678"));
		type(verify, R.id.et_input_verify, StationServer.lastVerifyCode("13912345678"));
		verify.findViewById(R.id.but_next).performClick();
		waitFor(verify::isFinishing);
		final BindSucessActivity done = startNext(verify);
		// A successful bind finishes the binding screen as well.
		assertTrue(binder.isFinishing());
		assertTrue(texts(done).contains("恭喜您，手机号139-1234-5678绑定成功！"));
		done.findViewById(R.id.btn_over).performClick();
		assertTrue(done.isFinishing());
		// back in the user centre
		shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
		new Instrumentation().callActivityOnResume(main);
		waitFor(() -> texts(main).contains("139-1234-5678"));
		// The server keeps the digits without grouping.
		assertEquals("13912345678", EndUserApi.getUserInfo().mobile);
	}

	@Test
	public void j21BindMobileChecksMobileAndCode() throws Exception {
		final UserBinderMobile binder = binder(userCentre("tester02", "654321"));
		View next = binder.findViewById(R.id.btn_user_next);
		String[][] cases = { { "", "手机号码不能为空" }, { "12345", "手机号码格式不正确" } };
		for (String[] c : cases) {
			type(binder, R.id.et_user_input_mobile, c[0]);
			next.performClick();
			assertEquals(c[1], error(binder, R.id.et_user_input_mobile));
		}
		// bound to another account
		type(binder, R.id.et_user_input_mobile, "13800138000");
		// 13800138000 is already tester01's mobile, so the server refuses it.
		assertEquals("该手机号码已被其他账号绑定", dialogAfter(next));
		assertEquals(null, shadowOf(binder).peekNextStartedActivity());

		type(binder, R.id.et_user_input_mobile, "13912345678");
		next.performClick();
		waitFor(() -> shadowOf(binder).peekNextStartedActivity() != null);
		final InputVerify verify = startNext(binder);
		// a new code only after the countdown
		final Button resend = verify.findViewById(R.id.btn_get_verify_again);
		// The resend button shows a countdown and is not clickable until it ends.
		waitFor(() -> resend.getText().toString().matches("\\d+秒后重新获取"));
		assertFalse(resend.isClickable());
		// An empty code is refused with a toast before any request.
		assertEquals("请输入验证码", toastAfter(verify.findViewById(R.id.but_next)));
		type(verify, R.id.et_input_verify, "wrong1");
		assertEquals("验证码错误", dialogAfter(verify.findViewById(R.id.but_next)));
		assertFalse(verify.isFinishing());
		// The mobile stays empty on the server after the failed code.
		assertEquals("", EndUserApi.getUserInfo().mobile);
	}

	@Test
	public void j22EditProfile() throws Exception {
		final MainActivity main = userCentre("tester02", "654321");
		// tester02 starts with an incomplete profile, which the centre points out.
		waitFor(() -> texts(main).contains("个人资料未完善"));
		final UserInfoActivity info = profile(main);
		ViewGroup rows = info.findViewById(R.id.linear_default_info);
		((EditText) rows.getChildAt(0).findViewById(R.id.edit_user_item)).setText("李华");
		((EditText) rows.getChildAt(1).findViewById(R.id.edit_user_item)).setText("华仔");
		// The birthday row opens a DatePickerDialog instead of taking typed text.
		rows.getChildAt(3).findViewById(R.id.edit_user_item).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so 4 is May, giving 1990-05-01.
		picker.updateDate(1990, 4, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the picker's listener, which fills the birthday row.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) rows.getChildAt(4).findViewById(R.id.edit_user_item)).setText("11010119900501002X");
		info.findViewById(R.id.confirm).performClick();
		waitFor(info::isFinishing);
		UserInfo saved = EndUserApi.getUserInfo();
		// The sex was not set by the test; its expected value comes from the saved profile.
		assertEquals("李华 华仔 1990-05-01 女 11010119900501002X",
				saved.real_name + " " + saved.nick_name + " " + saved.birthday + " " + saved.sex + " " + saved.id_num);
		// back in the user centre, which reads the profile again
		new Instrumentation().callActivityOnResume(main);
		// The resume makes the centre read the profile again, so the hint goes and the new name
		// shows.
		waitFor(() -> !texts(main).contains("个人资料未完善") && ((UserIndexView) page(main)).userinfo.real_name.equals("李华"));
	}

	@Test
	public void j22EditProfileChecksValues() throws Exception {
		final UserInfoActivity info = profile(userCentre("tester01", "123456"));
		ViewGroup rows = info.findViewById(R.id.linear_default_info);
		ViewGroup more = info.findViewById(R.id.linear_more_info);
		// The ID number of the default rows and the e-mail and QQ of the extra rows, in the order
		// of the cases.
		EditText[] fields = { rows.getChildAt(4).findViewById(R.id.edit_user_item), more.getChildAt(0).findViewById(R.id.edit_user_item),
				more.getChildAt(1).findViewById(R.id.edit_user_item) };
		String[][] cases = { { "12345", "12345不是有效的身份证号" }, { "tester01@", "tester01@不是有效的电子邮箱" }, { "q10001", "q10001不是有效的QQ" } };
		for (int i = 0; i < cases.length; i++) {
			// Each field is put back after its case, so the next case fails only on its own field.
			String before = fields[i].getText().toString();
			fields[i].setText(cases[i][0]);
			Thread.sleep(1000);
			assertEquals(cases[i][1], toastAfter(info.findViewById(R.id.confirm)));
			fields[i].setText(before);
		}
		assertFalse(info.isFinishing());
		// None of the invalid values reached the server.
		assertEquals("110101198806150017", EndUserApi.getUserInfo().id_num);
	}

	@Test
	public void j24Logout() throws Exception {
		final MainActivity main = userCentre("tester01", "123456");
		waitFor(() -> ((UserIndexView) page(main)).userinfo != null && FuncIcons.getIcon("USER").getCount() == 4);
		// Kept so the ended session can be tried against the server after logout.
		String session = UserSession.sessionId;
		page(main).findViewById(R.id.zhuxiao).performClick();
		// the user centre opens again, which asks to log in
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Logout clears the login and the USER badge.
		assertFalse(Global.hasLogin());
		assertEquals(0, FuncIcons.getIcon("USER").getCount());
		// the session has ended on the server
		UserSession.sessionId = session;
		try {
			EndUserApi.getUserInfo();
			// Reached only if the server still accepts the old session.
			fail();
		} catch (TRAPIError e) {
			assertEquals("登录已过期，请重新登录", e.getMessage());
		}
	}
}
