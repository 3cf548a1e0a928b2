/*
 * Full-screen activity that loads the intent's url extra into a WebView it creates itself, with
 * JavaScript enabled.
 */
package hunet.player.stwplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HunetStwPlayerActivity extends Activity
{
	public WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of passing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		// The course screen sends this extra already rewritten to an http URL, as its test checks.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
