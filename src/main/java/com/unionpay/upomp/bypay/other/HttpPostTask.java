/*
 * Sends a trimmed UTF-8 XML body by HTTP POST to a trimmed URL and returns the HTTP status code as
 * the task result. The session id from GlobalState goes along as a header when one is set, and
 * failures before the reply set GlobalState.networkError to 0. On a 2xx reply with no body already
 * stored, the reply is read and kept in GlobalState.responseBody only when expectedValue equals
 * GlobalState.successCode. A cancelled task returns -1.
 */
package com.unionpay.upomp.bypay.other;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpPostTask extends BaseAsyncTask {

	private String url;
	private String body;
	private String expectedValue;

	public HttpPostTask(TaskContext taskcontext, String url, String body,
			String expectedvalue) {
		super(taskcontext);
		this.url = "";
		this.body = "";
		expectedValue = "";
		this.url = url;
		this.body = body;
		expectedValue = expectedvalue;
		// cancelled is inherited from BaseAsyncTask, and executeRequest checks it only after the
		// status code has arrived.
		cancelled = false;
	}

	@Override
	public Integer executeRequest() {
		InputStream inputstream;
		InputStreamReader inputstreamreader;
		HttpURLConnection httpurlconnection;
		BufferedReader bufferedreader = null;
		URL myURL;
		// Stays -2 when the URL is malformed or reading the status code throws.
		int i = -2;

		try {
			myURL = new URL(url.trim());
		} catch (MalformedURLException e) {
			GlobalState.networkError = 0;
			e.printStackTrace();
			myURL = null;
			return i;
		}
		try {
			httpurlconnection = (HttpURLConnection) myURL.openConnection();
		} catch (IOException e) {
			GlobalState.networkError = 0;
			e.printStackTrace();
			httpurlconnection = null;
		}
		httpurlconnection.setConnectTimeout(GlobalState.connectTimeout);
		httpurlconnection.setRequestProperty("Authorization", "Basic");
		httpurlconnection.setRequestProperty("User-Agent", "Mozilla/5.0");
		// The header is sent only when a session id exists; an empty string means there is none.
		if (!GlobalState.sessionId.equals(""))
			httpurlconnection.setRequestProperty("sessionID", GlobalState.sessionId);
		httpurlconnection.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		httpurlconnection.setDoInput(true);
		httpurlconnection.setDoOutput(true);
		try {
			httpurlconnection.setRequestMethod("POST");
		} catch (ProtocolException e) {
			GlobalState.networkError = 0;
			e.printStackTrace();
		}
		try {
			httpurlconnection.getOutputStream().write(body.trim().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			GlobalState.networkError = 0;
			e.printStackTrace();
		} catch (IOException e) {
			GlobalState.networkError = 0;
			e.printStackTrace();
		}
		try {
			i = httpurlconnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cancellation is checked after the round trip, so a cancelled task has still sent its
		// POST; the result becomes -1 and the reply is not read.
		if (cancelled) {
			inputstream = null;
			i = -1;
			inputstreamreader = null;
		} else if (i >= 200 && i <= 299 && GlobalState.responseBody == null) {
			try {
				inputstream = httpurlconnection.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				inputstream = null;
				httpurlconnection.disconnect();
				// If the reply stream cannot be opened, the status code is still returned after
				// disconnecting.
				return i;
			}
			inputstreamreader = new InputStreamReader(inputstream);
			bufferedreader = new BufferedReader(inputstreamreader);
			StringBuffer stringbuffer = new StringBuffer();
			String line;
			try {
				// readLine drops line breaks, so a multi-line reply is joined into one line:
				// "<a>\n<b>" is stored as "<a><b>".
				while ((line = bufferedreader.readLine()) != null) {
					stringbuffer.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// the body is kept only for the expected request
			if (!expectedValue.equals(GlobalState.successCode)) {
				GlobalState.responseBody = null;
			} else {
				GlobalState.responseBody = stringbuffer.toString();
			}
		} else {
			inputstream = null;
			inputstreamreader = null;
		}
		// Each close runs on its own and a failure is only logged, so the later closes and the
		// disconnect still run.
		if (inputstreamreader != null) {
			try {
				inputstreamreader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bufferedreader != null) {
			try {
				bufferedreader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (inputstream != null) {
			try {
				inputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (httpurlconnection != null) {
			httpurlconnection.disconnect();
		}
		return i;
	}
}
