package com.synorio.wwp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SinaWebViewActivity extends Activity{
	
	public static SinaWebViewActivity sinaWebViewActivity_instance=null;

	@Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      // Published before the layout is set, so other code can reach this screen as soon as
	      // onCreate starts; onDestroy clears it.
	      sinaWebViewActivity_instance=this;
	      // The progress bar that setProgress below drives must be asked for before the layout.
	      requestWindowFeature(Window.FEATURE_PROGRESS);
	      
	      this.setContentView(R.layout.sina_web_view); 
	      
	      Bundle bundle=getIntent().getExtras();
	      String authUrl=bundle.getString("url");
	      
	      WebView wv=(WebView)findViewById(R.id.sina_auth);
	      
	      wv.getSettings().setJavaScriptEnabled(true);
	      wv.getSettings().setSupportZoom(true);
	      wv.getSettings().setBuiltInZoomControls(true);
	      wv.loadUrl(authUrl);
	      wv.setWebChromeClient(new WebChromeClient(){

	    	    @Override
	    	    public void onProgressChanged(WebView view, int progress) {

	    	    	// The title shows the load percentage, 0 to 100, on each progress update.
	    	    	SinaWebViewActivity.this.setTitle("稍等片刻，页面加载中…"+progress+"%");
	    	    	// Activity progress runs 0 to 10000, so the WebView's 0..100 is scaled by 100,
	    	    	// e.g. 45% becomes 4500.
	    	    	SinaWebViewActivity.this.setProgress(progress * 100);

	    	    }

	    	});
   }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sinaWebViewActivity_instance == this)
			sinaWebViewActivity_instance = null;
	}
}
