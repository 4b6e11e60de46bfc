/*
 * Shows a web page in a WebView, with a spinner while pages load. onCreate builds the main-thread
 * Handler first, init reads the link extra and configures the view, and loadurl loads the page.
 * Message 0 shows the ProgressDialog and message 1 hides it. Every load through loadurl, including
 * clicked links, sends 0, and reaching 100 percent progress sends 1.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ADWebViewActivity extends Activity {
	ProgressDialog pd;
	String link = "";
	WebView wv;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// The Handler must exist before init and loadurl run, because both the web clients and
		// loadurl send messages to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		init();
		loadurl(wv, link);
	}

	public void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			// With no extras at all, the portal home page opens; extras without a "link" key give
			// "0" instead.
			link = "http://www.newsportal.example";
		}else{
			link = bundle.getString("link") == null ? "0"
					: bundle.getString("link");
		}
		wv = (WebView) findViewById(R.id.wv);
		WebSettings webSettings = wv.getSettings();  
        webSettings.setJavaScriptEnabled(true);  
        // The argument is a percentage, so the page first appears at a quarter of its size.
        wv.setInitialScale(25);  
        // 设置此属性，可任意比例缩放。  
        wv.getSettings().setSupportZoom(true);  
        // 设置显示缩放按钮  
        wv.getSettings().setBuiltInZoomControls(true);  
        // 如果页面中链接，如果希望点击链接继续在当前浏览器中响应，  
        // 而不是新开Android的系统browser中响应该链接，必须覆盖webview的WebViewClient对象。  
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
        wv.setWebViewClient(new WebViewClient() {  

                    @Override  
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	                    // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边  
	                    loadurl(view, url);  
	                    // Returning true tells the WebView the app has handled the link itself.
	                    return true;  
                    }  
  
           });  
        
        wv.setWebChromeClient(new WebChromeClient() {  

                    @Override  
                    public void onProgressChanged(WebView view, int progress) {  
	                        // 页面加载完毕发送消息给Handler  
		                        if (progress == 100) {  
		                        	handler.sendEmptyMessage(1);  
		                        }  
	                        super.onProgressChanged(view, progress);  
                     }  

             });  
			// Created last, yet still in time: loadurl's posted Runnable runs only after onCreate
			// returns, so pd is set before message 0 reaches the handler.
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("數據載入中，請稍後...");
	}


	/**
	 * Posted to the main-thread handler, so the spinner message and loadUrl both run on the
	 * WebView's own thread.
	 */
	public void loadurl(final WebView view, final String url) {
		handler.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				view.loadUrl(url);
			}
		});
	}
}
