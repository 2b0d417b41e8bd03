/*
 * Builds one row of the user-info edit form from a UserInfoItem. It inflates user_eidt_item, fills
 * in label, value and hint, and changes the row's behaviour according to item.imgId. One type of
 * row gets a date picker, one a 16-character limit, two a list-icon button with the field hidden,
 * and one a gender checkbox in place of the text field. getValue reads the checkbox when one
 * exists, otherwise the text field. Each constructor runs inishView before bindInfo, because
 * bindInfo writes into the views inishView creates.
 */
package com.branoren.turboradio.setting;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.common.CommonUtil;
import com.branoren.turboradio.common.view.TRCheckBox;
import com.branoren.turboradio.setting.user.UserInfoItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserInfoItemLayout extends LinearLayout {

	private android.view.LayoutInflater infalter = null;
	UserInfoItem item = null;
	private TextView textView = null;
	private EditText editText = null;
	private Button button = null;
	private Context context = null;
	private ImageView image = null;
	public TRCheckBox checkBox = null;
	/**
	 * Passed on to TRCheckBox for the gender row; the two-argument constructor leaves it null.
	 */
	public View parent = null;

	public UserInfoItemLayout(Context context, UserInfoItem item, View parent) {
		super(context);
		this.parent = parent;
		this.context = context;
		this.item = item;
		infalter = LayoutInflater.from(context);
		// item must already be set, since inishView reads its inputType, imgId and value.
		inishView();
		bindInfo();
	}

	public UserInfoItemLayout(Context context, UserInfoItem item) {
		super(context);
		this.context = context;
		this.item = item;
		infalter = LayoutInflater.from(context);
		inishView();
		bindInfo();
	}

	private void bindInfo() {
		textView.setText(item.name);
		editText.setText(item.value);
		editText.setHint(item.name);
	}

	public String getValue() {
		// checkBox is created only for the gender row, so every other row returns the text field's
		// content.
		if (null != checkBox)
			return checkBox.getValue();
		else if (null != editText)
			return editText.getText().toString();
		else
			return null;
	}

	public void hiddenLine() {
		image.setVisibility(View.GONE);
	}

	private void inishView() {
		ViewGroup itemLayout = (ViewGroup) infalter.inflate(R.layout.user_eidt_item,
				null);
		textView = (TextView) itemLayout.findViewById(R.id.text_user_item);
		LinearLayout layout = (LinearLayout) itemLayout
				.findViewById(R.id.edit_layout);
		editText = (EditText) itemLayout.findViewById(R.id.edit_user_item);
		button = (Button) itemLayout.findViewById(R.id.clear_btn);

		// Empties the field; the button is shown only while the field has focus, except on the
		// list-icon rows.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editText != null) {
					editText.setText("");
				}
			}
		});

		image = (ImageView) itemLayout.findViewById(R.id.list_line_image);

		editText.setInputType(item.inputType);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On focus the cursor moves to the end of the text and the clear button appears;
				// it hides again when focus leaves.
				if (hasFocus) {
					editText.setSelection(editText.getText().toString()
							.length());
					button.setVisibility(View.VISIBLE);
				} else {
					button.setVisibility(View.GONE);
				}
			}
		});

		// Date row: the cursor is hidden and a click opens a picker seeded from the text parsed as
		// yyyy-MM-dd. Empty or unparsable text leaves the calendar at now, so the picker opens on
		// today.
		if (item.imgId == R.drawable.setting_personal_info_5) {
			editText.setCursorVisible(false);
			editText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (editText != null && !editText.equals("")) {
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						try {
							calendar.setTime(formatter.parse(editText.getText()
									.toString()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						showDatePicker(calendar);
					} else {
						showDatePicker(Calendar.getInstance());
					}
				}
			});
		}

		if (item.imgId == R.drawable.setting_personal_info_2) {
			// This replaces any existing filters with a 16-character cap.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		}

		// These rows show the button with a list icon and make the field INVISIBLE, so it keeps
		// its space but cannot be seen.
		if (item.imgId == R.drawable.setting_personal_info_12
				|| item.imgId == R.drawable.setting_personal_info_11) {
			button.setBackgroundResource(R.drawable.list_icon);
			button.setVisibility(View.VISIBLE);
			editText.setVisibility(View.INVISIBLE);
		}

		// Gender row: the edit layout is emptied and refilled with a TRCheckBox offering the first
		// two entries of userinfo_gender, preset to item.value. The checkbox gets a 10dp right
		// margin, and the clear button is re-added after it.
		if (item.imgId == R.drawable.setting_personal_info_3) {
			String[] genders = getResources().getStringArray(
					R.array.userinfo_gender);
			layout.removeAllViews();
			checkBox = new TRCheckBox(context, genders[0], genders[1],
					item.value, parent);
			LayoutParams layParam = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layParam.rightMargin = CommonUtil.dip2px(context, 10);
			layout.addView(checkBox, layParam);
			layout.addView(button);
		} else {
			// Non-gender rows: tapping anywhere on the row moves focus into the field.
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != editText)
						editText.requestFocus();
				}
			});
		}
		addView(itemLayout);
	};

	private void showDatePicker(Calendar calendar) {
		// Calendar and DatePickerDialog both number months from 0, so the month is passed through
		// unchanged.
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The chosen date keeps the current time of day, so picking today is not after the
				// later "now" and is accepted; any future date only shows a toast.
				Calendar intoCalendar = Calendar.getInstance();
				intoCalendar.set(Calendar.YEAR, year);
				intoCalendar.set(Calendar.MONTH, monthOfYear);
				intoCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				if (intoCalendar.after(Calendar.getInstance())) {
					Toast.makeText(context, R.string.setting_personal_birthday,
							300).show();
				} else
					updateDate(intoCalendar);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 0,
				calendar.get(Calendar.DAY_OF_MONTH)).show();

	}

	private void updateDate(Calendar calendar) {
		// Uses the same yyyy-MM-dd pattern the click handler parses, so reopening the picker
		// starts at the stored date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		this.editText.setText(formatter.format(calendar.getTime()));
	}

}
