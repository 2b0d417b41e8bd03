/*
 * Wraps the end-user endpoints of the server API. Each method posts named parameters through
 * ApiUtil.Api.execute using one of the path constants below, parses the JSON reply with org.json,
 * and turns any parse or field failure into a TRException. login and register also publish shared
 * state: they write the session id to UserSession.sessionId and the session object to
 * Global.session. login and logout set or clear the cached default Weibo account in
 * TRCacheManager.manager. Every password passes through UserSession.encrypt before it is sent. The
 * two validate methods work without the network and return a string resource id to show, or 0 when
 * the input passes.
 */
package com.branoren.turboradio.api;

import android.util.Log;

import com.branoren.turboradio.R;
import com.branoren.turboradio.cache.TRCacheManager;
import com.branoren.turboradio.common.ApiUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.JSONUtil;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户信息API封装
 *
 */
public abstract class EndUserApi {
	private static String TEST = "";
	/**
	 * Endpoint paths passed to ApiUtil.Api.execute as its first argument; each one is built by
	 * prefixing TEST.
	 */
	public final static String ADDRESS_SHOW=TEST + "enduser/address_show.json";
	public final static String ADDRESS_LIST=TEST + "enduser/address_list.json";
	public final static String ADDRESS_UPDATE= TEST + "enduser/address_update.json";
	public final static String ADDRESS_ADD= TEST + "enduser/address_add.json";
	public final static String ADDRESS_DELETE= TEST + "enduser/address_delete.json";
	public final static String WEIBO_LIST=TEST + "enduser/weibo_list.json";
	public final static String WEIBO_BIND=TEST + "enduser/weibo_bind.json";
	public final static String WEIBO_DEFAULT=TEST + "enduser/weibo_default.json";
	public final static String WEIBO_UNBIND=TEST + "enduser/weibo_unbind.json";
	public final static String PRICE_SHOW=TEST + "enduser/prize_show.json";
	public final static String LOGIN = TEST + "enduser/login.json";
	public final static String LOGOUT = TEST + "enduser/logout.json";
	public final static String SHOW = TEST + "enduser/show.json";
	public final static String UPDATE = TEST + "enduser/update.json";
	public final static String PASSWORD_UPDATE = TEST + "enduser/password_update.json";
	public final static String REGISTER = TEST + "enduser/register.json";
	public final static String VERIFY_CODE = TEST + "enduser/verify_code.json";
	public final static String PASSWORD_RESET = TEST + "enduser/password_reset.json";
	public final static String BIND_PHONE=TEST + "enduser/phone_bind.json";
	/**
	 * Matches an id of 5 to 50 characters made only of underscore, dot, at sign or hyphen.
	 * validateUserid rejects such an id even though each of these characters is allowed on its
	 * own.
	 */
	static Pattern patternUseridSpecialCharacter = Pattern.compile("^[_\\.@-]{5,50}$");
	/**
	 * Allowed id characters are ASCII letters, digits, underscore, dot, at sign and hyphen, 5 to
	 * 50 of them, anchored at both ends.
	 */
	static Pattern patternUserid = Pattern.compile("^[0-9a-zA-Z_\\.@-]{5,50}$");
	static Pattern patternPwd2 = Pattern.compile("^[a-zA-Z]*$");
	
	/**
	 * 验证用户ID
	 */
	public static int validateUserid(String userid){
		// The checks run in order and the first failure wins: too short, too long, only symbols,
		// then any disallowed character. For example, "ab" gives v_userid_pattern1, "_.-@_" gives
		// v_userid_all_special_charater and "user#01" gives v_userid. A null userid throws
		// NullPointerException here.
		if(userid.length() < 5) return R.string.v_userid_pattern1;
		else if(userid.length() > 50) return R.string.v_userid_pattern2;
		else if(patternUseridSpecialCharacter.matcher(userid).find()) return R.string.v_userid_all_special_charater;
		else if(!patternUserid.matcher(userid).find()) return R.string.v_userid;
		// Reached only when the length is within 5 to 50 and every character is allowed.
		return 0; 
	}
	
