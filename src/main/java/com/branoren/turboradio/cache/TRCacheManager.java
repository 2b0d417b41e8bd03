/*
 * Keeps app-wide cached state in three places: key-value settings in a private SharedPreferences
 * file, list data as XML files under the cache directory, and lists held in an in-memory map. init
 * builds the single instance and stores it on the application object, from which getCacheManager
 * reads it back. Building it runs FuncIcons.init, opens the preferences, creates the data folder,
 * builds the default icon order, loads the saved user into UserSession and fills Global with
 * screen size, download folder and device ID. Icon order, per-icon max IDs, program alarms and
 * prize-quiz period data are kept as strings, with lists joined by ";" and split again on read.
 * Each preference write commits at once.
 */
package com.branoren.turboradio.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.branoren.turboradio.TurboRadioApplication;
import com.branoren.turboradio.api.EndUserWeibo;
import com.branoren.turboradio.api.Program;
import com.branoren.turboradio.api.UserInfo;
import com.branoren.turboradio.common.DownloadUtil;
import com.branoren.turboradio.common.FileUtils;
import com.branoren.turboradio.common.FuncIcons;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.Icon;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.UserSession;
import com.branoren.turboradio.common.xml.XmlSerializer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Preference manager
 * 
 */
public class TRCacheManager implements Serializable{
	private static final long serialVersionUID = 1L;
	
	protected SharedPreferences mPreferences;
	
	protected String dataFolder;
	
	/**
	 * Maps a category to a flag; only the value "1" makes isCategoryHasMore report true.
	 */
	public Map<String, String> LOADED_CATEGORIES = new HashMap<String, String>();
	/**
	 * Lists kept in memory by setMemList, keyed by the path string the caller passes.
	 */
	protected Map<String,Object> MEM_CACHES = new HashMap<String, Object>();//内存缓存
	
	public UserSession session;
	
	public EndUserWeibo WEIBO_DEFAULT;
	public List<Program> programList;
	public Map<String,Program> programMap;

	public static TRCacheManager manager;
	
	/**
	 * KEY_ICONID and KEY_NAME are prefixes joined to a name, so each icon or value gets its own
	 * preference key.
	 */
	public static final String 
	NAME="TURBORADIO",
	
	KEY_TIME_STARTUP_LOCAL="time_startup_local",
	KEY_TIME_STARTUP_SERVER="time_startup_server",
	KEY_TIME_CURRENT="time_current",
	
	KEY_USERNAME = "KEY_USERNAME",
	KEY_USEREALNAME = "KEY_USEREALNAME",
	KEY_USERMOBLIE = "KEY_USERMOBLIE",
	
	KEY_USERPWD = "userpwd",
	KEY_ICONLIST="iconlist",
	KEY_ICONID="iconid_",
	KEY_NAME="n_",
	KEY_USERAUTOLOGON="isAutoLogon",KEY_USERSAVEPWD="isSavePwd",KEY_USERID="userid", 
	KEY_PROGRAMALARM="programalarm",
	
	INFO_UNCOMPLETE="INFO_UNCOMPLETE",
	
	//有奖竞猜期号
	BALL2_PERDID = "ball2_perdid",
	BALL3_PERDID = "ball3_perdid",
	BALL7_PERDID = "ball7_perdid",

	BALL2_ENDTIME = "ball2_endtime",
	BALL3_ENDTIME = "ball3_endtime",
	BALL7_ENDTIME = "ball7_endtime",
	BONUS_MONEY="bonus_money";
	
	/**
	 * Default icon order, each FuncIcons name followed by ";", used when no order has been saved
	 * yet.
	 */
	protected String  ICONLIST;
	
	/**
	 * FuncIcons.init must run before the ICONLIST loop reads FuncIcons.icons, and mPreferences
	 * must be set before getUser reads from it.
	 */
	private TRCacheManager(Context context){
		/*
		 * 初始化功能元件
		 */
		FuncIcons.init();
		
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// All XML list files are written under this folder as name + ".xml".
		dataFolder=context.getCacheDir().getPath()+"/data/";
		
		new File(dataFolder).mkdirs();
		
		ICONLIST="";
		for (Icon icon : FuncIcons.icons) {
			ICONLIST+=icon.name+";";
		}
		// Also sets the static UserSession fields (userid, password, flags) as a side effect of
		// getUser.
		session = getUser();
	
		initResources(context);
	}
	
