// Replacement of the station's backend server: enduser/*.
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Accounts with AES-encrypted passwords, sessions, verification codes per mobile, profile,
 * delivery addresses with one default, bound weibo accounts. The accounts of data/users.json
 * exist at each start; the rest lives in memory.
 */
class UserPaths {

	/** The key common/UserSession encrypts passwords with. */
	static final String AES_KEY = "tuboradioKey";
	static final long CODE_LIFE = 10 * 60 * 1000;
	static final String[] PROFILE = { "nick_name", "sex", "birthday", "email", "qq", "msn", "id_num", "real_name", "mobile" };
	static final String[] ADDRESS = { "name", "mobile", "phone", "state", "city", "district", "address", "zip" };
	static final Pattern USERID = Pattern.compile("^[0-9a-zA-Z_\\.@-]{5,50}$");
	static final Pattern USERID_SPECIAL = Pattern.compile("^[_\\.@-]+$");
	static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	static class Account {
		String id;
		String username;
		String password;
		/** profile fields of common/UserInfo */
		JSONObject info = new JSONObject();
		final List<JSONObject> addresses = new ArrayList<JSONObject>();
		final List<JSONObject> weibos = new ArrayList<JSONObject>();

		String mobile() {
			return info.optString("mobile");
		}
	}

	static class Code {
		String code;
		String type;
		long until;
	}

	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static final Map<String, String> sessions = new HashMap<String, String>();
	/** per mobile: the last code sent */
	static final Map<String, Code> codes = new HashMap<String, Code>();
	static final SecureRandom random = new SecureRandom();
	static int nextId;

	static void register() throws Exception {
		accounts.clear();
		sessions.clear();
		codes.clear();
		nextId = 1;
		for (JSONObject o : Data.list(Data.load("users.json"), "accounts")) {
			Account a = new Account();
			a.id = String.valueOf(nextId++);
			a.username = o.getString("username");
			a.password = o.getString("password");
			o.remove("password");
			a.info = o;
			accounts.put(a.username, a);
		}
		StationServer.path("enduser/register.json", UserPaths::signup);
		StationServer.path("enduser/login.json", UserPaths::login);
		StationServer.path("enduser/logout.json", UserPaths::logout);
		StationServer.path("enduser/show.json", r -> r.user().info);
		StationServer.path("enduser/update.json", UserPaths::update);
		StationServer.path("enduser/prize_show.json", r -> new JSONObject().put("win_money", r.user().info.optString("win_money", "0")));
		StationServer.path("enduser/password_update.json", UserPaths::passwordUpdate);
		StationServer.path("enduser/verify_code.json", UserPaths::verifyCode);
		StationServer.path("enduser/password_reset.json", UserPaths::passwordReset);
		StationServer.path("enduser/phone_bind.json", UserPaths::phoneBind);
		StationServer.path("enduser/address_list.json", r -> new JSONObject().put("addresses", Data.array(r.user().addresses)));
		StationServer.path("enduser/address_show.json", r -> Data.find(r.user().addresses, r.need("id"), ApiError.NO_ADDRESS));
		StationServer.path("enduser/address_add.json", UserPaths::addressAdd);
		StationServer.path("enduser/address_update.json", r -> fill(r.user().addresses, Data.find(r.user().addresses, r.need("id"), ApiError.NO_ADDRESS), r));
		StationServer.path("enduser/address_delete.json", r -> remove(r.user().addresses, r.need("id"), ApiError.NO_ADDRESS));
		StationServer.path("enduser/weibo_list.json", r -> new JSONObject().put("weibos", Data.array(r.user().weibos)));
		StationServer.path("enduser/weibo_bind.json", UserPaths::weiboBind);
		StationServer.path("enduser/weibo_default.json", UserPaths::weiboDefault);
		StationServer.path("enduser/weibo_unbind.json", r -> remove(r.user().weibos, r.need("weibo_id"), ApiError.WEIBO_NOT_BOUND));
	}

	static Account bySession(String session) {
		String name = sessions.get(session);
		return name == null ? null : accounts.get(name);
	}

	static String lastVerifyCode(String mobile) {
		synchronized (StationServer.STATE) {
			Code c = codes.get(mobile);
			return c == null ? null : c.code;
		}
	}

