/*
 * Keeps the app's local state: settings in a private SharedPreferences file, lists in XML files
 * under the cache folder, and lists held in a map in memory. init builds the instance. It loads
 * the icon set and the saved login fields, fills Global with screen size, download folder and
 * device id, and then stores itself on the application object that getCacheManager reads back.
 * Each preference setter commits at once. Icon order, per-icon max ids, program alarms and login
 * data are kept as strings or booleans under fixed keys. The list methods map a name to dataFolder
 * plus name plus ".xml" and wrap any serializer failure in TRException.
 */
package com.bravodex.turboradio.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.bravodex.turboradio.TurboRadioApplication;
import com.bravodex.turboradio.api.EndUserWeibo;
import com.bravodex.turboradio.api.Program;
import com.bravodex.turboradio.api.UserInfo;
import com.bravodex.turboradio.common.DownloadUtil;
import com.bravodex.turboradio.common.FileUtils;
import com.bravodex.turboradio.common.FuncIcons;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.Icon;
import com.bravodex.turboradio.common.TRException;
import com.bravodex.turboradio.common.UserSession;
import com.bravodex.turboradio.common.xml.XmlSerializer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TRCacheManager implements Serializable {
	private static final long serialVersionUID = 1L;
	
	//const
	public  static final String NAME="TURBORADIO";
	
	//bonus
	public  static final String BONUS_MONEY="bonus_money";
	public  static final String BALL2_PERDID="ball2_perdid";
	public  static final String BALL3_PERDID="ball3_perdid";
	public  static final String BALL7_PERDID="ball7_perdid";
	public  static final String BALL2_ENDTIME="ball2_endtime";
	public  static final String BALL3_ENDTIME="ball3_endtime";
	public  static final String BALL7_ENDTIME="ball7_endtime";
	
	public static final String KEY_ICONLIST="iconlist";
	public static final String KEY_PROGRAMALARM="programalarm";
	public static final String KEY_ICONID="iconid_";
	public static final String KEY_NAME="n_";
	public static final String KEY_USERAUTOLOGON="isAutoLogon";
	public static final String KEY_USERSAVEPWD="isSavePwd";
	public static final String KEY_USERID="userid";
	public static final String KEY_USERPWD="userpwd";//已加密
	
	public static final String KEY_USERNAME="KEY_USERNAME";
	public static final String KEY_USEREALNAME="KEY_USEREALNAME";
	public static final String KEY_USERMOBLIE="KEY_USERMOBLIE";
	
	public static final String KEY_TIME_STARTUP_SERVER="time_startup_server";//启动程序时服务器的实际时间
	public static final String KEY_TIME_STARTUP_LOCAL="time_startup_local";//启动程序时本地时间  
	public static final String KEY_TIME_CURRENT="time_current";
	
	public static final String INFO_UNCOMPLETE="INFO_UNCOMPLETE";
	
	protected String dataFolder;
	protected SharedPreferences mPreferences;
	public static  TRCacheManager manager;
	protected String ICONLIST;
	
	//datas
	public EndUserWeibo WEIBO_DEFAULT;
	/**
	 * programList is the set that setProgramAlarm checks ids against when saving alarms.
	 */
	public Map<String,Program> programMap;
	public List<Program> programList;
	public UserSession session;
	/**
	 * A category has more data only when its value here is exactly "1".
	 */
	public Map<String,String> LOADED_CATEGORIES=new HashMap<String, String>();//记录每个分类有没有更多数据
	
	/**
	 * Lives only as long as this instance; getMemList and setMemList use it and nothing writes it
	 * to disk.
	 */
	protected Map<String,Object> MEM_CACHES=new HashMap<String, Object>();
	
	private TRCacheManager(Context context)
	{
		// FuncIcons must be initialised before the loop below reads FuncIcons.icons to build the
		// default order string.
		FuncIcons.init();
		mPreferences=context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
		dataFolder=context.getCacheDir().getPath()+"/data/";
		new File(dataFolder).mkdirs();
		// Becomes every icon name in FuncIcons order, each followed by ";", for example "a;b;c;".
		// getIconList falls back to it when no order has been saved.
		ICONLIST="";
		
		for(Icon icon:FuncIcons.icons)
		{
			ICONLIST+=(icon.name+";");
		}
		
		// getUser also fills the static UserSession fields, so they hold the saved login values
		// once construction ends.
		session=getUser();
		
		initResources(context);
	}
	private void initResources(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Global.SIZE gets the default display's width and height in pixels at startup.
		Global.SIZE=new Point(display.getWidth(), display.getHeight());
		
		String root=null;
		if(FileUtils.isCanUserCard()){
			root=FileUtils.sdCardRoot+"download"+File.separator;
		}
		// Falls back to the app cache's tmp folder when FileUtils.isCanUserCard() is false. The
		// chosen folder is used for both Global.LOCAL and DownloadUtil.
		if(root==null) root=context.getCacheDir()+"/tmp/";
		Global.LOCAL=root;
		
		DownloadUtil.init(root);
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);      
		Global.DEVICEID = tm.getDeviceId();  
	}
	public static void init(Context context)
	{
		// The instance goes in the static field and on the application object; getCacheManager
		// returns only the one held by the application, so init must run first.
		manager=new TRCacheManager(context);
		((TurboRadioApplication)context.getApplicationContext()).setCache(manager);
	}
	
	public static TRCacheManager getCacheManager(Context context)
	{
		return ((TurboRadioApplication)context.getApplicationContext()).getCache();
	}
	
	public ArrayList<Icon> getIconList()
	{
		// Reads the saved order, or ICONLIST if none was saved; split drops the trailing empty
		// entry, so "b;a;" gives [b, a].
		String list=mPreferences.getString(KEY_ICONLIST, ICONLIST);
		List<String> iconNames=Arrays.asList(list.split(";"));
		
		ArrayList<Icon> result=new ArrayList<Icon>();
		for(Icon icon:FuncIcons.icons)
		{
			// The result holds the same Icon objects as FuncIcons.icons, so the maxId refresh
			// below also changes those shared icons.
			result.add(icon);
		}
		
		// With saved order [b, a] and icons a, b, c, the result is b, a, c: names missing from the
		// saved order go last.
		Collections.sort(result, new IconComparator(iconNames));	
		
		//刷新Icon的maxId
		for(Icon icon:result)
		{
			icon.maxId=getIconMaxID(icon);
		}
		return result;
	}
	public void setIconList(List<Icon> icons)
	{
		String list="";
		for(Icon icon:icons)
		{
			// Produces the same "name;" form that getIconList parses back, for example "b;a;".
			list+=(icon.name+";");
		}
		mPreferences.edit().putString(KEY_ICONLIST,list).commit();
	}
	
	
	public boolean isCategoryHasMore(String name)//更多
	{
		return LOADED_CATEGORIES.containsKey(name) ? "1".equals(LOADED_CATEGORIES.get(name)):false;
	}
	
	
