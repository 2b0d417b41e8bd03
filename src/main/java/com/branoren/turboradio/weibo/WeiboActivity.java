/*
 * Compose screen for a weibo post or repost. Text typed into etContent drives a live count of the
 * characters left out of 140, and emotion phrases from a grid are inserted at the cursor. A camera
 * or gallery picture is copied to one local file whose path is kept in picPath. doPost checks the
 * text and starts a worker thread running doSend, which picks the bound account, loads its token
 * into the user Weibo instance, uploads or reposts, and sends MSG_SENDED or MSG_NO_ACCOUNT to the
 * handler for onHandleMessage.
 */
package com.branoren.turboradio.weibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoren.turboradio.R;
import com.branoren.turboradio.api.EndUserApi;
import com.branoren.turboradio.api.EndUserWeibo;
import com.branoren.turboradio.api.InternativeApi;
import com.branoren.turboradio.api.WeiboApi;
import com.branoren.turboradio.common.BitmapUtil;
import com.branoren.turboradio.common.Global;
import com.branoren.turboradio.common.TRActivity;
import com.branoren.turboradio.common.TRException;
import com.branoren.turboradio.common.weibo.basicModel.WeiboItem;
import com.branoren.turboradio.setting.weibo.WeiboSettingActivity;
import com.branoren.turboradio.weibo.oauth.Token;
import com.branoren.turboradio.weibo.oauth.Weibo;
import com.branoren.turboradio.weibo.oauth.WeiboException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 发微博/转发微博: a new post with text, emotions and a picture, or with the extra "weibo" a repost
 * of that WeiboItem. It is sent from the user's default bound weibo account.
 */
public class WeiboActivity extends TRActivity {
	protected static final int MAX_LENGTH = 140;// 微博最多字数
	protected static final long MAX_PIC_SIZE = 5 * 1024 * 1024;// 图片最大5M
	protected static final int ERROR_REPEAT = 20019;// 微博"重复内容"的错误码
	/**
	 * These request codes tell the camera result from the gallery result in onActivityResult.
	 */
	protected static final int REQ_CAMERA = 11;
	protected static final int REQ_GALLERY = 12;
	protected static final int MSG_SENDED = 100;
	/**
	 * These are message codes sent to the handler from the worker thread; any other code goes to
	 * the superclass.
	 */
	protected static final int MSG_NO_ACCOUNT = 101;