	private void initResources(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Global.SIZE = new Point(display.getWidth(), display.getHeight());
		
		// 如果SD卡存在
		if (FileUtils.isCanUserCard()) {
				Global.LOCAL = FileUtils.sdCardRoot + "download"
						+ File.separator;
			
		} else {
			Global.LOCAL = context.getCacheDir() + "/tmp/";
		}
		DownloadUtil.init(Global.LOCAL);
		
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		

		Global.DEVICEID = tm.getDeviceId();

	}
	
	/**
	 * Must run before getCacheManager, since that method only returns what the application object
	 * holds.
	 */
	public static void init(Context cx){
		
		/*
		 * 设置缓存
		 */
		manager=new TRCacheManager(cx);
		
		TurboRadioApplication app=(TurboRadioApplication) cx.getApplicationContext();
		app.setCache(manager);
	}
	
	public static TRCacheManager getCacheManager(Context context) {
		TurboRadioApplication app=(TurboRadioApplication) context.getApplicationContext();
		return app.getCache();
	}
	
	public  ArrayList<Icon> getIconList(){
		
		// The saved order, or the default one, is split into names; an icon's place in this list
		// decides its sort position.
		List<String> iconids=Arrays.asList(mPreferences.getString(KEY_ICONLIST, ICONLIST).split(";"));
		ArrayList<Icon> iconList=new ArrayList<Icon>();
		iconList.addAll(FuncIcons.icons);
		// Example: saved "B;A;" with icons A, B, C sorts to B, A, C; icons not in the saved list
		// compare equal to each other, so the stable sort keeps their original order and puts them
		// last.
		Collections.sort(iconList,new IconComparator(iconids));
		
		for (Icon icon : iconList) {
				// The list holds the same Icon objects as FuncIcons.icons, so this also updates
				// the maxId of the shared icons.
				icon.maxId = getIconMaxID(icon);
			
		}
		return iconList;
	}
	
	
	
	
	
	public void setIconList(List<Icon> iconList){
		String list="";
		for (Icon icon : iconList) {
			list+=icon.name+";";
		}
		mPreferences.edit().putString(KEY_ICONLIST, list).commit();	
	}
	
	
	/**
	 * An unknown category counts as having no more items.
	 */
	public boolean isCategoryHasMore(String category){
		if(!LOADED_CATEGORIES.containsKey(category)){
			return false;
		}
		return "1".equals(LOADED_CATEGORIES.get(category));
	}
	
	class IconComparator implements Comparator<Icon>{
		List<String> iconids;
		public IconComparator(List<String> datas) {
			iconids = datas;
		}
		/**
		 * Orders by position in the saved names; a name not found (index -1) sorts after any found
		 * name.
		 */
		public int compare(Icon a, Icon b) {
			int p1=iconids.indexOf(a.name);
			int p2=iconids.indexOf(b.name);
			int v=0;
			if(p1==-1&&p2==-1){
				v=0;
			}else if(p1==-1){
				v=1;
			}else if(p2==-1){
				v=-1;
			}else if(p1<p2){
				v=-1;
			}else{
				v=1;
			}
			return v;
		}

	}
	public void setPerdid(String perid,String ball){
		mPreferences.edit().putString(ball, perid).commit();
	}
	/**
	 * Returns "" when no period is saved for this key, while getEndTime returns null in that case.
	 */
	public String getPerdid(String ball){
		return mPreferences.getString(ball, "");
	}
	//奖金
	public void setBonusMoney(String bonus){
		mPreferences.edit().putString(BONUS_MONEY, bonus).commit();
	}
	public String getBonusMoney(){
		// "??" is shown as the bonus when none has been stored, including after clearPeriodInfo.
		return mPreferences.getString(BONUS_MONEY, "??");
	}
	
