/*
 * Holds one profile row: its label, current value, editor kind, Android input type, whether it may
 * be empty, and an optional regex. validate returns a localized message, or null when the value
 * passes. It is Serializable so it can travel in intent extras to the editor screens.
 */
package com.bravodex.turboradio.setting.user;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.BaseActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class UserInfoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set at runtime from resources, so they stay null until a screen fills them.
	 */
	public static String MALE;
	public static String FEMALE;

	public static final String TRUE = "true";
	public static final String FALSE = "false";

	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public int id;
	public int imgId;
	public int editor;

	public String name;
	public String value;
	public int inputType;

	public boolean isCanEmpty;

	public String pattern;

	public UserInfoItem(int id, int imgId, String name, String value,
			int editor, int inputType, boolean isCanEmpty) {
		this(id, imgId, name, value, editor, inputType, isCanEmpty, "");
	}

	public UserInfoItem(int id, int imgId, String name, String value,
			int editor, int inputType, boolean isCanEmpty, String pattern) {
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
		String rst = null;
		// An empty value fails only when the item is required. A pattern is tested only on a
		// non-empty value, and String.matches requires it to match the whole string.
		if (!isCanEmpty && (this.value == null || "".equals(this.value))) {
			// Messages come from the current BaseActivity's resources; v_invalidate receives the
			// value, then the name.
			rst = String.format(BaseActivity.getCurrent().getText(R.string.v_required1).toString(), this.name);
		} else if (pattern != null && !"".equals(pattern) && this.value != null && !"".equals(this.value)
				&& !this.value.matches(pattern)) {
			rst = String.format(BaseActivity.getCurrent().getText(R.string.v_invalidate).toString(), this.value, this.name);
		}
		return rst;
	}
}