	/** The app's password: Base64, AES/ECB/PKCS5 with the zero-padded key, trailing NULs (and tabs) removed. */
	static String decrypt(String text) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"));
			byte[] b = c.doFinal(Base64.getMimeDecoder().decode(text));
			int n = b.length;
			while (n > 0 && (b[n - 1] == 0 || b[n - 1] == 9))
				n--;
			return new String(b, 0, n, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** A decrypted password of 6 to 50 characters. */
	static String password(Request r, String name) throws ApiError {
		String p = decrypt(r.need(name));
		if (p == null || p.length() < 6 || p.length() > 50)
			throw new ApiError(ApiError.BAD_PASSWORD, name);
		return p;
	}

	static String session(Account a) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		sessions.put(s.toString(), a.username);
		return s.toString();
	}

	/** A profile value as login answers it: JSON null when unset. */
	static Object value(Account a, String name) {
		String v = a.info.optString(name);
		return v.isEmpty() ? JSONObject.NULL : v;
	}

	static Object signup(Request r) throws Exception {
		String name = r.need("username");
		if (!USERID.matcher(name).matches() || USERID_SPECIAL.matcher(name).matches())
			throw new ApiError(ApiError.BAD_VALUE, "username");
		String password = password(r, "password");
		if (accounts.containsKey(name))
			throw new ApiError(ApiError.USER_TAKEN);
		Account a = new Account();
		a.id = String.valueOf(nextId++);
		a.username = name;
		a.password = password;
		for (String f : PROFILE)
			a.info.put(f, "");
		a.info.put("username", name);
		a.info.put("win_money", "0");
		accounts.put(name, a);
		JSONObject o = StationServer.result(true);
		o.put("id", a.id);
		o.put("session", session(a));
		return o;
	}

	/** Answers the session and the fields named in field_names (e.g. "mobile,real_name,weibos"). */
	static Object login(Request r) throws Exception {
		Account a = accounts.get(r.need("username"));
		String password = decrypt(r.need("password"));
		if (a == null || !a.password.equals(password))
			throw new ApiError(ApiError.BAD_LOGIN);
		JSONObject o = StationServer.result(true);
		o.put("session", session(a));
		for (String f : r.param("field_names").split(",")) {
			f = f.trim();
			if ("weibos".equals(f))
				o.put(f, Data.array(a.weibos));
			else if (!f.isEmpty())
				o.put(f, value(a, f));
		}
		return o;
	}

	static Object logout(Request r) throws Exception {
		r.user();
		sessions.remove(r.param("session"));
		return StationServer.result(true);
	}

	/** Sets the profile fields sent (username only names the account and is not changed). */
	static Object update(Request r) throws Exception {
		Account a = r.user();
		String mobile = r.param("mobile").trim();
		// "null" is how the app sends back no mobile (login's JSON null read as text): left as it is
		if (r.has("mobile") && !mobile.isEmpty() && !"null".equals(mobile) && !MOBILE.matcher(mobile).matches())
			throw new ApiError(ApiError.BAD_VALUE, "mobile");
		for (String f : PROFILE)
			if (r.has(f) && !("mobile".equals(f) && "null".equals(mobile)))
				a.info.put(f, r.param(f).trim());
		return StationServer.result(true);
	}

	static Object passwordUpdate(Request r) throws Exception {
		Account a = r.user();
		if (!a.password.equals(decrypt(r.need("old_password"))))
			throw new ApiError(ApiError.BAD_OLD_PASSWORD);
		a.password = password(r, "new_password");
		return StationServer.result("true");
	}

	static String mobile(Request r) throws ApiError {
		String m = r.need("mobile");
		if (!MOBILE.matcher(m).matches())
			throw new ApiError(ApiError.BAD_VALUE, "mobile");
		return m;
	}

	/** The account mobile m is bound to, or null. */
	static Account owner(String m) {
		for (Account a : accounts.values())
			if (m.equals(a.mobile()))
				return a;
		return null;
	}

	/**
	 * "Sends" a code to a mobile: type "1" (forgotten password) for the account bound to it, type
	 * "0" (binding) for a mobile no other account has. The code is printed, as no SMS can be sent.
	 */
	static Object verifyCode(Request r) throws Exception {
		String m = mobile(r);
		String type = r.need("type");
		Account a;
		if ("1".equals(type)) {
			a = accounts.get(r.need("username"));
			if (a == null)
				throw new ApiError(ApiError.NO_USER);
			if (!m.equals(a.mobile()))
				throw new ApiError(ApiError.MOBILE_MISMATCH);
		} else if ("0".equals(type)) {
			a = r.userOrNull();
			if (a == null)
				a = accounts.get(r.param("username"));
			Account o = owner(m);
			if (o != null && o != a)
				throw new ApiError(ApiError.MOBILE_TAKEN);
		} else {
			throw new ApiError(ApiError.BAD_VALUE, "type");
		}
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.type = type;
		c.until = System.currentTimeMillis() + CODE_LIFE;
		codes.put(m, c);
		System.out.println("station server: verification code for " + m + ": " + c.code);
		return StationServer.result(true);
	}

