/*
 * Fetches files over HTTP into local storage and skips any target that already exists. download
 * adds the Global.SERVER base and the local root set by init, then hands off to download2.
 * download2 checks for an existing file, calls _download, and wraps any failure in TRException.
 * _download runs the GET on a worker thread, waits up to API_TIMEOUT, accepts only status 200 and
 * streams the body to disk, deleting the file if a read or write fails. init should run before
 * download so relative local paths resolve against the intended root.
 */
package com.branoren.turboradio.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadUtil {

	static final String LOG_DOWNLOAD = "DOWNLOAD";

	/**
	 * Read buffer of 4096 bytes used when copying the response body to disk.
	 */
	static final int BUFFER_SIZE = 1024 * 4;
	/**
	 * Longest wait, 30000 ms, for the worker thread in _download; the connection and socket
	 * timeouts in initHttpClient are applied separately.
	 */
	static final int API_TIMEOUT = (int) (30.0 * 1000);

	/**
	 * 本地根目录
	 */
	public static String LOCAL = "";
	/*
	 * 调试模式下的数据目录
	 */
	public static final String Debug_PATH = "/sdcard/turboradio/data/";

	/**
	 * Sets the root that download puts in front of every local path; until it is called the root
	 * is empty and paths are used as given.
	 */
	public static void init(String home) {
		LOCAL = home;
	}

	/**
	 * 初始化HTTPCLIENT
	 * 
	 * @return
	 */
	protected static HttpClient initHttpClient() {

		// 参数信息
		HttpParams params = new BasicHttpParams();
		// The connection must open within 10 s and each socket read may block up to 30 s; these
		// bound the worker thread, while API_TIMEOUT bounds how long the caller waits.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);

		// 实例化HTTP
		return new DefaultHttpClient(params);
	}

	/**
	 * 下载
	 * 
	 * @param url
	 *            相对于服务器的URL路径
	 * @param local
	 *            相对于本地根目录的路径
	 */
	public static void download(String url, String local) throws TRException {
		// Plain string concatenation: a LOCAL of "/data/app/" and a local of "img/a.png" give
		// "/data/app/img/a.png", so LOCAL needs a trailing separator.
		String localFile = LOCAL + local;
		url = Global.SERVER + url;
		download2(url, localFile);
	}

	/**
	 * Takes an absolute URL and an absolute file path; a file that already exists counts as done,
	 * whatever its content, and no request is made.
	 */
	public static void download2(String url, String localFile) throws TRException {
		if (Log.isLoggable(LOG_DOWNLOAD, Log.VERBOSE)) {
			Log.v(LOG_DOWNLOAD, "download " + url + " to " + localFile + "...");
		}

		try {
			File f = new File(localFile);

			// 文件已存在时不再下载
			if (f.exists()) {
				if (Log.isLoggable(LOG_DOWNLOAD, Log.VERBOSE)) {
					Log.v(LOG_DOWNLOAD, "download " + url + " to " + localFile + " completed(exist).");
				}
				return;
			}

			_download(url, localFile);

			if (Log.isLoggable(LOG_DOWNLOAD, Log.VERBOSE)) {
				Log.v(LOG_DOWNLOAD, "download " + url + " to " + localFile + " completed.");
			}
		} catch (Exception ex) {
			if (Log.isLoggable(LOG_DOWNLOAD, Log.VERBOSE)) {
				Log.v(LOG_DOWNLOAD, "download " + url + " to " + localFile + " completed.");
			}

			// Every failure from _download, whether I/O, protocol or timeout, reaches callers as
			// this one TRException with the cause attached.
			throw new TRException("download " + url + " to " + localFile + " failed.", ex);
		}
	}

	/**
	 * 下载
	 * 
	 * @param url
	 *            URL路径
	 * @param localFile
	 *            本地文件路径
	 */
	protected static void _download(String url, String localFile) throws ClientProtocolException, IOException {

		// 替代空格
		url = url.replaceAll(" ", "%20");

		// A new client is made for each call, and the outer finally shuts down its connection
		// manager whatever the outcome.
		final HttpClient httpClient = initHttpClient();
		try {
		final HttpGet request = new HttpGet(url);
		final RequestWrap reqWrap = new RequestWrap();
		reqWrap.request = request;

		// The request runs on its own thread so the caller waits no longer than API_TIMEOUT. An
		// exception on that thread is kept for the caller.
		Thread apiThread = new Thread(new Runnable() {
			public void run() {
				try {
					reqWrap.response = httpClient.execute(reqWrap.request);
				} catch (Exception e) {
					reqWrap.error = e;
				}
			}
		});

		apiThread.start();
		try {
			// join also returns after API_TIMEOUT while the thread is still running; the response
			// check below tells a late request from a finished one.
			apiThread.join(API_TIMEOUT);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the calling thread still sees it, and aborts the
			// request so the worker stops.
			Thread.currentThread().interrupt();
			reqWrap.request.abort();
			throw new InterruptedIOException("interrupted");
		}

		// Null covers both no response within API_TIMEOUT and a request that threw. The request
		// is aborted; the thread's exception, or else "timeout", is reported.
		if (reqWrap.response == null) {
			reqWrap.request.abort();
			// The worker's exception is rethrown unchanged when it is an IOException or
			// RuntimeException; any other type ends in the generic timeout message.
			if (reqWrap.error instanceof IOException)
				throw (IOException) reqWrap.error;
			if (reqWrap.error instanceof RuntimeException)
				throw (RuntimeException) reqWrap.error;
			throw new IOException("timeout");
		}

		StatusLine sl = reqWrap.response.getStatusLine();
		// Only 200 is accepted; a 404 or 304, for example, throws before any file is created.
		if (HttpStatus.SC_OK != sl.getStatusCode()) {
			throw new IOException("Invalid response from server:" + sl.toString());
		}

		File f = new File(localFile);
		FileOutputStream os = null;
		// Parent folders are created first so that opening the output stream does not fail on a
		// missing directory.
		createFileDir(f.getParentFile());
		// If the file has appeared while the request ran, the body is left unread and the existing
		// file is kept.
		if (!f.exists()) {
			InputStream in = reqWrap.response.getEntity().getContent();

			try {
				os = new FileOutputStream(f);
				byte data[] = new byte[BUFFER_SIZE];
				int len = 0;
				// Copies chunk by chunk until read returns -1 at the end of the stream.
				while ((len = in.read(data)) > 0) {
					os.write(data, 0, len);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, which it extends, so a file that could not be opened
				// is not deleted.
				throw e;
			} catch (IOException e) {
				// A partly written file would count as downloaded next time.
				f.delete();
				throw e;
			} finally {
				in.close();
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}


	/**
	 * 从调试数据目录复制文件
	 *
	 * @param url
	 *            URL路径
	 * @param localFile
	 *            本地文件路径
	 */
	protected static void _download_d(String url, String localFile) throws ClientProtocolException, IOException {
		// Maps a server URL to a file under Debug_PATH by removing the Global.SERVER prefix:
		// SERVER + "img/a.png" becomes Debug_PATH + "img/a.png", and a URL without that prefix is
		// appended whole. Unlike _download, this copy overwrites an existing file.
		String Debug_FILE = Debug_PATH + (url.startsWith(Global.SERVER)?url.substring(Global.SERVER.length()):url);
		File fp = new File(localFile);
		fp.getParentFile().mkdirs();

		FileInputStream in = new FileInputStream(Debug_FILE);
		FileOutputStream out;
		try {
			out = new FileOutputStream(fp);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] bytes = new byte[1024];
			int c;
			while ((c = in.read(bytes)) != -1) {
				out.write(bytes, 0, c);
			}
		} finally {
			// The nested finally closes the input even when closing the output throws.
			try {
				out.close();
			} finally {
				in.close();
			}
		}
	}

	private static void createFileDir(File f) {
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Carries the request to the worker thread and brings its response or exception back; the
	 * caller reads them after join.
	 */
	static class RequestWrap {
		public HttpResponse response;
		public HttpGet request;
		public volatile Exception error;
	}

}