//奖池，期数
	public void setPerdid(String perdid, String KEY_PERDID)
	{
		mPreferences.edit().putString(KEY_PERDID, perdid).commit(); 
	}
	public String getPerdid(String KEY_PERDID)
	{
		// Returns "" when no value is stored for that key.
		return mPreferences.getString(KEY_PERDID, "");
	}
	public void setBonusMoney(String money)
	{
		mPreferences.edit().putString(BONUS_MONEY, money).commit();
	}
	public String getBonusMoney()
	{
		// Returns "??" until a bonus amount has been saved.
		return mPreferences.getString(BONUS_MONEY, "??");
	}
	public void clearPeriodInfo()
	{
		// Removes each period key, each end time key and the bonus amount, committing after every
		// removal.
		mPreferences.edit().remove(BALL2_PERDID).commit();
		mPreferences.edit().remove(BALL3_PERDID).commit();
		mPreferences.edit().remove(BALL7_PERDID).commit();
		
		mPreferences.edit().remove(BALL2_ENDTIME).commit();
		mPreferences.edit().remove(BALL3_ENDTIME).commit();
		mPreferences.edit().remove(BALL7_ENDTIME).commit();
		
		mPreferences.edit().remove(BONUS_MONEY).commit();
	}
	public void setEndTime(String endtime, String KEY_ENDTIME)
	{
		mPreferences.edit().putString(KEY_ENDTIME, endtime).commit();
	}
	public String getEndTime(String KEY_ENDTIME)
	{
		// Returns null, not "", when no end time is stored.
		return mPreferences.getString(KEY_ENDTIME, null);
	}
	
	public void setIconMaxID(Icon icon)
	{
		setMaxID(icon.name,icon.maxId);
	}
	public void setMaxID(String name,String id)
	{
		// Stored under "iconid_" plus the icon name; getMaxID returns "" when nothing is saved.
		mPreferences.edit().putString(KEY_ICONID+name,id).commit();
	}
	
	public String getIconMaxID(Icon icon)
	{
		return getMaxID(icon.name);
	}
	
	public String getMaxID(String name)
	{
		return mPreferences.getString(KEY_ICONID+name, "");
	}
	
	public String getValue(String key)
	{
		// Keys are stored under the "n_" prefix, so the same key string never touches the fixed
		// keys above; a missing value reads back as "".
		return mPreferences.getString(KEY_NAME+key, "");
	}
	
	public void setValue(String key,String value)
	{
		mPreferences.edit().putString(KEY_NAME+key,value).commit();
	}
	
	public HashMap<String,Integer> getProgramAlarm()
	{
		HashMap<String,Integer> results=new HashMap<String, Integer>();
		// A stored "p1=1;p2=3;" gives {p1=1}: only the values 1 and 2 are kept. An empty string
		// splits to one empty item, which the length check skips.
		String list=mPreferences.getString(KEY_PROGRAMALARM, "");//"id1=1;i2=2;"
		String[] items=list.split(";");
		for(String item:items)
		{
			String[] pair=item.split("=");
			if(pair.length<2 || "".equals(pair[0])) continue;
			if("1".equals(pair[1])) results.put(pair[0], 1);
			else if("2".equals(pair[1])) results.put(pair[0], 2);
		}
		return results;
	}
	public void setProgramAlarm(Map<String, Integer> alarm)
	{
		// Alarms are kept only for ids present in programList; when programList is null the list
		// stays empty and the saved string is cleared.
		List<String> ids=new ArrayList<String>();
		if(programList!=null)
		{
			for(Program p:programList)
			{
				ids.add(p.id);
			}
		}
		
		String results="";
		Set<Map.Entry<String, Integer>> entries=alarm.entrySet();
		for(Map.Entry<String, Integer> item:entries)
		{
			if(ids.contains(item.getKey()))
			{
				// The whole key is rewritten in the map's iteration order, so each call replaces
				// any earlier alarms.
				results+=(item.getKey()+"="+String.valueOf(item.getValue())+";");
			}
		}
		mPreferences.edit().putString(KEY_PROGRAMALARM,results).commit();
	}
	
	

	
	
	public void setUser(UserSession session){
		// The password, flags and user id come from the static UserSession fields. Only username,
		// real name and mobile come from the session argument.
		String pwd=UserSession.encrypt(UserSession.password);
		SharedPreferences.Editor editor=mPreferences.edit();
		editor.putBoolean(KEY_USERSAVEPWD, UserSession.isSavePwd);
		editor.putBoolean(KEY_USERAUTOLOGON, UserSession.isAutoLogin);
		editor.putString(KEY_USERID,UserSession.userid);
		
		editor.putString(KEY_USERPWD,pwd);
		
		editor.putString(KEY_USERNAME, session.username);
		editor.putString(KEY_USEREALNAME, session.real_name);
		editor.putString(KEY_USERMOBLIE, session.mobile);
		// All seven values go in one editor commit.
		editor.commit();
	}
	public void setUserPassword(UserSession session){
		// Reads the static UserSession.password, as setUser does, and overwrites only the stored
		// password.
		String pwd=UserSession.encrypt(UserSession.password);
		SharedPreferences.Editor editor=mPreferences.edit();
		editor.putString(KEY_USERPWD,pwd);
		editor.commit();
	}
	public void setUserRealName(UserSession session){
		SharedPreferences.Editor editor=mPreferences.edit();
		editor.putString(KEY_USEREALNAME, session.real_name);
		editor.commit();
	}
	public UserSession getUser(){
		UserSession session=new UserSession();
		
		UserSession.isSavePwd=mPreferences.getBoolean(KEY_USERSAVEPWD,false);
		UserSession.isAutoLogin=mPreferences.getBoolean(KEY_USERAUTOLOGON,false);
		UserSession.userid=mPreferences.getString(KEY_USERID, "");
		
		session.mobile=mPreferences.getString(KEY_USERMOBLIE, "");
		session.username=mPreferences.getString(KEY_USERNAME, "");
		session.real_name=mPreferences.getString(KEY_USEREALNAME, "");
		
		String pwd=mPreferences.getString(KEY_USERPWD, "");
		// An empty stored password is assigned as is; only a non-empty one goes through decrypt.
		if("".equals(pwd) || pwd==null) UserSession.password=pwd;
		else UserSession.password=UserSession.decrypt(pwd);
		
		return session;
	}
	
	public void validataUser(UserInfo user){
		//真实姓名、性别、昵称、出生日期、身份证号
		if(user.real_name==null || user.real_name.trim().equals("")||
				user.sex==null || user.sex.trim().equals("")||
				user.nick_name==null || user.nick_name.trim().equals("")||
				user.birthday==null || user.birthday.trim().equals("")||
				user.id_num==null || user.id_num.trim().equals("")){
			// "N" if any of real name, sex, nickname, birthday or id number is null or blank after
			// trim; "Y" only when all five have text.
			mPreferences.edit().putString(INFO_UNCOMPLETE, "N").commit();
		}else{
			mPreferences.edit().putString(INFO_UNCOMPLETE, "Y").commit();
		}
	}
	
	public boolean getValidataUser(){
		String value=mPreferences.getString(INFO_UNCOMPLETE, "");
		// A missing key reads as "", so this is false until validataUser has stored "Y".
		return value.equals("Y")?true:false;
	}
	
	class IconComparator implements Comparator<Icon>
	{
		List<String> iconNames;
		
		public IconComparator(List<String> iconNames)
		{
			this.iconNames=iconNames;
		}
		
		@Override
		public int compare(Icon icon1, Icon icon2) {
			// indexOf returns -1 for a name absent from the saved order; such icons sort after
			// every listed one and tie with each other.
			int id1=iconNames.indexOf(icon1.name);
			int id2=iconNames.indexOf(icon2.name);
			
			if(id1==-1 && id2==-1) return 0;
			else if(id1==-1) return 1;
			else if(id2==-1) return -1;
			return id1<id2 ? -1:1;
		}
	}

	//--------------------------------------------------------------
	public   List getList(Icon icon) throws TRException
	{
		return getList(icon.name,icon.entityClass);
	}
	public   List getList(String name,Class clz) throws TRException
	{
		// For example name "news" maps to the cache dir's data folder plus "news.xml".
		String path=dataFolder+name+".xml";
		return getList2(path,clz);
	}
	public   List getList2(String path,Class clz) throws TRException
	{
		try{
			return XmlSerializer.read(path,clz);
		}
		catch(Exception ex)
		{
			// Any read failure, including a missing file, reaches callers as TRException with the
			// cause attached.
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	public  void setList(Icon icon,List datas) throws TRException
	{
		setList(icon.name,datas);
	}
	
	public  void setList(String name,List datas) throws TRException
	{
		String path=dataFolder+name+".xml";
		setList2(path,datas);
	}
	
	public  void setList2(String path,List datas) throws TRException
	{
		try{
		
			File f=new File(path);
			// Creates the parent folders first, so a path outside dataFolder can still be written.
			f.getParentFile().mkdirs();
			XmlSerializer.write(path, datas);
		
		}
		catch(Exception ex)
		{
			throw new TRException(ex.getMessage(),ex);
		}
	}
	
	//--------------------------------------------------------------
	//mem
	public   List getMemList(String name,Class clz) throws TRException
	{
		if(MEM_CACHES.containsKey(name))
		{
			return (List)MEM_CACHES.get(name);
		}
		// When name is absent, a fresh empty list is returned but not stored, so adding to it
		// caches nothing; the class argument does not affect the result.
		return new ArrayList();
	}
	
	public  void setMemList(String name,List datas) throws TRException
	{
		// Stores the caller's list reference as is; a later put under the same name replaces it.
		MEM_CACHES.put(name, datas);
	}
}