	/*
	 * 清除期数信息
	 */
	public void clearPeriodInfo(){
		mPreferences.edit().remove(BALL2_PERDID).commit();
		mPreferences.edit().remove(BALL3_PERDID).commit();
		mPreferences.edit().remove(BALL7_PERDID).commit();
		mPreferences.edit().remove(BALL2_ENDTIME).commit();
		mPreferences.edit().remove(BALL3_ENDTIME).commit();
		mPreferences.edit().remove(BALL7_ENDTIME).commit();
		mPreferences.edit().remove(BONUS_MONEY).commit();
	}
	
	public void setEndTime(String endtime,String ball){
		mPreferences.edit().putString(ball, endtime).commit();
	}
	public String getEndTime(String ball){
		return mPreferences.getString(ball, null);
	}
	
	public void setIconMaxID(Icon icon) {
		setMaxID(icon.name, icon.maxId);
	}
	/**
	 * Stored under KEY_ICONID + name; getMaxID returns "" when nothing is saved.
	 */
	public void setMaxID(String name,String maxid) {
		mPreferences.edit().putString(KEY_ICONID + name,
				maxid).commit();
	}
	
	public String getIconMaxID(Icon icon){
		return getMaxID(icon.name);
	}
	
	public String getMaxID(String name){
		return mPreferences.getString(KEY_ICONID + name,
				"");
	}

	public String getValue(String key) {
		return mPreferences.getString(KEY_NAME + key, "");
	}
	public void setValue(String key, String value) {
		mPreferences.edit().putString(KEY_NAME + key, value).commit();
	}
	public   HashMap<String,Integer> getProgramAlarm(){
		
		HashMap<String,Integer> alarm=new HashMap<String,Integer>();
		
		
		String list=mPreferences.getString(KEY_PROGRAMALARM, "");
		
		// Parses entries like "a=1;b=2;c=3" into {a=1, b=2}: pairs with an empty key, no "=" or a
		// value other than "1" or "2" are dropped.
		String[] items=list.split(";");
		
		for (String item : items) {
			String[] pair=item.split("=");
			if(pair.length<2||"".equals(pair[0])){
				continue;
			}
			if("1".equals(pair[1])){
				alarm.put(pair[0], 1);
			}else if("2".equals(pair[1])){
				alarm.put(pair[0], 2);
			}
		}
		
		return alarm;
		
	}
	
	/**
	 * Keeps only entries whose key matches an id in programList; example: {"p1"=1, "x"=2} with one
	 * program "p1" stores "p1=1;". With programList null nothing matches, so an empty string is
	 * stored.
	 */
	public   void setProgramAlarm(Map<String,Integer> alarm){
		
		List<String> programs=new ArrayList<String>();
		if(programList!=null){
			for (Program p : programList) {
				programs.add(p.id);
			}	
		}
		
		
		String rs="";
			
		for (Map.Entry<String, Integer> item : alarm.entrySet()) {
			if(!programs.contains(item.getKey())){
				continue;
			}
			rs+=item.getKey()+"="+item.getValue()+";";	
		}
		
		mPreferences.edit().putString(KEY_PROGRAMALARM, rs).commit();
		
	}
	
