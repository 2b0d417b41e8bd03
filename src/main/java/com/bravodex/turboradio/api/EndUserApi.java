/*
 * Wraps the account endpoints of the backend. Each static method sends named parameters through
 * ApiUtil.Api.execute, parses the JSON reply and turns any parse or missing-key error into a
 * TRException. Parameter names and values travel as two arrays paired by position. login and
 * register store the returned session id in the static UserSession.sessionId and set
 * Global.session, while login and logout set or clear the default weibo cached in
 * TRCacheManager.manager. The weibo and address calls send the id field of the object passed in,
 * so that object must carry the server id before it is updated, made default or removed.
 */
package com.bravodex.turboradio.api;

import android.util.Log;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.cache.TRCacheManager;
import com.bravodex.turboradio.common.ApiUtil;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.JSONUtil;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EndUserApi {
	/**
	 * Relative endpoint paths; the login, register, verification code, password reset and phone
	 * binding paths are built further down.
	 */
	final public static String LOGOUT = "enduser/logout.json";
	final public static String UPDATE = "enduser/update.json";
	final public static String SHOW = "enduser/show.json";
	final public static String ADDRESS_ADD = "enduser/address_add.json";
	final public static String ADDRESS_UPDATE = "enduser/address_update.json";
	final public static String ADDRESS_DELETE = "enduser/address_delete.json";
	final public static String ADDRESS_LIST = "enduser/address_list.json";
	final public static String ADDRESS_SHOW = "enduser/address_show.json";
	final public static String WEIBO_LIST = "enduser/weibo_list.json";
	final public static String WEIBO_BIND = "enduser/weibo_bind.json";
	final public static String WEIBO_UNBIND = "enduser/weibo_unbind.json";
	final public static String WEIBO_DEFAULT = "enduser/weibo_default.json";
	final public static String PASSWORD_UPDATE = "enduser/password_update.json";
	final public static String PRICE_SHOW = "enduser/prize_show.json";
	private static String TEST = "";
	
    final public static String LOGIN = TEST+"enduser/login.json";
    final public static String REGISTER = TEST+"enduser/register.json";
    final public static String VERIFY_CODE = TEST+"enduser/verify_code.json";
    final public static String PASSWORD_RESET =  TEST+"enduser/password_reset.json";
    final public static String BIND_PHONE = TEST+"enduser/phone_bind.json";
    /**
     * Matches a user id made only of the characters _ . @ and -, 5 to 50 long; validateUserid
     * rejects such ids even though patternUserid would accept them.
     */
    static Pattern patternUseridSpecialCharacter = Pattern.compile("^[_\\.@-]{5,50}$");
    static Pattern patternUserid = Pattern.compile("^[0-9a-zA-Z_\\.@-]{5,50}$");
    static Pattern patternPwd2 = Pattern.compile("^[a-zA-Z]*$");

    
	/**
	 * Returns 0 when the id is acceptable, otherwise the string resource id of the message to
	 * show. Length is checked first, so the patterns only see 5 to 50 characters: "a_b.c" passes,
	 * "_._._" is rejected as all special characters, and "ab cde" fails patternUserid because of
	 * the space. The argument must be non-null because length() is called on it.
	 */
	public static int validateUserid(String userid){
		if(userid.length()<5) return R.string.v_userid_pattern1;
		if(userid.length()>50) return R.string.v_userid_pattern2;
		if(patternUseridSpecialCharacter.matcher(userid).find()){
			return R.string.v_userid_all_special_charater;
		}else if(!patternUserid.matcher(userid).find()){
			return R.string.v_userid;
		}
		else return 0;
	}
	
	/**
	 * Only the length, 6 to 50, is checked; "abc12" gives v_pwd_pattern1 and "abc123" gives 0.
	 */
	public static int validatePwd(String pwd){
		if(pwd.length()<6) return R.string.v_pwd_pattern1;
		if(pwd.length()>50) return R.string.v_pwd_pattern2;
		else return 0;
	}
	
	public static UserSession login(String username,String password)throws TRException{
		// The password is sent after UserSession.encrypt, and field_names asks the server to put
		// mobile, real_name and weibos in the reply.
		String responseContent = ApiUtil.Api.execute(LOGIN,
				new String[] {"username","password","field_names"}, 
				new String[] {username,UserSession.encrypt(password),"mobile,real_name,weibos"});
		try{
			UserSession session = null;
			JSONObject jsonObj = new JSONObject(responseContent);
			// A false result returns null instead of throwing; on success a missing session,
			// real_name or mobile key makes getString throw, which ends as TRException.
			if(jsonObj.getBoolean("result")){
				session = new UserSession();
				// sessionId is static, so every UserSession shares it and each successful login
				// replaces it.
				UserSession.sessionId = jsonObj.getString("session");
				session.real_name = jsonObj.getString("real_name");
				session.mobile = jsonObj.getString("mobile");
				session.username = username;
				Global.session = session;
				//weibo default
				if(jsonObj.has("weibos")){
					JSONArray weibos = jsonObj.getJSONArray("weibos");
					// Only the first weibo whose is_default is "true", in any letter case, is
					// cached; if none is, WEIBO_DEFAULT keeps its previous value.
					for(int i=0;i<weibos.length();i++){
						EndUserWeibo weibo = new EndUserWeibo();
						JSONUtil.JSONToObject(weibos.getJSONObject(i), weibo);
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
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	public static boolean logout()throws TRException{
		String responseContent = ApiUtil.Api.execute(LOGOUT,null,null);
		// The cached default weibo is cleared before the reply is parsed, so it is gone even when
		// the reply is not valid JSON.
		TRCacheManager.manager.WEIBO_DEFAULT = null;
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			return jsonObj.getBoolean("result");
		}catch(JSONException ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	public static UserInfo getUserInfo() throws TRException {
		String responseContent = ApiUtil.Api.execute(SHOW,
				null, null);
		try{
			UserInfo userinfo = new UserInfo();
			JSONObject jsonObj = new JSONObject(responseContent);
			JSONUtil.JSONToObject(jsonObj, userinfo);
			if(userinfo.birthday!=null && !"".equals(userinfo.birthday)){
				// Only the text before the first space is kept, so "1990-05-01 00:00:00" becomes
				// "1990-05-01".
				userinfo.birthday = userinfo.birthday.split(" ")[0];
			}
			return userinfo;
		}catch(Exception ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Sends all eight profile fields in one request and returns the result value as a string, not
	 * a boolean.
	 */
	public static String doUpdate(UserInfo userinfo) throws TRException{
		String responseContent = ApiUtil.Api.execute(UPDATE,
				new String[]{"nick_name","sex","birthday","email","qq","msn","id_num","real_name"}, 
				new String[]{userinfo.nick_name,userinfo.sex,userinfo.birthday,userinfo.email,userinfo.qq,userinfo.msn,userinfo.id_num,userinfo.real_name});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			return jsonObj.getString("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * The arrays go to the server unchanged, the name at index i paired with the value at index i,
	 * so the caller chooses which profile fields change.
	 */
	public static String doUpdate(String[] fileds, String[] parameters) throws TRException{
		String responseContent = ApiUtil.Api.execute(UPDATE,
				fileds,parameters);
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			return jsonObj.getString("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	public static UserSession register(String username,String password) throws TRException{
		System.out.println("EndUserApi.username:"+username);
		String responseContent = ApiUtil.Api.execute(REGISTER,
				new String[] {"username","password"}, 
				new String[] {username,UserSession.encrypt(password)});
		System.out.println("register.content received");
		try{
			UserSession session = null;
			JSONObject jsonObj = new JSONObject(responseContent);

			// On success only the session id is stored; unlike login, real_name, mobile and
			// username stay unset.
			if(jsonObj.getBoolean("result")){
				// The value is not kept, but a successful reply without id makes getString throw,
				// so registration then fails with TRException.
				jsonObj.getString("id");
				session = new UserSession();
				UserSession.sessionId = jsonObj.getString("session");
				Global.session = session;
			}
			return session;
		}catch(Exception ex){
			ex.printStackTrace();
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Reply of the verification-code request, filled by JSONUtil from the response.
	 */
	public static class VerifyCode implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String result;
		public String userid;
		public String mobile;
		public String verifycode;
		public boolean isSuccess(){
			// Exact, case-sensitive comparison, so "TRUE" counts as failure.
			return "true".equals(result);
		}
	}
	
	public static VerifyCode getVerifyCode(String username,String mobile,String type) throws TRException{
		String responseContent = ApiUtil.Api.execute(VERIFY_CODE,new String[] {"username","mobile","type"}, 
				new String[] {username,mobile,type});
		System.out.println("EndUserApi.getVerifyCode:---->content received");
		try{
			VerifyCode code =null;
			JSONObject jsonObj = new JSONObject(responseContent);
			// On success the caller gets the filled object. On failure null is returned, unless
			// rspDesc is missing, in which case getString throws and a TRException results.
			if(jsonObj.getBoolean("result")){
				code = new VerifyCode();
				JSONUtil.JSONToObject(jsonObj, code);
				// The values that were sent overwrite whatever the reply mapped into userid and
				// mobile.
				code.userid = username;
				code.mobile=mobile;
			}else{
				jsonObj.getString("rspDesc");
			}
			return code;
		}catch(Exception ex){
			ex.printStackTrace();
			throw new TRException(ex.getMessage(),ex);
		}
			
	}
	
	public static String passwordReset(String username, String new_password, String verification_code, String mobile) throws TRException{
		// Only the new password goes through encrypt; the verification code and mobile are sent as
		// given.
		String responseContent = ApiUtil.Api.execute(PASSWORD_RESET,
				new String[]{"username","new_password","verification_code","mobile"}, 
				new String[]{username,UserSession.encrypt(new_password),verification_code,mobile});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			return jsonObj.getString("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	public static boolean BindMobile(String verify_code, String mobile) throws TRException{
		String responseContent = ApiUtil.Api.execute(BIND_PHONE, new String[] {"verification_code","mobile"}, 
				new String[] {verify_code,mobile});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			return jsonObj.getBoolean("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	public static String passwordUpdate(String old_password, String new_password) throws TRException{
		// Both passwords are encrypted before sending, so the server compares encrypted values.
		String responseContent = ApiUtil.Api.execute(PASSWORD_UPDATE,
				new String[]{"old_password","new_password"}, 
				new String[]{UserSession.encrypt(old_password),UserSession.encrypt(new_password)});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			return jsonObj.getString("result");
		}catch(Exception ex){
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	
	public static List<EndUserWeibo> getWeiboList() throws TRException{
		List<EndUserWeibo> datas = new ArrayList<EndUserWeibo>();
		String responseContent = ApiUtil.Api.execute(WEIBO_LIST,null,null);
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			JSONArray jsonArray = jsonObj.getJSONArray("weibos");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json = jsonArray.getJSONObject(i);
				EndUserWeibo weibo = new EndUserWeibo();
				JSONUtil.JSONToObject(json,weibo);
				// Entries without an access token are dropped, so the list holds only weibos with
				// a token and is empty when none has one.
				if(weibo.weibo_access_token==null || weibo.weibo_access_token.equals("")){
					continue;
				}
				datas.add(weibo);
			}
			return datas;
		}catch(Exception e){
			throw new TRException(e);
		}
	}
	
	public static boolean bindWeibo(EndUserWeibo weibo) throws TRException{
		String responseContent = ApiUtil.Api.execute(WEIBO_BIND,
				new String[]{"weibo_user_id","weibo_name","weibo_nickname","weibo_access_token","expirein_date","is_default"}, 
				new String[]{weibo.weibo_user_id,weibo.weibo_name,weibo.weibo_nickname,weibo.weibo_access_token,weibo.expirein_date,weibo.is_default});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			// Writes the server id into the passed object, where setWeiboDefault and unbindWeibo
			// later read it. The method returns true whenever the reply has an id and throws
			// otherwise.
			weibo.id=jsonObj.getString("id");
			return true;
		}catch(Exception e){
			throw new TRException(e.getMessage(),e);
		}
	}
	
	public static boolean setWeiboDefault(EndUserWeibo weibo) throws TRException{
		// The server identifies the weibo by weibo.id, not by weibo_user_id, so id must be set.
		String responseContent = ApiUtil.Api.execute(WEIBO_DEFAULT,
				new String[]{"weibo_id"}, 
				new String[]{weibo.id});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			return jsonObj.getBoolean("result");
		}catch(Exception e){
			throw new TRException(e.getMessage(),e);
		}
	}
	
	public static boolean unbindWeibo(EndUserWeibo weibo) throws TRException{
		String responseContent = ApiUtil.Api.execute(WEIBO_UNBIND,
				new String[]{"weibo_id"}, 
				new String[]{weibo.id});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			return jsonObj.getBoolean("result");
		}catch(Exception e){
			throw new TRException(e.getMessage(),e);
		}
	}
	
	public static List<UserAddress> getAddressList() throws TRException{
		String responseContent = ApiUtil.Api.execute(ADDRESS_LIST, null, null);
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			// A reply without an addresses array throws and ends as TRException rather than giving
			// an empty list.
			JSONArray jsonArray = jsonObj.getJSONArray("addresses");
			List<UserAddress> datas = new ArrayList<UserAddress>();
			for(int i=0;i<jsonArray.length();i++){
				UserAddress address = new UserAddress();
				JSONUtil.JSONToObject(jsonArray.getJSONObject(i), address);
				datas.add(address);
			}
			return datas;
		}catch(Exception e){
			throw new TRException(e.getMessage(),e);
		}
	}
	
	/**
	 * 根据地址id获取地址详情
	 */
	public static UserAddress getAddress(String addressId)throws TRException{
		// The reply is the address object itself, mapped field by field by JSONUtil.
		String responseContent = ApiUtil.Api.execute(ADDRESS_SHOW, 
				new String[]{"id"}, 
				new String[]{addressId});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			UserAddress address = new UserAddress();
			JSONUtil.JSONToObject(jsonObj, address);
			return address;
		}catch(Exception e){
			throw new TRException(e.getMessage(),e);
		}
	}
	
	public static void addAddress(UserAddress address) throws TRException{
		
		String responseContent = ApiUtil.Api.execute(ADDRESS_ADD, 
				new String[]{"name","mobile","phone","state","city","district","address","zip","is_default"}, 
				new String[]{address.name,address.mobile,address.phone,address.state,address.city,address.district,address.address,address.zip,
				"true".equals(address.is_default) ?"1":"0"});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			
			// The new id is written back into the passed address so it can later be updated or
			// deleted.
			address.id = jsonObj.getString("id");
		}catch(JSONException e){
			throw new TRException(e.getMessage(),e);
		}
	}
	
	public static void updateAddress(UserAddress address) throws TRException{
		String responseContent = ApiUtil.Api.execute(ADDRESS_UPDATE, 
				new String[]{"id","name","mobile","phone","state","city","district","address","zip","is_default"}, 
				new String[]{address.id,address.name,address.mobile,address.phone,address.state,address.city,address.district,address.address,address.zip,
				"true".equals(address.is_default) ?"1":"0"});
		
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			// A false result becomes an exception with no message, so the resulting TRException
			// carries a null message.
			if(!jsonObj.getBoolean("result")){
				throw new Exception();
			}
		}catch(Exception e){
			throw new TRException(e.getMessage(),e);
		}
	}
	
	public static void deleteAddress(UserAddress address) throws TRException{
		String responseContent = ApiUtil.Api.execute(ADDRESS_DELETE, 
				new String[]{"id"}, 
				new String[]{address.id});
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			// As in updateAddress, a false result is turned into a TRException.
			if(!jsonObj.getBoolean("result")){
				throw new Exception();
			}
		}catch(Exception e){
			throw new TRException(e.getMessage(),e);
		}
	}

	public static String getBonusMoney() throws TRException {
		String responseContent = ApiUtil.Api.execute(PRICE_SHOW, 
				null, 
				null);
		// The raw reply is logged at error level under the tag price_show before it is parsed.
		Log.e("price_show", responseContent);
		try{
			JSONObject jsonObj = new JSONObject(responseContent);
			// The amount is returned as the server's text and is not converted to a number.
			return jsonObj.getString("win_money");
		}catch(Exception e){
			throw new TRException(e.getMessage(),e);
		}
		
	}
}