	protected WeiboItem item;// 要转发的微博，为null时发新微博
	protected EditText etContent;
	protected TextView tvNum;
	protected ImageView ivPicture;
	protected GridView gvFaces;
	/**
	 * null means no picture. It is changed only through setPicture, so the thumbnail always
	 * matches it.
	 */
	protected String picPath;// 要上传的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo);
		initContent();
	}

	protected void initContent() {
		// The choice between a new post and a repost is made once here and is not changed later.
		item = (WeiboItem) getIntent().getSerializableExtra("weibo");
		etContent = (EditText) findViewById(R.id.content);
		tvNum = (TextView) findViewById(R.id.text_num);
		ivPicture = (ImageView) findViewById(R.id.picture);
		gvFaces = (GridView) findViewById(R.id.weibo_face_layout);
		for (int id : new int[] { R.id.close, R.id.post, R.id.img, R.id.add, R.id.clear_btn, R.id.picture })
			findViewById(id).setOnClickListener(this);
		// The original is shown as "name:text", or as the text alone when it has no user. The
		// picture button is hidden because doSend passes no picture to a repost.
		if (item != null) {
			((TextView) findViewById(R.id.title)).setText(R.string.weibo_repost);
			findViewById(R.id.text1_parent).setVisibility(View.VISIBLE);
			WeiboUtils.setWeiboText(this, (TextView) findViewById(R.id.text1),
					item.user == null ? item.text : item.user.name + ":" + item.text);
			// 转发不带图片
			findViewById(R.id.add).setVisibility(View.GONE);
		}
		// 表情: a tap puts the face's phrase in at the cursor
		WeiboUtils.inisWeiboEmotino(this);
		gvFaces.setAdapter(new WeiboEmotionAdapter());
		gvFaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String phrase = WeiboUtils.listFaces.get(position).phrase;
				// Math.max turns a selection of -1 (no cursor) into 0. With "ab" and the cursor at
				// 1, the phrase goes between a and b.
				etContent.getText().insert(Math.max(etContent.getSelectionStart(), 0), phrase);
			}
		});
		// afterTextChanged also fires for setText("") and phrase inserts, so every change updates
		// the counter.
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				doUpdateNum();
			}
		});
		// This first call shows 140 before anything is typed.
		doUpdateNum();
	}

	/** 剩余字数, red below zero */
	protected void doUpdateNum() {
		// The count uses the raw, untrimmed text, so 150 characters show -10 in red. doPost checks
		// the trimmed text instead.
		int left = MAX_LENGTH - etContent.length();
		tvNum.setText(String.valueOf(left));
		tvNum.setTextColor(left < 0 ? Color.RED : Color.GRAY);
	}

	/**
	 * Cancel only closes the dialog; onOk runs only on OK.
	 */
	protected void showConfirm(int msgId, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(this).setTitle(R.string.confirm).setMessage(msgId)
				.setPositiveButton(R.string.ok, onOk).setNegativeButton(R.string.cancel, null)
				.create().show();
	}

	protected void doBack(View v) {
		// The confirmation appears only when text or a picture would be lost.
		if (etContent.length() > 0 || picPath != null) {
			showConfirm(R.string.weibo_back_warning, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else
			finish();
	}

	@Override
	public void onBackPressed() {
		// The first Back closes an open emotion grid; a later Back goes through doBack.
		if (gvFaces.getVisibility() == View.VISIBLE)
			gvFaces.setVisibility(View.GONE);
		else
			doBack(null);
	}

	/**
	 * The keyboard is hidden before the grid is shown, so the two are never on screen together.
	 */
	protected void doFace(View v) {
		if (gvFaces.getVisibility() == View.VISIBLE) {
			gvFaces.setVisibility(View.GONE);
		} else {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			gvFaces.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty field gives no dialog. The picture is kept either way.
	 */
	protected void doClear(View v) {
		if (etContent.length() > 0) {
			showConfirm(R.string.weibo_clean_warning, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					etContent.setText("");
				}
			});
		}
	}

	/** 拍照、从相册选择，已有图片时还可删除 */
	protected void doPicture(View v) {
		// The indices are 0 camera, 1 gallery and 2 remove. Remove is listed only when a picture
		// exists, so any other index can only come from it.
		String[] items = picPath == null
				? new String[] { getString(R.string.weibo_pic_camera), getString(R.string.weibo_pic_gallery) }
				: new String[] { getString(R.string.weibo_pic_camera), getString(R.string.weibo_pic_gallery),
						getString(R.string.weibo_pic_clear) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
				else if (which == 1)
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_GALLERY);
				else
					setPicture(null);
			}
		}).create().show();
	}

	/**
	 * Unlike the remove item of doPicture, this asks for confirmation first.
	 */
	protected void doDeleteImage(View v) {
		showConfirm(R.string.weibo_delete_image, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setPicture(null);
			}
		});
	}

	/**
	 * The camera's picture (the "data" bitmap) or the gallery's is kept as a local file to upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, results without data and other request codes are ignored.
		if (resultCode != RESULT_OK || data == null
				|| (requestCode != REQ_CAMERA && requestCode != REQ_GALLERY))
			return;
		try {
			// Both sources write this same file, so a new picture overwrites the old one.
			File file = new File(Global.LOCAL, "weibo/pic.jpg");
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				// The camera gives a bitmap, saved as JPEG at quality 90. The gallery gives a
				// content URI, copied in 4096-byte chunks.
				if (requestCode == REQ_CAMERA) {
					((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				} else {
					InputStream in = getContentResolver().openInputStream(data.getData());
					try {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1)
							out.write(buf, 0, n);
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
			// The limit is 5 * 1024 * 1024 = 5242880 bytes. A larger file is written first, then
			// dropped with a message.
			if (file.length() > MAX_PIC_SIZE) {
				Toast.makeText(this, R.string.weibo_pic_oversize, Toast.LENGTH_SHORT).show();
				setPicture(null);
			} else
				setPicture(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			// 本地文件已被覆盖，去掉旧图片
			setPicture(null);
		}
	}

	/** path null removes the picture */
	protected void setPicture(String path) {
		// The path and the image view are changed together; doBack and doPicture decide by
		// picPath.
		picPath = path;
		if (path == null) {
			ivPicture.setImageDrawable(null);
			ivPicture.setVisibility(View.GONE);
		} else {
			// 缩略图
			ivPicture.setImageBitmap(BitmapUtil.load(path, true));
			ivPicture.setVisibility(View.VISIBLE);
		}
	}

	protected void doPost(View v) {
		// The text is trimmed, so a text of spaces only counts as empty.
		String text = etContent.getText().toString().trim();
		if (text.length() == 0) {
			// 转发可以不写内容
			if (item == null) {
				Toast.makeText(this, R.string.msg_weibo_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			text = getString(R.string.weibo_repost);
		}
		// The 140 limit is checked on the final text, including the substituted repost text.
		if (text.length() > MAX_LENGTH) {
			Toast.makeText(this, R.string.msg_weibo_length, Toast.LENGTH_SHORT).show();
			return;
		}
		final String status = text;
		// The progress dialog is dismissed in the thread after success or after either caught
		// exception.
		final ProgressDialog pd = doShowProgress(R.string.msg_loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					doSend(status);
				} catch (WeiboException e) {
					e.printStackTrace();
					// Status 20019 picks the repeat message; any other status picks the generic
					// weibo error.
					doShowInfo(e.getStatusCode() == ERROR_REPEAT ? R.string.msg_weibo_repeat
							: R.string.msg_weibo_error);
				} catch (Exception e) {
					handleServerError(e);
				}
				pd.dismiss();
			}
		}).start();
	}

	/** Runs on a worker thread. */
	protected void doSend(String status) throws Exception {
		// Without an account no request is made; the caller still dismisses the progress dialog.
		EndUserWeibo account = getAccount();
		if (account == null) {
			handler.sendEmptyMessage(MSG_NO_ACCOUNT);
			return;
		}
		// The account's token goes into the user Weibo instance and the static field before the
		// request. An unreadable expiry becomes 0.
		AuthorizeActivity.ACCESS_TOKEN_KEY_User = account.weibo_access_token;
		Weibo weibo = Weibo.getUserInstance();
		weibo.setAccessToken(new Token(account.weibo_access_token,
				AuthorizeActivity.parseDate(account.expirein_date)));
		// A new post uploads picPath, which may be null; a repost sends only the text and item.id.
		String result = item == null ? WeiboApi.upload(this, weibo, picPath, status, null, null)
				: WeiboApi.repost(this, weibo, status, item.id);
		// 记录从电台发出的微博
		String id = new JSONObject(result).optString("id");
		// optString returns "" when the answer has no id, and then nothing is recorded.
		if (!"".equals(id))
			InternativeApi.weiboRecord(id);
		// The nickname travels as the message object for the success message.
		handler.sendMessage(handler.obtainMessage(MSG_SENDED, account.weibo_nickname));
	}

	/**
	 * The default account of the login; without one, the default (else the first) of the bound
	 * accounts. null when none is bound.
	 */
	protected EndUserWeibo getAccount() throws TRException {
		// The account is looked up only while the cache is empty. For [A, B(default), C(default)]
		// the loop takes A, then B, and stops at B; for [A, C] it keeps A; an empty list leaves
		// null.
		if (mCache.WEIBO_DEFAULT == null) {
			for (EndUserWeibo w : EndUserApi.getWeiboList()) {
				if (mCache.WEIBO_DEFAULT == null || "true".equalsIgnoreCase(w.is_default))
					mCache.WEIBO_DEFAULT = w;
				if ("true".equalsIgnoreCase(w.is_default))
					break;
			}
		}
		return mCache.WEIBO_DEFAULT;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// On MSG_NO_ACCOUNT the settings screen opens while this screen stays, so the text is
		// kept.
		if (MSG_SENDED == msg.what) {
			Toast.makeText(this, getString(R.string.weibo_sended1) + msg.obj + getString(R.string.weibo_sended2),
					Toast.LENGTH_SHORT).show();
			finish();
		} else if (MSG_NO_ACCOUNT == msg.what) {
			// 没有绑定微博账号：先去绑定
			startActivity(new Intent(this, WeiboSettingActivity.class));
		} else
			super.onHandleMessage(msg);
	}
}