	/**
	 * 验证密码
	 */
	public static int validatePwd(String pwd){
		// Accepts 6 to 50 characters of any kind; the content itself is not checked.
		if(pwd.length() < 6) return R.string.v_pwd_pattern1;
		else if(pwd.length() > 50) return R.string.v_pwd_pattern2;
		return 0; 
	}
	
	/**
	 * 登录验证
	 */
	public static UserSession login(String username,String password) throws TRException {
		// field_names asks the server to include mobile, real_name and weibos in the reply, which
		// the code below reads.
		String content = ApiUtil.Api.execute(LOGIN, new String[]{"username","password","field_names"}, new String[]{username,UserSession.encrypt(password),"mobile,real_name,weibos"});
		try{
			JSONObject jsonObj = new JSONObject(content);
			UserSession session = null ;
			// When result is false the method returns null without touching any shared state.
			if(jsonObj.getBoolean("result")){
				session = new UserSession();
				// The session id is static on UserSession, so every session object shares it, and
				// each successful login or register replaces it.
				UserSession.sessionId = jsonObj.getString("session");
				session.real_name = jsonObj.getString("real_name");
				// getString throws when real_name or mobile is absent, which aborts the login with
				// a TRException.
				session.mobile = jsonObj.getString("mobile");
				session.username = username;
				// Global.session is set before the weibos array is read. If parsing that array
				// fails, this session stays in place even though the call throws.
				Global.session = session;
				if(jsonObj.has("weibos")){
					JSONArray array = jsonObj.getJSONArray("weibos");
					for(int i=0;i<array.length();i++){
						EndUserWeibo weibo = new EndUserWeibo();
						JSONUtil.JSONToObject(array.getJSONObject(i), weibo);
						// Only the first account flagged as default (case-insensitive "true") is
						// cached, because of the break. If no account is flagged, WEIBO_DEFAULT
						// keeps its earlier value.
						if("true".equalsIgnoreCase(weibo.is_default)){
							TRCacheManager.manager.WEIBO_DEFAULT = weibo;
							break;
						}
					}
				}
			}
			
			return session;
		}catch(Exception ex){
			ex.printStackTrace();
			throw new TRException(ex.getMessage() , ex);
		}
	}
	
