/*
 * Holds the current login in static fields shared by the whole process, while instance fields hold
 * one session response. encrypt and decrypt wrap AESUtil with a fixed key string and Base64 text,
 * and each returns null if any step fails.
 */
package com.bravodex.turboradio.common;

import android.util.Base64;

public class UserSession {
	public static boolean isAutoLogin = false;
	public static boolean isSavePwd = false;
	
	public static String sessionId = "";
	public static String userid = "";
	public static String password = "";
	
	public String session;
	public int session_expires;
	public String username;
	public String result;
	public String real_name;
	public String mobile;
	
	/**
	 * Prints only the static fields, not this instance's.
	 */
	public String toString(){
		return "UserSession ["+sessionId+","+userid+","+password+"]";
	}
	
	/**
	 * 加密函数，输入需要加密的字符串，返回加密之后的字符串
	 * function for encrypt the parameter
	 * @param text
	 * @return
	 */
	static public String encrypt(String text){
		String rtn = null;
		try{
			byte[] b = text.getBytes("UTF-8");
			b = AESUtil.encrypt("AES_KEY_PLACEHOLDER", b);
			// Base64.DEFAULT output can contain line breaks, which Base64.decode in decrypt
			// accepts.
			rtn = new String(Base64.encode(b, Base64.DEFAULT));
		}catch(Exception ex){
		}
		return rtn;
	}
	
	/**
	 * 解密函数，输入需要解密的字符串，返回解密之后的字符串
	 * function for decrypt the parameter
	 * @param text
	 * @return
	 */
	static public String decrypt(String text){
		String rtn = null;
		try{
			byte[] b = Base64.decode(text.getBytes(), Base64.DEFAULT);
			b = AESUtil.decrypt("AES_KEY_PLACEHOLDER", b);
			// 去掉末尾的 0 和制表符填充
			int realLength = -1;
			// Scans back past trailing 0 and tab bytes: decrypted bytes "ab" followed by two zero
			// bytes give realLength 1 and "ab", while all-padding input leaves realLength at -1
			// and returns an empty string.
			for(int i = b.length - 1;i>=0;i--){
				if(b[i] == 0 || b[i] == 9)continue;
				realLength = i;
				break;
			}
			rtn = new String(b, 0, realLength + 1, "UTF-8");
		}catch(Exception ex){
		}
		return rtn;
	}
}
