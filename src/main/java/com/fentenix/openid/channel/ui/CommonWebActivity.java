/*
 * Shows a web address, passed in the intent extra "key", in a WebView with JavaScript enabled. A
 * title bar above it offers only a back button. onCreate sets the window flags before
 * setContentView, then initTitleBar and initWebView wire up the views. The web and chrome clients
 * are created as fields, each given this activity.
 */
package com.fentenix.openid.channel.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.util.ResourceUtil;

@SuppressLint("SetJavaScriptEnabled")
public class CommonWebActivity extends Activity implements View.OnClickListener{
	WebChromeClient chromeClient =new CommonWebChromeClient(this);
	WebViewClient webViewClient=new CommonWebViewClient(this);
	private WebView webView;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the keyboard hidden at start and lets the layout resize when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(ResourceUtil.getLayout(this, "ipay_openid_common_web_layout"));
		context=this;
        initTitleBar();
		initWebView();
	}
	
	private void initTitleBar(){
		TextView title=(TextView) findViewById(ResourceUtil.getId(this, "dialog_master_title"));
		// The title is always the agreement text from resources, whatever page is loaded.
		title.setText(ResourceUtil.getText(this, "ipay_openid_user_agreenment_title"));
        View right_btn=findViewById(ResourceUtil.getId(this, "dialog_title_right_btn"));
        right_btn.setVisibility(View.GONE);
        ImageView left_Btn=(ImageView)findViewById(ResourceUtil.getId(this,"iv_left_button_back"));
        left_Btn.setVisibility(View.VISIBLE);
        left_Btn.setOnClickListener(new CommonWebCloseListener(this));
	}
	
	private void initWebView() {
		webView = (WebView)findViewById(ResourceUtil.getId(this,"common_web"));
		LinearLayout.LayoutParams  mWebViewLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(mWebViewLP);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		// Both clients are attached before the first load, so they see that page too.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		String load_url=getIntent().getStringExtra("key");
		// When the extra is missing or empty, nothing is loaded and the page stays blank.
		if(!TextUtils.isEmpty(load_url))
			loadUrl(load_url);
	}
	
	/**
	 * Calls made before initWebView has found the WebView are ignored.
	 */
	public void loadUrl(String url) {
		if(webView != null)
			webView.loadUrl(url);
	}

	/**
	 * Left empty; the back button uses CommonWebCloseListener instead.
	 */
	@Override
	public void onClick(View v) {		
	}
	
}
