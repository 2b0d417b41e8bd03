// Replacement of the station's backend server: refused requests in the app's error shape.
package server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A refused request. Its code is one of the app's common/api_errors.txt and its text that file's
 * Chinese one (the app compares some texts, e.g. "100303:Error: ", and looks for "20205").
 */
class ApiError extends Exception {

	static final String SYSTEM = "10001";
	static final String BAD_CHANNEL = "10006";
	static final String BAD_PARAM = "10008";
	static final String BAD_SIGN = "10013";
	static final String MISSING_PARAM = "10016";
	static final String BAD_VALUE = "10017";
	static final String NO_PATH = "10020";
	static final String NO_SESSION = "20001";
	static final String SESSION_ENDED = "20002";
	static final String BAD_LOGIN = "20003";
	static final String USER_TAKEN = "20004";
	static final String NO_USER = "20005";
	static final String BAD_OLD_PASSWORD = "20006";
	static final String BAD_CODE = "20007";
	static final String CODE_EXPIRED = "20008";
	static final String MOBILE_TAKEN = "20009";
	static final String MOBILE_MISMATCH = "20010";
	static final String BAD_PASSWORD = "20011";
	static final String NO_ADDRESS = "20012";
	static final String WEIBO_NOT_BOUND = "20013";
	static final String WEIBO_BOUND = "20014";
	static final String NO_CATEGORY = "20201";
	static final String NO_ARTICLE = "20205";
	static final String COLLECTED = "20206";
	static final String NO_ADVERT = "20210";
	static final String NO_EVENT = "20301";
	static final String EVENT_NOT_STARTED = "20302";
	static final String EVENT_ENDED = "20303";
	static final String SIGNED_IN = "20304";
	static final String OUT_OF_RANGE = "20305";
	static final String NO_MESSAGE = "20401";
	static final String FEEDBACK_TOO_LONG = "20701";

	static Map<String, String> texts;

	final String code;
	final String detail;
	String literal;

	ApiError(String code) {
		this(code, null);
	}

	/** detail: a word for the log and the raw answer, e.g. the parameter's name. */
	ApiError(String code, String detail) {
		super(code);
		this.code = code;
		this.detail = detail;
	}

	/** An error of another service (the weibo stand-in) with its own text. */
	static ApiError of(String code, String text) {
		ApiError e = new ApiError(code);
		e.literal = text;
		return e;
	}

	/** The "error" text: the Chinese one of api_errors.txt, then the detail if any. */
	String error() {
		if (literal != null)
			return literal;
		String t = text(code);
		return detail == null ? t : t + ": " + detail;
	}

	static synchronized String text(String code) {
		if (texts == null) {
			texts = new HashMap<String, String>();
			try (InputStream in = ApiError.class.getResourceAsStream("/com/branoren/turboradio/common/api_errors.txt")) {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String line;
				while ((line = r.readLine()) != null) {
					String[] items = line.split("\t");
					if (items.length > 2)
						texts.put(items[0], items[2]);
				}
			} catch (Exception e) {
				System.out.println("station server: no api_errors.txt on the class path");
			}
		}
		String t = texts.get(code);
		return t == null ? code + ":Error: " : t;
	}
}
