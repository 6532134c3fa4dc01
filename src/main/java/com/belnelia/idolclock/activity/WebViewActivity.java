/*
 * Shows one of two remote pages in a WebView, chosen by the "type" extra: 1 loads the disclaimer
 * URL and 0 the help URL from AidouConfig. The same value picks the title and the analytics page
 * name. A flag set by load errors decides, when a page finishes, whether the WebView or a
 * tap-to-retry failure layout is shown. initData reads type and initView uses it, so initData has
 * to run first; until then type is 0, which selects help.
 */
package com.belnelia.idolclock.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends BaseActivity {

	private LinearLayout load_failure_layout;
	private TextView tv_load_failure;
	private WebView mWebView;
	private String url;
	/**
	 * Read with a default of -1, which matches no branch, giving no title, no page load and no
	 * analytics.
	 */
	private int type;
	/**
	 * Set by onReceivedError and read in onPageFinished; only the retry tap clears it.
	 */
	private boolean isFailure = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (type == 1) {//免责声明
			MobclickAgent.onPageStart("免责声明页面");
		} else if (type == 0) {//使用帮助
			MobclickAgent.onPageStart("使用帮助页面");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (type == 1) {
			MobclickAgent.onPageEnd("免责声明页面");
		} else if (type == 0) {
			MobclickAgent.onPageEnd("使用帮助页面");
		}
	}

	@Override
	protected String getToolBarTitle() {
		if (type == 1) {
			return "免责声明";
		} else if (type == 0) {
			return "使用帮助";
		}
		return null;
	}

	@Override
	protected void initView() {
		load_failure_layout = findViewById(R.id.load_failure_layout);
		tv_load_failure = findViewById(R.id.tv_load_failure);

		mWebView = findViewById(R.id.web_view);
		//声明WebSettings子类
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false); //不支持缩放
		webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true); //自动加载图片

		//设置WebChromeClient类
		mWebView.setWebChromeClient(new WebChromeClient());
		//设置WebViewClient类
		mWebView.setWebViewClient(new WebViewClient() {
			/**
			 * 页面内跳转时在本页面加载跳转的 url
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning true keeps the requested page, link or redirect, in this WebView. When
				// url is empty, default handling applies.
				if (!TextUtils.isEmpty(url)) {
					// The failure layout is hidden before loading, so the new page shows in place.
					load_failure_layout.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					view.loadUrl(request.getUrl().toString());
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}

			/**
			 * 当页面加载结束
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isFailure) {//加载失败
					load_failure_layout.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				} else {//界面加载成功
					load_failure_layout.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * 页面加载(资源)失败
			 */
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// This callback fires for any resource, not just the main page, so a failed image
				// or iframe also marks the whole page as failed once it finishes.
				isFailure = true;
			}
		});
		if (type == 1) {//加载免责声明网页
			url = AidouConfig.getDisclaimerUrl();
			mWebView.loadUrl(url);
		} else if (type == 0) {//加载使用帮助网页
			url = AidouConfig.getHelpUrl();
			mWebView.loadUrl(url);
		}
		load_failure_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//重新加载
				// The flag is cleared before reloading so that a successful retry finishes with
				// the WebView visible.
				isFailure = false;
				mWebView.reload();
			}
		});
	}

	@Override
	protected void initData() {
		type = getIntent().getIntExtra("type", -1);
	}

	@Override
	protected String getRightBtnTitle() {
		return null;
	}

	@Override
	protected boolean isVisibilityRightBtn() {
		return false;
	}

	@Override
	protected void rightBtnOnClick() {

	}
}
