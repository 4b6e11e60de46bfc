/*
 * Runs the settings screen: the night, offline and push switches, cache clearing, e-mail and phone
 * subscriptions, and the Facebook, Sina and Tencent account rows. Each switch handler flips the
 * stored value first and then repaints its image from the new value through showSwitch. The
 * account rows depend on whether a token row exists in the database or the Facebook session is
 * signed in. showAccounts rereads all three rows on resume, after each Facebook auth or logout
 * event, and after an unbind. A Sina or Tencent bind opens a web sign-in page whose redirect
 * relaunches this screen with the token in its data URI, which onCreate hands to saveToken.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FaceBookSessionEvents;
import com.facebook.android.FaceBookUtil;
import com.synorio.util.Protocol;
import com.synorio.util.ServiceManager;
import com.synorio.util.TaskCallback;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.FileService;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings screen. Every screen starts it for a result and rereads the "night" preference
 * when it returns. It is also where the Sina and Tencent sign-in pages send their callback URI
 * (wwp://oauth/sina or wwp://oauth/tencent, routed here by the manifest).
 */
public class ShedingActivity extends Activity implements View.OnClickListener,
		FaceBookSessionEvents.AuthListener, FaceBookSessionEvents.LogoutListener {

	private static final String SINA_AUTH_URL = "http://api.weibo.com/oauth2/authorize?client_id=YOUR_SINA_APP_KEY"
			+ "&response_type=token&display=mobile&redirect_uri=wwp%3A%2F%2Foauth%2Fsina";
	/**
	 * Tencent sign-in page. Its redirect path is "/tencent", which saveToken handles in its else
	 * branch along with any path other than "/sina".
	 */
	private static final String TX_AUTH_URL = "http://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_TENCENT_APP_KEY"
			+ "&response_type=token&redirect_uri=wwp%3A%2F%2Foauth%2Ftencent";

	/**
	 * The "night" preferences file. Its isnight key is also read by other screens, such as
	 * TupianActivity, to dim themselves.
	 */
	private SharedPreferences spf;
	/**
	 * The "push_yaowen" preferences file. Its ispush key records whether the push service should
	 * run.
	 */
	private SharedPreferences sdp;
	/**
	 * Holds both token tables and the offline setting used by onClick, saveToken and showAccounts.
	 */
	private DatabaseService dbservice;
	private FaceBookUtil faceBookUtil;
	private TextView sizeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// The callers read the preferences again whatever the result, so it is set once here.
		setResult(RESULT_OK);
		spf = getSharedPreferences("night", MODE_PRIVATE);
		sdp = getSharedPreferences("push_yaowen", MODE_PRIVATE);
		dbservice = new DatabaseService(this);
		faceBookUtil = new FaceBookUtil(this);
		// These are paired with the removals in onDestroy, so auth and logout callbacks reach this
		// screen only while it exists.
		FaceBookSessionEvents.addAuthListener(this);
		FaceBookSessionEvents.addLogoutListener(this);

		// A launch from a sign-in redirect carries a data URI whose query holds the token. A
		// launch from another screen has no data and skips saveToken.
		Uri callback = getIntent().getData();
		if (callback != null) {
			saveToken(callback);
		}

		// Each listed view is routed to onClick, which switches on the view id. A view added here
		// needs a matching case there.
		int[] ids = { R.id.daynight, R.id.setting_tog, R.id.push_yaowen, R.id.setting_clear, R.id.mysc,
				R.id.emaildy, R.id.dingyue, R.id.setting_face, R.id.setting_sina, R.id.setting_tx,
				R.id.setting_soft_btn, R.id.ls_back_button };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		sizeView = (TextView) findViewById(R.id.setting_size);
		showSize();
		// Each switch starts from its stored value and shows off when the key has never been
		// written.
		showSwitch(R.id.daynight, spf.getBoolean("isnight", false));
		// "0" is offline reading: the screens read the database and the next start asks to download.
		showSwitch(R.id.setting_tog, "0".equals(((WwpApplication) getApplication()).getGlobalVariable()));
		showSwitch(R.id.push_yaowen, sdp.getBoolean("ispush", false));
		// Shows the installed versionName in the About row. If the lookup fails, the label keeps
		// its layout text.
		try {
			((TextView) findViewById(R.id.setting_soft_txt1)).setText(
					"關於軟件 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** The bound rows are read on open and again when a sign-in screen closes. */
	@Override
	protected void onResume() {
		super.onResume();
		showAccounts();
	}

	@Override
	protected void onDestroy() {
		FaceBookSessionEvents.removeAuthListener(this);
		FaceBookSessionEvents.removeLogoutListener(this);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.daynight:
			boolean isNight = !spf.getBoolean("isnight", false);
			spf.edit().putBoolean("isnight", isNight).commit();
			showSwitch(R.id.daynight, isNight);
			break;
		case R.id.setting_tog:
			// For example, a current global of "0" (offline) gives "1", and any other value gives
			// "0". The new value is written both to the database and to the application's global
			// so that screens opened afterwards see it.
			String offline = "0".equals(((WwpApplication) getApplication()).getGlobalVariable()) ? "1" : "0";
			dbservice.updateSettingOffline(offline);
			((WwpApplication) getApplication()).setGlobalVariable(offline);
			showSwitch(R.id.setting_tog, offline.equals("0"));
			break;
		case R.id.push_yaowen:
			boolean isPush = !sdp.getBoolean("ispush", false);
			sdp.edit().putBoolean("ispush", isPush).commit();
			// A new ServiceManager is made on each tap, and its icon is set before the service is
			// started or stopped.
			ServiceManager serviceManager = new ServiceManager(this);
			serviceManager.setNotificationIcon(R.drawable.js_p);
			if (isPush) {
				serviceManager.startService();
			} else {
				serviceManager.stopService();
			}
			showSwitch(R.id.push_yaowen, isPush);
			break;
		case R.id.setting_clear:
			// After the cached files are deleted, the size label is recomputed from what remains.
			FileService.removeAllFile(this);
			showSize();
			break;
		case R.id.mysc:
			startActivity(new Intent(this, ScNewsActivity.class));
			break;
		case R.id.emaildy:
			emailDialog();
			break;
		case R.id.dingyue:
			phoneDialog();
			break;
		case R.id.setting_face:
			// A signed-in Facebook row signs out, and any other state starts a login. The row
			// itself is repainted later by onAuthSucceed, onAuthFail or onLogoutFinish, not here.
			if (faceBookUtil.isAuthenticated()) {
				faceBookUtil.clearCredentials();
			} else {
				faceBookUtil.login();
			}
			break;
		case R.id.setting_sina:
		case R.id.setting_tx:
			// Both rows share one branch. The sina flag picks the lookup, the table to clear and
			// the sign-in URL.
			boolean sina = v.getId() == R.id.setting_sina;
			// A bound row unbinds: its token is removed from the table that keeps it.
			if (sina ? dbservice.findSinaToken() != null : dbservice.findTokenInfo() != null) {
				dbservice.deleteTable(sina ? "sinatoken" : "token");
				showAccounts();
				break;
			}
			// For an unbound row, this opens the sign-in page. Its redirect relaunches this
			// screen, saveToken stores the token, and onResume repaints the rows.
			Intent intent = new Intent(this, SinaWebViewActivity.class);
			intent.putExtra("url", sina ? SINA_AUTH_URL : TX_AUTH_URL);
			startActivity(intent);
			break;
		case R.id.setting_soft_btn:
			startActivity(new Intent(this, GuanyuActivity.class));
			break;
		case R.id.ls_back_button:
			finish();
			break;
		}
	}

	public void onAuthSucceed() {
		showAccounts();
	}

	/**
	 * A failed sign-in still repaints, so the row shows whatever binding exists now.
	 */
	public void onAuthFail(String error) {
		showAccounts();
	}

	/** Logout finishes on the Facebook runner's own thread. */
	public void onLogoutFinish() {
		runOnUiThread(new Runnable() {
			public void run() {
				showAccounts();
			}
		});
	}

	/** Sina gives an access token and its lifetime, Tencent an access token and an openkey. */
	private void saveToken(Uri uri) {
		// Tokens are taken from the query parameters. A row is inserted only when none is found;
		// otherwise the existing row is updated.
		if ("/sina".equals(uri.getPath())) {
			SinaToken token = new SinaToken();
			token.setToken(uri.getQueryParameter("access_token"));
			token.setExpires_in(uri.getQueryParameter("expires_in"));
			if (dbservice.findSinaToken() == null) {
				dbservice.saveSinaToken(token);
			} else {
				dbservice.updateSinaToken(token);
			}
		} else {
			TokenBean token = new TokenBean();
			token.setAccess_token(uri.getQueryParameter("access_token"));
			token.setAccess_sec(uri.getQueryParameter("openkey"));
			if (dbservice.findTokenInfo() == null) {
				dbservice.saveTokenInfo(token);
			} else {
				dbservice.updateTokenInfo(token);
			}
		}
		// Closes the sign-in web page if its static instance is still set.
		if (SinaWebViewActivity.sinaWebViewActivity_instance != null) {
			SinaWebViewActivity.sinaWebViewActivity_instance.finish();
		}
	}

	/**
	 * The buttons belong to the inflated layout, not to the dialog, so each one dismisses the
	 * dialog itself. A blank address, checked after trimming, keeps the dialog open and shows a
	 * toast.
	 */
	private void emailDialog() {
		final View view = getLayoutInflater().inflate(R.layout.emaildingyue, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("電郵訂閱").setView(view).show();
		view.findViewById(R.id.email_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.email_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String email = ((EditText) view.findViewById(R.id.useremailaddr2)).getText().toString().trim();
				if (email.equals("")) {
					Toast.makeText(ShedingActivity.this, "請輸入電郵地址", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				// The server's reply arrives later on the shared answer callback.
				Protocol.initEmail(email, answer);
			}
		});
	}

	/**
	 * Unlike the e-mail dialog, this one uses the builder's own buttons, which close the dialog by
	 * themselves. The request is sent only from the positive button.
	 */
	private void phoneDialog() {
		final View view = getLayoutInflater().inflate(R.layout.phonedingyue, null);
		new AlertDialog.Builder(this).setTitle("手機訂閱").setView(view)
				.setPositiveButton("訂閱", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("username", text(view, R.id.username));
						paramMap.put("userdress", text(view, R.id.userdress));
						paramMap.put("userphone", text(view, R.id.userphone));
						Protocol.initUser(paramMap, answer);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Shows the subscription server's answer; it comes on Protocol's own thread. */
	private final TaskCallback answer = new TaskCallback() {
		// The toast shows String.valueOf(result), so a null result appears as "null".
		public void onSucceed(final Object result) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ShedingActivity.this, String.valueOf(result), Toast.LENGTH_LONG).show();
				}
			});
		}

		public void onFailed(Object error) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ShedingActivity.this, "網絡出錯啦!", Toast.LENGTH_LONG).show();
				}
			});
		}
	};

	/**
	 * Reads the current text of an EditText inside the given dialog view.
	 */
	private static String text(View view, int id) {
		return ((EditText) view.findViewById(id)).getText().toString();
	}

	/**
	 * Shows FileService's size figure as returned. If counting throws, the label keeps its
	 * previous text.
	 */
	private void showSize() {
		try {
			sizeView.setText(FileService.countFileSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSwitch(int id, boolean on) {
		((ImageButton) findViewById(id)).setImageResource(on ? R.drawable.on : R.drawable.off);
	}

	/**
	 * The Facebook row follows the session state, while the Sina and Tencent rows follow whether
	 * their token row exists.
	 */
	private void showAccounts() {
		showAccount(R.id.setting_face, R.id.setting_face_txt, faceBookUtil.isAuthenticated());
		showAccount(R.id.setting_sina, R.id.setting_sina_txt, dbservice.findSinaToken() != null);
		showAccount(R.id.setting_tx, R.id.setting_tx_txt, dbservice.findTokenInfo() != null);
	}

	/**
	 * A bound row shows the logout background and the "bound" label, so the next tap on it
	 * unbinds.
	 */
	private void showAccount(int button, int text, boolean bound) {
		findViewById(button).setBackgroundResource(bound ? R.drawable.logout_button : R.drawable.login_button);
		((TextView) findViewById(text)).setText(bound ? "已綁定" : "未綁定");
	}
}
