/*
 * Renders Weibo text in a TextView, turning bracketed tags such as "[x]" into emotion images and
 * coloring unknown tags blue. Emotion names come from a string-array resource and are paired in
 * order with consecutive drawable ids starting at face001, built once into a shared map and list.
 */
package com.bravodex.turboradio.weibo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bravodex.turboradio.R;
import com.bravodex.turboradio.common.Global;
import com.bravodex.turboradio.common.weibo.basicModel.WeiboEmotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class WeiboUtils {
	static Pattern RADIO_AT;
	public final static Pattern NAME_Pattern = Pattern.compile(
			"@([\\u4e00-\\u9fa5\\w\\-\\—]{2,30})", Pattern.CASE_INSENSITIVE);
	public final static Pattern FACE_Pattern = Pattern.compile(
			"@([\\u4e00-\\u9fa5\\w\\-\\—]{2,30})", Pattern.CASE_INSENSITIVE);
	public static Map<String, Integer> mapFaces = null;
	public static List<WeiboEmotion> listFaces = null;

	/**
	 * Pairing relies on face001, face002 and so on having consecutive resource ids in the same
	 * order as the names array; only the first call builds the tables.
	 */
	public static void inisWeiboEmotino(Context context) {
		if (mapFaces == null) {
			mapFaces = new HashMap<String, Integer>();
			listFaces = new ArrayList<WeiboEmotion>();
			int faceid = R.drawable.face001;
			String faces[] = context.getResources().getStringArray(
					R.array.weibo_face_name);
			for (String str : faces) {
				WeiboEmotion emtion = new WeiboEmotion();
				emtion.phrase = str;
				emtion.url = String.valueOf((faceid));
				mapFaces.put(str, faceid);
				listFaces.add(emtion);
				faceid++;
			}
		}
	}

	public static void setWeiboText(Context context, TextView textview,
			String weiboText) {
		if (weiboText == null || "".equals(weiboText)) {
			textview.setText("");
			return;
		}
		// The @nickname pattern is compiled from Global.channel on first use and kept for later
		// calls.
		if(RADIO_AT==null)
		RADIO_AT = Pattern.compile("@" + Global.channel.weibo_nickname,
				Pattern.CASE_INSENSITIVE);
		 RADIO_AT.matcher(weiboText);
		textview.setText(weiboText);
		setTextToImage(context, textview);
	}

	private static void setTextToImage(Context context, TextView textview) {
		if (mapFaces == null)
			inisWeiboEmotino(context);
		SpannableString spast = new SpannableString(textview.getText());
		// A trailing space is appended, and the loop then works on a copy that shrinks after each
		// tag.
		String note = textview.getText().toString() + " ";

		int start = 0, end = 0;
		int tmp = 0;
		// only a "]" after the next "[" closes a face tag
		while (note.indexOf("[") != -1 && note.indexOf("]", note.indexOf("[")) != -1) {
			start = note.indexOf("[");
			end = note.indexOf("]", start);
			String str = note.substring(start, end + 1);

			// 此处省略正则表达式匹配 直接indexOf
			if (mapFaces.get(str) != null) {
				Drawable d = context.getResources().getDrawable(
						mapFaces.get(str));
				d.setBounds(0, 0, context.getResources().getDimensionPixelSize(
						R.dimen.textsize_h2),
						context.getResources().getDimensionPixelSize(R.dimen.textsize_h2));// 这里设置表情的大小
				ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
				spast.setSpan(span, start + tmp, end + 1 + tmp,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spast.setSpan(new ForegroundColorSpan(Color.BLUE), start + tmp,
						end + 1 + tmp, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			// tmp tracks how much of the working copy has been cut, so start + tmp maps back into
			// the original; e.g. for "a[x]b[y]" the first tag spans 1..3, note becomes "b[y] ",
			// and its tag at 1..3 maps to 5..7.
			tmp += end + 1;
			note = note.substring(end + 1);
		}
		textview.setText(spast);
	}

}
