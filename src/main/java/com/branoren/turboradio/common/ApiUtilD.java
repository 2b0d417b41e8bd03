/*
 * Replaces the network call with a local file read: _execute returns a file's text, skipping
 * parameter building, signing, HTTP and the JSON error check, while internalExecute's logging and
 * wrapping still apply. test posts one parameter through the Commons HttpClient 3 API and discards
 * the response.
 */
package com.branoren.turboradio.common;

import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.http.client.ClientProtocolException;

public class ApiUtilD extends ApiUtil {
	public static final String Debug_PATH = "/sdcard/turboradio/api/";

	@Override
	protected String _execute(String service, String[] keys, String[] values)
			throws ClientProtocolException, IOException {
		// service is the string internalExecute received, so through execute or executeRadio the
		// path holds the server or RADIO_API prefix; a missing file throws FileNotFoundException.
		FileReader fileReader = new FileReader(Debug_PATH + service);
		StringBuffer buffer = new StringBuffer();
		char[] buf = new char[1024];
		try {
			while (true) {
				int nLen = fileReader.read(buf);
				if (nLen == -1)
					break;
				buffer.append(buf, 0, nLen);
			}
		} finally {
			fileReader.close();
		}
		return buffer.toString();
	}

	public static void test() {
		org.apache.commons.httpclient.HttpClient clnt = new org.apache.commons.httpclient.HttpClient(
				new MultiThreadedHttpConnectionManager());

		clnt.getHttpConnectionManager().getParams()
				.setConnectionTimeout(ApiUtil.API_TIMEOUT);
		org.apache.commons.httpclient.methods.PostMethod post = new org.apache.commons.httpclient.methods.PostMethod(
				"http://192.168.7.22:6677/system/init.json");
		post.addParameter("test", "testvalue");
		try {
			clnt.executeMethod(post);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			post.releaseConnection();
			((MultiThreadedHttpConnectionManager) clnt.getHttpConnectionManager())
					.shutdown();
		}

	}

}