	/**
	 * Password, user ID and the two flags come from the static UserSession fields, not from the
	 * session argument; only name, real name and mobile are read from it.
	 */
	public void setUser(UserSession session){
		String encPwd=	UserSession.encrypt(UserSession.password);
		SharedPreferences.Editor editor=mPreferences.edit();
		
		editor.putBoolean(KEY_USERSAVEPWD, UserSession.isSavePwd);
		editor.putBoolean(KEY_USERAUTOLOGON, UserSession.isAutoLogin);
		editor.putString(KEY_USERID, UserSession.userid);
		editor.putString(KEY_USERPWD,encPwd);
		
		editor.putString(KEY_USERNAME, session.username);
		editor.putString(KEY_USEREALNAME, session.real_name);
		editor.putString(KEY_USERMOBLIE, session.mobile);
		editor.commit();
		
	}
	public void setUserPassword(UserSession session){
		String encPwd=	UserSession.encrypt(UserSession.password);
		SharedPreferences.Editor editor=mPreferences.edit();
		editor.putString(KEY_USERPWD,encPwd);
		editor.commit();
		
	}
	public void setUserRealName(UserSession session){
		SharedPreferences.Editor editor=mPreferences.edit();
		editor.putString(KEY_USEREALNAME, session.real_name);
		editor.commit();
		
	}
	/**
	 * Missing keys give false or "", and an empty stored password is kept as "" rather than passed
	 * to decrypt.
	 */
	public UserSession getUser(){
		
		UserSession session=new UserSession();
		UserSession.isSavePwd=mPreferences.getBoolean(KEY_USERSAVEPWD, false);
		UserSession.isAutoLogin=mPreferences.getBoolean(KEY_USERAUTOLOGON, false);
		UserSession.userid=mPreferences.getString(KEY_USERID, "");
		session.mobile=mPreferences.getString(KEY_USERMOBLIE, "");
		session.username=mPreferences.getString(KEY_USERNAME, "");
		session.real_name=mPreferences.getString(KEY_USEREALNAME, "");
		String encpwd=mPreferences.getString(KEY_USERPWD, "");
		if("".equals(encpwd)||encpwd==null){
			UserSession.password=encpwd;
		}else{
			UserSession.password=UserSession.decrypt(encpwd);	
		}
		return session;
	}
	
	
	/**
	 * Stores "Y" only when all five fields are non-null and not blank after trimming, otherwise
	 * "N".
	 */
	public void validataUser(UserInfo usermodel){
		if(usermodel.real_name!=null && !usermodel.real_name.trim().equals("")&&
			usermodel.sex!=null && !usermodel.sex.trim().equals("")&&
			usermodel.nick_name!=null && !usermodel.nick_name.trim().equals("")&&
			usermodel.birthday!=null && !usermodel.birthday.trim().equals("")&&
			usermodel.id_num!=null && !usermodel.id_num.trim().equals("")){
			//信息完整
			mPreferences.edit().putString(INFO_UNCOMPLETE, "Y").commit();
		}else{
			//信息不完整
			mPreferences.edit().putString(INFO_UNCOMPLETE, "N").commit();
		}
	}
	
	/**
	 * True only when validataUser last stored "Y"; false if it has never run.
	 */
	public boolean getValidataUser(){
		return mPreferences.getString(INFO_UNCOMPLETE, "").equals("Y")?true:false;
	}
	/**
	 * 获取列表类型的数据
	 */
	
	public List getList(Icon icon) throws TRException {
		return getList(icon.name,icon.entityClass);
	}
	
	public List getList(String iconname,Class clz) throws TRException {
		String path=dataFolder+iconname+".xml";
		return getList2(path,clz);
	}
	
	public List getList2(String path,
			 Class clz) throws TRException {
		try {
			// Any failure while reading or writing the XML is rethrown as TRException, keeping the
			// original exception as its cause.
			return XmlSerializer.read(path, clz);
		} catch (Exception e) {
			throw new TRException(e.getMessage(), e);
		}
	}
	
	public void setList(Icon icon,List datas) throws TRException {
		setList(icon.name,datas);
	}
	
	public void setList(String iconname,List datas) throws TRException {
		String path=dataFolder+iconname+".xml";
		setList2(path,datas);
	}
	
	public void setList2(String path,List datas) throws TRException {
		try {
			
			File f=new File(path); 
			// Creates the parent folder first so writing to a new subfolder does not fail.
			f.getParentFile().mkdirs(); 
			
			XmlSerializer.write(path, datas);
		} catch (Exception e) {
			throw new TRException(e.getMessage(), e);
		}
	}
	

	
	/**
	 * 内存中获取列表数据
	 */
	public List getMemList(String path, Class clz) throws TRException {
		// When nothing is cached for the path, a new empty list is returned and not stored, so
		// adding to it does not change the cache.
		if (MEM_CACHES.containsKey(path)) {
			return (List) MEM_CACHES.get(path);
		} else {
			return new ArrayList();
		}

	}

	public void setMemList(String path, List datas) throws TRException {
		// Stores the caller's list itself, so later changes to that list show up in getMemList.
		MEM_CACHES.put(path, datas);
	}
}
