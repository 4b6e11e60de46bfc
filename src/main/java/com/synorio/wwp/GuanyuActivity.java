/*
 * Shows a fixed about page. onCreate loads the layout, reads the exit-dialog strings and fills a
 * scrolling TextView with HTML text; the back key just finishes the activity.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.widget.TextView;

public class GuanyuActivity extends Activity {

	TextView textView;
	/**
	 * Static, so each onCreate overwrites the values seen by every instance. Both are read only by
	 * openOptionsDialog2.
	 */
	private static String exitcontent;
	private static String exittitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		exittitle = getString(R.string.exittitle);
		exitcontent = getString(R.string.exitcontent);
		setlisten();
		show();
	}
	private void setlisten(){

	}


	private void show() {
	
		textView=(TextView) findViewById(R.id.about_text);
		// Html.fromHtml turns the P, BR and font-colour tags into styled text. The runs of &nbsp;
		// indent the first line of each paragraph.
		textView.setText(Html
				.fromHtml("<P>&nbsp;&nbsp;&nbsp;&nbsp;示例日報是一份面向香港社會各界的綜合性主流大報，自一九四八年創刊以來，以愛國愛港為宗旨，堅持“全面、客觀、及時、準確”的原則，其權威性得到香港社會各界的肯定和認同。</P><P>&nbsp;&nbsp;&nbsp;&nbsp;具有六十多年歷史的示例日報，見證新中國誕生和發展的歷史，記載香港踐行“一國兩制”的歷程，是香港與內地之間企業及民眾訊息交流、深入了解的重要橋樑；其對中央政府方針政策的權威解讀，對港澳台時政及民生的深入報道，廣受讀者關注。</P><P>&nbsp;&nbsp;&nbsp;&nbsp;示例日報背靠祖國，立足香港，面向世界，每日出版約六十版，除在香港、內地出版發行外，還通過網絡傳輸，同步印刷發行美國、加拿大、歐洲、馬來西亞、印尼、菲律賓、韓國等十餘種海外版，發行量近期大量增加，已躋身香港中文報紙銷量的前列，每日僅在台灣與海外總銷量逾八十萬份，讀者遍及五大洲，總人數超過三百萬。近年來，示例日報鋭意改革，力求創新，致力成為覆蓋全球華人社會、極具影響力和公信力的華文大報。</P><P>&nbsp;&nbsp;&nbsp;&nbsp;示例日報在內地各省、市、自治區設立了三十二個辦事處，並成立了北京分社、上海分社、廣東分社、中原分社、浙江分社、黑龍江分社，以及澳門新聞中心、海峽西岸新聞中心。</P><P>&nbsp;&nbsp;&nbsp;&nbsp;示例日報是香港特區政府指定為刊登法律性質廣告的有效刊物，並得到中國政府相關機構批准，可在中國內地發行。</P><P>&nbsp;&nbsp;&nbsp;&nbsp;示例日報的業務正朝著集團化、多元化發展。目前，除本身的新聞報道、印刷發行和廣告拓展業務之外，還在香港及內地擁有八間全資附屬公司，業務領域涵蓋廣告推廣、資訊服務、招商策劃、圖書出版、上市推介、論壇博覽和投資諮詢等。</P><BR><P><font color='#187d84'>社　長﹕陳大文先生<BR>總編輯﹕黃小明先生<BR>總經理﹕林志強先生<BR>地　址﹕示例市 示例區示例道一號示例中心1樓<BR>  1/F, Example Centre, 1 Example Road, Example City<BR>電　話﹕5550 0100<BR>傳　真﹕5550 0101<BR>網　址﹕http://www.paper.example<BR>電　郵﹕editor@paper.example<BR></font></P>"));
		// Lets the TextView scroll its own long text without an enclosing ScrollView.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
	
	}

	/**
	 * Back closes only this screen, returning to whichever activity launched it. The search key is
	 * consumed, and other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bRet = true;
		} else {
			if (event.getKeyCode() != KeyEvent.KEYCODE_SEARCH) {
				bRet = super.onKeyDown(keyCode, event);
			} else {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Confirm dialog built from the strings read in onCreate. Confirming calls System.exit(0),
	 * ending the process, while cancelling only dismisses the dialog.
	 */
	private void openOptionsDialog2() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(exittitle);
		ad.setMessage(exitcontent);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {
				System.exit(0);
				finish();
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		ad.show();
	}


}