	/**
	 * 注销操作
	 */
	public static boolean logout() throws TRException{
		String content = ApiUtil.Api.execute(LOGOUT, null, null);
		// The cached default Weibo is cleared before the reply is parsed, so it is cleared even
		// when the reply is not valid JSON. Global.session is not changed here.
		TRCacheManager.manager.WEIBO_DEFAULT = null;
		try{
			JSONObject jsonObj = new JSONObject(content);
			return jsonObj.getBoolean("result");
		}catch(JSONException ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * 获取用户信息
	 */
	public static UserInfo getUserInfo() throws TRException {
		String content = ApiUtil.Api.execute(SHOW, null, null);
		try{
			UserInfo userinfo = new UserInfo();
			JSONObject jsonObj = new JSONObject(content);
			JSONUtil.JSONToObject(jsonObj, userinfo);
			// Keeps only the text before the first space, so a value of the form date, space, time
			// keeps just its date part. An empty or null birthday is left as it is.
			if(userinfo.birthday != null && !"".equals(userinfo.birthday))
				userinfo.birthday = userinfo.birthday.split(" ")[0] ;
			return userinfo;
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	/**
	 * 修改用户信息
	 */
	public static String doUpdate(UserInfo userinfo) throws TRException {
		// The eight profile fields are sent in this fixed order, paired by position with the names
		// array.
		String content = ApiUtil.Api.execute(UPDATE, new String[]{"nick_name","sex","birthday","email","qq","msn","id_num","real_name"} 
									,new String[]{userinfo.nick_name,userinfo.sex,userinfo.birthday,userinfo.email,userinfo.qq,userinfo.msn,userinfo.id_num,userinfo.real_name});
		try{
			JSONObject jsonObj = new JSONObject(content);
			// The result is returned as text; Android's org.json getString coerces a boolean
			// result to "true" or "false".
			return jsonObj.getString("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * keys and values are parallel arrays of field names and values, passed through unchanged.
	 */
	public static String doUpdate(String keys[] , String values[]) throws TRException {
		// Reply handling matches the other overload: the result field comes back as text.
		String content = ApiUtil.Api.execute(UPDATE, keys ,values);
		try{
			JSONObject jsonObj = new JSONObject(content);
			return jsonObj.getString("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * On success this starts a session the same way login does, but it does not set username,
	 * real_name or mobile on it. Returns null when the server reports failure.
	 */
	public static UserSession register(String username,String password) throws TRException {
		System.out.println("EndUserApi.username:"+username);
		String content = ApiUtil.Api.execute(REGISTER, new String[]{"username","password"}, new String[]{username,UserSession.encrypt(password)});
		System.out.println("register.content received");
		try{
			JSONObject jsonObj = new JSONObject(content);
			if(jsonObj.getBoolean("result")){
				UserSession session =null;
				// The value is discarded; reading it only makes a reply without an id fail with a
				// TRException.
				jsonObj.getString("id");
				session= new UserSession();
				UserSession.sessionId = jsonObj.getString("session");
				Global.session = session;
				return Global.session;
			}else{
				return null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * 获取验证码
	 * @param userid
	 * @return
	 * @throws TRException
	 */
	public static VerifyCode getVerifyCode(String userid,String mobile,String type) throws TRException{
		// type is passed through unchanged; on success the reply is mapped onto a new VerifyCode.
		String content = ApiUtil.Api.execute(VERIFY_CODE, new String[]{"username","mobile","type"},  new String[]{userid,mobile,type});
		System.out.println("EndUserApi.getVerifyCode:---->content received");
		try{
			JSONObject jsonObj = new JSONObject(content);
			VerifyCode code = null ;
			if(jsonObj.getBoolean("result")){
				code = new VerifyCode();
				JSONUtil.JSONToObject(jsonObj, code);
				// userid and mobile are overwritten with the arguments after mapping, whatever the
				// reply held.
				code.userid = userid;
				code.mobile = mobile;
			}else{
				// The description is read and discarded, so a failure reply returns null. A
				// failure reply that lacks rspDesc throws instead.
				jsonObj.getString("rspDesc");
			}
			return code;
		}catch(Exception ex){
			ex.printStackTrace();
			throw new TRException(ex.getMessage() , ex);
		}
	}
	
	/**
	 * 重置密码
	 * @param userid
	 * @param new_password
	 * @param verification_code
	 * @param mobile
	 * @return
	 * @throws TRException
	 */
	public static String passwordReset(String userid,String new_password,String verification_code,String mobile) throws TRException{
		// Only the new password is encrypted; the verification code and mobile are sent as given.
		String content = ApiUtil.Api.execute(PASSWORD_RESET, new String[]{"username","new_password","verification_code","mobile"} ,new String[]{userid,UserSession.encrypt(new_password),verification_code,mobile});
		try{
			JSONObject jsonObj = new JSONObject(content);
			return jsonObj.getString("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	/**
	 * 绑定手机号
	 * @param verify_code
	 * @return
	 * @throws TRException
	 */
	
	public static boolean BindMobile(String verify_code,String mobile) throws TRException{
		String content =ApiUtil.Api.execute(BIND_PHONE, new String[]{"verification_code","mobile"} ,new String[]{verify_code,mobile});
		try{
			JSONObject jsonObj = new JSONObject(content);
			// True only when the server's result flag is true; a missing flag throws.
			return jsonObj.getBoolean("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * 修改密码
	 * @param old_password
	 * @param new_password
	 * @return
	 * @throws TRException
	 */
	public static String passwordUpdate(String old_password,String new_password) throws TRException{
		// Both the old and the new password are encrypted before sending.
		String content = ApiUtil.Api.execute(PASSWORD_UPDATE, new String[]{"old_password","new_password"} ,new String[]{UserSession.encrypt(old_password),UserSession.encrypt(new_password)});
		try{
			JSONObject jsonObj = new JSONObject(content);
			return jsonObj.getString("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
	
	public static List<EndUserWeibo> getWeiboList()throws TRException{
		List<EndUserWeibo> datas = new ArrayList<EndUserWeibo>();
		String content = ApiUtil.Api.execute(WEIBO_LIST, null , null);
		try{
			JSONObject jsonObj = new JSONObject(content);
			// A reply without a weibos array throws and is wrapped in a TRException with the
			// original exception as cause.
			JSONArray jsonArray = jsonObj.getJSONArray("weibos");
			for(int index = 0 ; index < jsonArray.length() ;index ++){
				JSONObject json = jsonArray.getJSONObject(index);
				EndUserWeibo weibo = new EndUserWeibo();
				JSONUtil.JSONToObject(json, weibo);
				// Accounts with a null or empty access token are dropped, so the list may be
				// shorter than the array. The remaining accounts keep their order.
				if(weibo.weibo_access_token  == null || weibo.weibo_access_token .equals("")) continue;
				datas.add(weibo);
			}
			return datas;
		}catch(Exception ex){
			throw new TRException(ex);
		}
	}
	
	public static boolean bindWeibo(EndUserWeibo weibo)throws TRException{
		String content = ApiUtil.Api.execute(WEIBO_BIND, new String[]{"weibo_user_id","weibo_name","weibo_nickname","weibo_access_token","expirein_date","is_default"} ,
				new String[]{weibo.weibo_user_id,weibo.weibo_name,weibo.weibo_nickname,weibo.weibo_access_token,weibo.expirein_date,weibo.is_default});
		try{
			boolean success = false ;
			JSONObject jsonObj = new JSONObject(content);
			// Success is judged only by an id in the reply. The id is stored on the passed object,
			// and setWeiboDefault and unbindWeibo later send it as weibo_id. The method returns
			// true or throws, never false.
			weibo.id = jsonObj.getString("id");
			success = true ;
			return success ;
		}catch(Exception ex){
			throw new TRException(ex.getMessage() , ex);
		}
	}
	
	
	public static boolean setWeiboDefault(EndUserWeibo weibo)throws TRException{
		// Only the server-side default changes; TRCacheManager.manager.WEIBO_DEFAULT is not
		// updated here.
		String content = ApiUtil.Api.execute(WEIBO_DEFAULT, new String[]{"weibo_id"} ,
				new String[]{weibo.id});
		try{
			JSONObject jsonObj = new JSONObject(content);
			return jsonObj.getBoolean("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage() , ex);
		}
	}
	
	public static boolean unbindWeibo(EndUserWeibo weibo)throws TRException{
		String content = ApiUtil.Api.execute(WEIBO_UNBIND, new String[]{"weibo_id"} ,
				new String[]{weibo.id});
		try{
			JSONObject jsonObj = new JSONObject(content);
			return jsonObj.getBoolean("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage() , ex);
		}
	}
	
	public static List<UserAddress> getAddressList()throws TRException{
		String content = ApiUtil.Api.execute(ADDRESS_LIST, null , null);
		try{
			JSONObject jsonObj = new JSONObject(content);
			// An empty addresses array gives an empty list; a missing one throws.
			JSONArray jsonArray = jsonObj.getJSONArray("addresses");
			List<UserAddress> datas = new ArrayList<UserAddress>();
			for(int index = 0 ; index < jsonArray.length() ;index ++){
				JSONObject json = jsonArray.getJSONObject(index);
				UserAddress address = new UserAddress();
				JSONUtil.JSONToObject(json, address);
				datas.add(address);
			}
			return datas ;
		}catch(Exception ex){
			throw new TRException(ex.getMessage() , ex);
		}
	}
	
    public static UserAddress getAddress(String id)throws TRException{
		String content = ApiUtil.Api.execute(ADDRESS_SHOW, new String[]{"id"} , new String[]{id});
		try{
			UserAddress address = null ;
			// The whole reply is mapped onto a single UserAddress.
			JSONObject json = new JSONObject(content);
			address = new UserAddress();
			JSONUtil.JSONToObject(json, address);
			return address;
		}catch(Exception ex){
			throw new TRException(ex.getMessage() , ex);
		}
	}
    
    public static void addAddress(UserAddress address)throws TRException{
		// is_default is sent as "1" only when it is exactly "true" (case-sensitive); null or any
		// other text sends "0".
		String content = ApiUtil.Api.execute(ADDRESS_ADD, 
				new String[]{"name","mobile","phone","state","city","district","address","zip","is_default"}, 
				new String[]{	address.name,
								address.mobile,
								address.phone,
								address.state,
								address.city,
								address.district,
								address.address,
								address.zip,
								"true".equals(address.is_default)?"1":"0"});
		try{
			JSONObject json = new JSONObject(content);
			// The server-assigned id is written back into the passed address so that updateAddress
			// and deleteAddress can send it. Only JSONException is caught here.
			address.id = json.getString("id");
		}catch(JSONException ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
    
    public static void updateAddress(UserAddress address)throws TRException{
		String content = ApiUtil.Api.execute(ADDRESS_UPDATE, 
				new String[]{"id","name","mobile","phone","state","city","district","address","zip","is_default"}, 
				new String[]{	address.id,
								address.name,
								address.mobile,
								address.phone,
								address.state,
								address.city,
								address.district,
								address.address,
								address.zip,
								"true".equals(address.is_default)?"1":"0"});
		try{
			JSONObject json = new JSONObject(content);
			// A false result becomes a bare Exception, so the catch below reports it as a
			// TRException with a null message.
			if(!json.getBoolean("result")) throw new Exception();
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
    
    public static void deleteAddress(UserAddress address)throws TRException{
		String content = ApiUtil.Api.execute(ADDRESS_DELETE, 
				new String[]{"id"}, 
				new String[]{address.id});
		try{
			JSONObject json = new JSONObject(content);
			// Only address.id is sent; the other fields of the passed object are ignored.
			if(!json.getBoolean("result")) throw new Exception();
		}catch(Exception ex){
			throw new TRException(ex.getMessage(), ex);
		}
	}
    /**
	 * 获取红包金额API
	 * 
	 * @return
	 * @throws TRException
	 */
	public static String getBonusMoney() throws TRException {
		String content = ApiUtil.Api.execute(PRICE_SHOW, null, null);
		Log.e("price_show", content);
		try {

			JSONObject jsonObj = new JSONObject(content);
			// win_money is returned as text, and getString coerces it if the server sends a
			// number.
			return jsonObj.getString("win_money");
		} catch (Exception e) {
			throw new TRException(e.getMessage(), e);
		}
	}
	/**
	 * Result of a verification-code request. userid and mobile are set from the request arguments;
	 * the other fields are left to JSONUtil.JSONToObject to fill from the reply.
	 */
	public static class VerifyCode implements Serializable{

		private static final long serialVersionUID = 1L;
		public String userid ; 
		public String verifycode ;
		public String mobile ;
		public String result ;
		
		public boolean isSuccess(){
			// An exact, case-sensitive match, so "TRUE" or a null result counts as failure.
			return "true".equals(result);
		}
	}
}
