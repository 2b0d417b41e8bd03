/*
 * Holds one profile row: id, icon, label, current value, editor code, input type, whether it may
 * be empty and an optional regex. It is Serializable so whole rows can travel between screens as
 * intent extras. validate returns a localized error message, or null when the value is acceptable.
 * MALE and FEMALE are static labels that UserInfoActivity fills from resources. The yyyy-MM-dd
 * formatter is shared by all users of the class.
 */
package com.branoren.turboradio.setting.user;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.BaseActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * 个人资料项
 * 
 */
public class UserInfoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int imgId;
	public String name;
	public int inputType;
	public String value;
	public int editor;
	/** 可空标志 */
	public boolean isCanEmpty;
	/** 校验规则标志 */
	public String pattern;
	
	/**
	 * These stay null until UserInfoActivity loads them, and the gender editor depends on them.
	 */
	public static String MALE,FEMALE;
	
	public final static String TRUE = "true";
	public final static String FALSE = "false";
	
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	public UserInfoItem(int id, int imgId, String name, String value,
			int editor, int inputType, boolean isCanEmpty) {
		// An empty pattern means validate skips the format check.
		this(id, imgId, name, value, editor, inputType, isCanEmpty, "");
	}
	
	public UserInfoItem(int id, int imgId, String name, String value,
			int editor, int inputType, boolean isCanEmpty, String pattern) {
		super();
		this.id = id;
		this.imgId = imgId;
		this.name = name;
		this.value = value;
		this.editor = editor;
		this.inputType = inputType;
		this.isCanEmpty = isCanEmpty;
		this.pattern = pattern;
	}
	
	public String validate() {
		// The required check applies only when isCanEmpty is false, and it treats both null and ""
		// as empty.
		if (!isCanEmpty && (null == value || "".equals(value)))
			return String.format(BaseActivity.getCurrent().getText(R.string.v_required1).toString(), name);
		// The format check runs only when both the pattern and the value are non-empty, so an
		// empty optional value always passes. String.matches tests the whole string, so a QQ value
		// of "12a" against ^\d+$ returns the invalid message formatted with the value and the
		// label.
		if(this.pattern != null && !"".equals(this.pattern) && value != null && !"".equals(value)){
			if (value.matches(pattern))
				return null;
			return String.format(BaseActivity.getCurrent().getText(R.string.v_invalidate).toString(), value,name);
		}
		return null;
	}
}
