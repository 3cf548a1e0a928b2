/*
 * Shows a course page in a WebView that keeps the screen on, and turns certain custom-scheme links
 * into native actions. onCreate configures the WebView, loads the page from the intent's url and
 * orientation extras, and hands the WebView to the company UrlAction; onNewIntent loads again from
 * the new intent. Clicked links pass through shouldOverrideUrlLoading: audio and HTML player links
 * go through ConfirmPlayer's network check before Play starts an external audio viewer or the
 * in-app player. Close links finish the screen, and other links are offered to UrlAction. When a
 * started activity returns, the page's fnMobileNext script is called.
 */
package kr.co.CysaZo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import hunet.activities.data.HunetWebChromeClient;
import hunet.custom.CompanyCustomAction;
import hunet.library.PlayerMessageUtility;
import hunet.library.Utilities;
import hunet.log.LogSendManager;
import hunet.player.PipPlayerService;
import hunet.player.stwplayer.HunetStwPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.hunet.mlccustom.pref.LoginPreference;

public class HtmlLanguageCourseActivity extends BaseActivity {
	public WebView webView;
	public String url;
	public UrlAction m_UrlAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html_language_course);
		// Keeps the device from sleeping while this window is shown.
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		webView = findViewById(R.id.wvHtml);

		// The WebView is configured before loadFromIntent starts the first load, so the user
		// agent, cache mode and clients apply to that page.
		InitWebView(webView);

		loadFromIntent(getIntent());

		// m_UrlAction is set only after the first load starts; shouldOverrideUrlLoading checks it
		// for null, so links handled before this point skip it.
		m_UrlAction = getCompany().getUrlAction();
		m_UrlAction.Init(this, webView);

		// Stops any running PipPlayerService when this screen is created.
		Intent pipIntent = new Intent(this, PipPlayerService.class);
		stopService(pipIntent);
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		loadFromIntent(newIntent);
	}

	public final void loadFromIntent(Intent intent) {

        String orientation = getBundleValue(intent.getExtras(), "orientation", "");
        LoginPreference loginPreference = new LoginPreference(this);
        loginPreference.getCompanySeq();

        url = getBundleValue(intent.getExtras(), "url", url);

		// "L" forces landscape and "P" forces portrait, case-insensitively; any other value leaves
		// orientation and viewport settings as they were. In landscape, urls containing either
		// listed code get overview mode and wide viewport turned off, and all others get them on.
		if (orientation != null) {
            if ("L".equalsIgnoreCase(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (url.contains("HLSC28334") || url.contains("HLSC43105")) {
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setUseWideViewPort(false);
                } else {
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                }
            } else if ("P".equalsIgnoreCase(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
            }
        }

		webView.loadUrl("http://" + url);
	}

	@Override
	public void onFirstResume() {

	}

	/**
	 * Back steps through the WebView's history first; with no history left it finishes the
	 * activity and returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(webView != null) {
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					}
					else
						finish();
				}else
					finish();
				break;
		}
		return false;
	}
	
	/**
	 * The user agent becomes the default plus an app marker and Utilities.getAgentString(), which
	 * the server sees on every request. JavaScript is enabled, and the custom chrome client is
	 * bound to this activity and WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(WebView webView) {
		
		WebSettings settings = webView.getSettings();
				
		String orgAgent = settings.getUserAgentString();
		String newAgent = orgAgent + " HunetAndroid " + Utilities.getAgentString();
		settings.setUserAgentString(newAgent);
		
		settings.setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// The cache is cleared and then disabled, so every page is fetched from the network rather
		// than storage.
		webView.clearCache(true);
				
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setTextZoom(100);
		
		settings.setAllowFileAccess(true);
		// Lets the page start media without a tap.
		settings.setMediaPlaybackRequiresUserGesture(false);
		
		HunetWebChromeClient hunetWebChromeClient = new HunetWebChromeClient();
		hunetWebChromeClient.setContextWebView(HtmlLanguageCourseActivity.this, webView);
		
		webView.setWebChromeClient(hunetWebChromeClient);
		 		
		webView.setWebViewClient(new WebViewClient() {
			
			// This is the older callback used before API 24. The WebResourceRequest overload below
			// repeats the same checks, so the two must be changed together.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				String lowerCase = url.toLowerCase();
				
				if (url.startsWith("http") == false && url.startsWith("app://") == false) {
					Map<String, String> extra = new HashMap<String, String>();
					extra.put("activity", "HtmlLanguageCourseActivity");
					extra.put("scheme", url.substring(0, url.indexOf("://") + 3));
					extra.put("url", url);
					String title = "스킴_기능호출";
					String msg = "B2B_Schemes";
					LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", title, msg, extra);
				}
				
            	// Matching uses the lower-cased copy and contains, so a marker is found in any
            	// case and anywhere in the url, while the original url is passed on. Returning
            	// true stops the WebView from loading it.
            	if (lowerCase.contains("mp3player://")) {
            		ConfirmPlayer(url, 1);
            		return true;
            	} else if (lowerCase.contains("htmlplayer://")) {
            		ConfirmPlayer(url, 2);
            		return true;   
            	} else if (lowerCase.contains("close://")) {
            		
            		finish();
            		return true;
            	} else if (m_UrlAction != null) {
            		if (m_UrlAction.CheckUrl(url) == true) return true;
            	}
            	
			   	return false;
			}

			@RequiresApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

				String requestUrl = request.getUrl().toString();
				String lowerCase = requestUrl.toLowerCase();

				if (requestUrl.startsWith("http") == false && requestUrl.startsWith("app://") == false) {
					Map<String, String> extra = new HashMap<String, String>();
					extra.put("activity", "HtmlLanguageCourseActivity");
					extra.put("scheme", requestUrl.substring(0, requestUrl.indexOf("://") + 3));
					extra.put("url", requestUrl);
					String title = "스킴_기능호출";
					String msg = "B2B_Schemes";
					LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", title, msg, extra);
				}

				if (lowerCase.contains("mp3player://")) {
					ConfirmPlayer(requestUrl, 1);
					return true;
				} else if (lowerCase.contains("htmlplayer://")) {
					ConfirmPlayer(requestUrl, 2);
					return true;
				} else if (lowerCase.contains("close://")) {

					finish();
					return true;
				} else if (m_UrlAction != null) {
					if (m_UrlAction.CheckUrl(requestUrl) == true) return true;
				}
				return false;
			}
			
			// Hides the loading dialog that onPageStarted showed.
			public void onPageFinished(WebView view, String url) {
				HideDialog();
				super.onPageFinished(view, url);
		    }
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ShowDialog(HtmlLanguageCourseActivity.this, "", true);
		    	super.onPageStarted(view, url, favicon);
			}
			
			// This is the error callback used before API 23. Both error overloads send the same
			// warning log with url, code and description.
			@SuppressWarnings("deprecation")
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);

				Map<String, String> extra = new HashMap<String, String>();
				extra.put("activity", "HtmlLanguageCourseActivity");
				extra.put("url", failingUrl);
				extra.put("errorCode", String.valueOf(errorCode));
				extra.put("description", description);
				String title = "웹뷰로딩실패";
				String msg = "B2B_WEBVIEW_LoadingFailed";
				LogSendManager.sendLog(getApplicationContext(), "_WARN_", title, msg, extra);
			}
			
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				
				Map<String, String> extra = new HashMap<String, String>();
				extra.put("activity", "HtmlLanguageCourseActivity");
				extra.put("url", request.getUrl().toString());
				extra.put("errorCode", String.valueOf(error.getErrorCode()));
				extra.put("description", String.valueOf(error.getDescription()));
				String title = "웹뷰로딩실패";
				String msg = "B2B_WEBVIEW_LoadingFailed";
				LogSendManager.sendLog(getApplicationContext(), "_WARN_", title, msg, extra);
			}
		});
	}
	
	/**
	 * Acts on the network state from PlayerMessageUtility. States 0 and 2 play at once, and -1, 1
	 * and 3 only show the message. State 4 asks first when CompanyCustomAction requires the
	 * mobile-data warning and plays on confirm, otherwise it plays directly. Any other value does
	 * nothing.
	 */
	public void ConfirmPlayer(final String url, final int playerType) {
	    	
		int netState = PlayerMessageUtility.getNetworkSettings(this);
		
		String msg = PlayerMessageUtility.getPlayMessage(this, netState);
		
		switch (netState) {
		case -1:
			new AlertDialog.Builder(this).setTitle("알림").setMessage(msg).setPositiveButton("확인", null).show();
			break;
		case 0:
			Play(url, playerType);
			break;
		case 1:
			new AlertDialog.Builder(this).setTitle("알림").setMessage(msg).setPositiveButton("확인", null).show();
			break;
		case 2:
			Play(url, playerType);
			break;
		case 3:
			new AlertDialog.Builder(this).setTitle("알림").setMessage(msg).setPositiveButton("확인", null).show();
			break;
		case 4:
			if (CompanyCustomAction.isNeedShowMobileDataWarnPopup(this)) {
				new AlertDialog.Builder(this).setTitle("알림").setMessage(msg).setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Play(url, playerType);
							}
						}).show();
			} else {
				Play(url, playerType);
			}
			break;
		default:
			break;
		}
	}

	public void Play(String playUrl, int playerType) {

		if (playerType == 1) {
    		String url = playUrl.replace("mp3player://", "");
			
			Intent intent = new Intent(Intent.ACTION_VIEW); 
			Uri uri = Uri.parse("http://" + url); 
			intent.setDataAndType(uri, "audio/*"); 
			startActivity(intent);
    	} else {
    		Intent intent = new Intent(HtmlLanguageCourseActivity.this, HunetStwPlayerActivity.class); 						
			// REORDER_TO_FRONT brings an existing player instance to the front instead of stacking
			// a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);				
			intent.putExtra("url", "http://" + playUrl.replace("htmlplayer://", ""));
			intent.putExtra("contentsUrl", "http://" + playUrl.replace("htmlplayer://", ""));
			intent.putExtra("playerType", "htmlWeb");
			intent.putExtra("htmlLanguageType", true);
			startActivity(intent);
    	}
	}

	/**
	 * For any request or result code, the page's fnMobileNext script runs, so the page can respond
	 * after the player or viewer closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		webView.loadUrl("javascript:window.main.fnMobileNext();");
	}
}
