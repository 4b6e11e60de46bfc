package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Started by WwpActivity when the server's version code is higher: says a new version exists;
 * agreeing opens the new package, kept beside version.txt, in the browser; declining closes.
 */
public class UpdateActivity extends Activity
{
	/**
	 * This package is opened in the browser to download; the activity has no layout apart from the
	 * dialog.
	 */
	private String apk_link="http://3g.news.example/soft/android/wwp.apk";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("版本更新");
		ad.setMessage("發現新版本，是否立即下載更新?");
		ad.setPositiveButton("更新", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int i)
			{
				// The browser handles the download, and this screen closes either way.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apk_link)));
				finish();
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int i)
			{
				finish();
			}
		});
		ad.show();
	}
}
