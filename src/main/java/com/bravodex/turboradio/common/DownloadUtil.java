/*
 * Fetches a file from the server into a local cache path, and skips the fetch when the local file
 * already exists. download joins the relative path to Global.SERVER and the file name to LOCAL,
 * which init must set first, then passes both to download2. download2 checks for an existing file
 * and wraps any failure in TRException. _download runs the HTTP GET on a helper thread and waits
 * up to API_TIMEOUT; it then checks for status 200, streams the body to disk and shuts the client
 * down every time. _download_d copies from a file under Debug_PATH instead of the network.
 */
package com.bravodex.turboradio.common;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * @Description 加载工具类
 */
public class DownloadUtil {
	static final String LOG_DOWNLOAD = "DOWNLOAD";
	public static String LOCAL = "";
	static final int BUFFER_SIZE = 4096;
	static final int API_TIMEOUT = 30000;
	public static final String Debug_PATH = "/sdcard/turboradio/data/";
	public static void init(String localPath)
	{
		LOCAL = localPath;
	}
	/**
	 * Each call builds a fresh client with 10 s to connect and 30 s per socket read; _download
	 * shuts its connection manager down in a finally block.
	 */
	protected static HttpClient initHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(params);
	}
	public static void download(String path,String filename)throws TRException
	{
		// Both paths are plain string joins, so LOCAL and Global.SERVER must end with a separator.
		// Example: LOCAL "/data/cache/" and filename "a.png" give "/data/cache/a.png".
		String localPath=LOCAL+filename;
		String remotePath=Global.SERVER+path;
		download2(remotePath,localPath);
	}
	/**
	 * 本地缓存文件加载
	 * @param remotePath
	 * @param localPath
	 * @throws TRException
	 */
	
	public static void download2(String remotePath,String localPath)throws TRException
	{
		try
		{
			if(Log.isLoggable(LOG_DOWNLOAD, Log.VERBOSE))
				Log.v(LOG_DOWNLOAD, "download "+remotePath+" to "+localPath+"...");
			File file=new File(localPath);
			// An existing file counts as downloaded whatever its size or age, so a copy already on
			// disk is not fetched again here.
			if(file.exists()){
				if(Log.isLoggable(LOG_DOWNLOAD, Log.VERBOSE))
					Log.v(LOG_DOWNLOAD, "download "+remotePath+" to "+localPath+" completed(exist).");
				return;
			}
				
			_download(remotePath,localPath);
			if(Log.isLoggable(LOG_DOWNLOAD, Log.VERBOSE))
				Log.v(LOG_DOWNLOAD, "download "+remotePath+" to "+localPath+" completed.");
		}
		catch(Exception ex)
		{
			if(Log.isLoggable(LOG_DOWNLOAD, Log.VERBOSE))
				Log.v(LOG_DOWNLOAD, "download "+remotePath+" to "+localPath+" completed.");
			// Every failure, including those thrown by _download, leaves as TRException with the
			// original exception as its cause.
			throw new TRException("download "+remotePath+" to "+localPath+" failed.",ex);
		}
	}
	protected static void _download(String remotePath,String localPath) throws org.apache.http.client.ClientProtocolException, IOException {		
		// Only spaces are escaped, e.g. "a b.png" becomes "a%20b.png"; other characters pass
		// through unchanged.
		remotePath=remotePath.replaceAll(" ", "%20");
		final HttpClient httpClient = initHttpClient();
		try {
		final HttpGet request = new HttpGet(remotePath);
		final RequestWrap reqWrap = new RequestWrap();
		reqWrap.request = request;
		// The request runs on its own thread so the caller waits at most API_TIMEOUT (30 s) for a
		// response. An exception inside the thread is kept in error and rethrown below.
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
			// join returns when the thread finishes or after API_TIMEOUT ms, whichever comes
			// first; the helper thread is not stopped here.
			apiThread.join(API_TIMEOUT);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that join cleared, aborts the request and reports the
			// interruption as an I/O error.
			Thread.currentThread().interrupt();
			reqWrap.request.abort();
			throw new InterruptedIOException("interrupted");
		}
		// Null means the request failed or is still running. Aborting releases it; a failure is
		// rethrown, a request still running is reported as a timeout.
		if (reqWrap.response == null) {
			reqWrap.request.abort();
			if (reqWrap.error instanceof IOException)
				throw (IOException) reqWrap.error;
			if (reqWrap.error instanceof RuntimeException)
				throw (RuntimeException) reqWrap.error;
			throw new IOException("timeout");
		}
		StatusLine status = reqWrap.response.getStatusLine();
		// Any status other than 200, including other 2xx codes, is treated as a failure and
		// nothing is written.
		if (HttpStatus.SC_OK != status.getStatusCode()) {
			throw new IOException("Invalid response from server:"
					+ status.toString());
		}
		File file=new File(localPath);
		// Parent folders are created before the file is opened, so FileOutputStream does not fail
		// because a folder is missing.
		createFileDir(file.getParentFile());
		// The file is checked again because it may have appeared since download2's check; an
		// existing file is left untouched.
		if(!file.exists())
		{
			InputStream in = reqWrap.response.getEntity().getContent();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				byte buf[] = new byte[BUFFER_SIZE];
				int len = 0;
				// Copies in chunks of up to BUFFER_SIZE bytes and stops at the first read that
				// returns 0 or -1.
				while ((len = in.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
			} catch (FileNotFoundException ex) {
				throw ex;
			} catch (IOException ex) {
				// A read or write error deletes the partial file, so a later download2 call does
				// not take it for a complete copy. FileNotFoundException is caught first and skips
				// this delete.
				file.delete();
				throw ex;
			} finally {
				in.close();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
					}
				}
			}
		}
		} finally {
			// Runs on every path, including timeouts and bad status codes, so the client's
			// connections are released.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	protected static void _download_d(String remotePath,String localPath) throws org.apache.http.client.ClientProtocolException, IOException {		
		
		// Strips the server prefix if present and maps the rest under Debug_PATH, e.g. SERVER +
		// "img/a.png" reads "/sdcard/turboradio/data/img/a.png".
		if(remotePath.startsWith(Global.SERVER))
			remotePath=remotePath.substring(Global.SERVER.length());
		remotePath = Debug_PATH+remotePath;

		File file=new File(localPath);		
		createFileDir(file.getParentFile());
		FileInputStream is=new FileInputStream(remotePath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
		} catch (IOException e) {
			// The input is closed here because the finally block below has not been entered yet
			// when the output fails to open.
			is.close();
			throw e;
		}
		try {		
			byte[] b = new byte[1024];
			int nLen = -1;
			while((nLen=is.read(b))!=-1){
				fos.write(b, 0, nLen);
			}
		} finally {
			try {
				fos.close();
			} finally {
				is.close();
			}
		}
	}
	
	/**
	 * 创建本地目录
	 * @param file
	 */
	private static void createFileDir(File file){
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	/**
	 * Shared between _download and its helper thread: the thread sets response or error, and the
	 * caller reads both after join.
	 */
	static class RequestWrap {
		public HttpGet request;

		public HttpResponse response;
		public volatile Exception error;
	}
}