	/** Takes the code sent to m for type, refusing a wrong or old one. */
	static void useCode(String m, String type, String code) throws ApiError {
		Code c = codes.get(m);
		if (c == null || !c.type.equals(type) || !c.code.equals(code))
			throw new ApiError(ApiError.BAD_CODE);
		if (System.currentTimeMillis() > c.until)
			throw new ApiError(ApiError.CODE_EXPIRED);
		codes.remove(m);
	}

	static Object passwordReset(Request r) throws Exception {
		Account a = accounts.get(r.need("username"));
		if (a == null)
			throw new ApiError(ApiError.NO_USER);
		String m = mobile(r);
		if (!m.equals(a.mobile()))
			throw new ApiError(ApiError.MOBILE_MISMATCH);
		String password = password(r, "new_password");
		useCode(m, "1", r.need("verification_code"));
		a.password = password;
		return StationServer.result("true");
	}

	static Object phoneBind(Request r) throws Exception {
		Account a = r.user();
		String m = mobile(r);
		Account o = owner(m);
		if (o != null && o != a)
			throw new ApiError(ApiError.MOBILE_TAKEN);
		useCode(m, "0", r.need("verification_code"));
		a.info.put("mobile", m);
		return StationServer.result(true);
	}


	/** The address fields sent into o; is_default "1" makes it the one default of l (where o is). */
	static Object fill(List<JSONObject> l, JSONObject o, Request r) throws Exception {
		if (r.param("name").trim().isEmpty() || r.param("address").trim().isEmpty())
			throw new ApiError(ApiError.MISSING_PARAM, "name, address");
		for (String f : ADDRESS)
			o.put(f, r.param(f).trim());
		o.put("is_default", "false");
		if (!l.contains(o))
			l.add(o);
		if ("1".equals(r.param("is_default")) || "true".equals(r.param("is_default")))
			makeDefault(l, o);
		oneDefault(l);
		return StationServer.result(true);
	}

	/** One default: the first when none is. */
	static void oneDefault(List<JSONObject> l) throws Exception {
		for (JSONObject x : l)
			if ("true".equals(x.optString("is_default")))
				return;
		if (!l.isEmpty())
			l.get(0).put("is_default", "true");
	}

	static void makeDefault(List<JSONObject> l, JSONObject o) throws Exception {
		for (JSONObject x : l)
			x.put("is_default", String.valueOf(x == o));
	}

	/** Removes the one of l with that id; the first left becomes the default if none is. */
	static Object remove(List<JSONObject> l, String id, String code) throws Exception {
		l.remove(Data.find(l, id, code));
		oneDefault(l);
		return StationServer.result(true);
	}

	static Object addressAdd(Request r) throws Exception {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(nextId++));
		fill(r.user().addresses, o, r);
		return new JSONObject().put("id", o.getString("id"));
	}

	/** Binds a weibo account once per user; the first one (or one sent as default) is the default. */
	static Object weiboBind(Request r) throws Exception {
		Account a = r.user();
		String uid = r.need("weibo_user_id");
		for (JSONObject x : a.weibos)
			if (uid.equals(x.getString("weibo_user_id")))
				throw new ApiError(ApiError.WEIBO_BOUND);
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(nextId++));
		o.put("weibo_user_id", uid);
		o.put("weibo_name", r.param("weibo_name"));
		o.put("weibo_nickname", r.param("weibo_nickname"));
		o.put("weibo_access_token", r.need("weibo_access_token"));
		o.put("expirein_date", r.param("expirein_date"));
		o.put("is_default", "false");
		a.weibos.add(o);
		if (a.weibos.size() == 1 || "true".equals(r.param("is_default")))
			makeDefault(a.weibos, o);
		return new JSONObject().put("id", o.getString("id"));
	}

	static Object weiboDefault(Request r) throws Exception {
		Account a = r.user();
		makeDefault(a.weibos, Data.find(a.weibos, r.need("weibo_id"), ApiError.WEIBO_NOT_BOUND));
		return StationServer.result(true);
	}
}
