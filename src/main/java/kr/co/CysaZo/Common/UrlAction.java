/*
 * Decides whether a URL stays in the WebView. Init must supply the activity first, because
 * CheckUrl launches other apps through it.
 */
package kr.co.CysaZo.Common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class UrlAction
{
	public Activity activity;
	public WebView webView;

	public void Init(Activity activity, WebView webView)
	{
		this.activity = activity;
		this.webView = webView;
	}

	// http and https stay in the WebView; any other scheme goes to the app that takes it
	public boolean CheckUrl(String url)
	{
		String lowerCase = url.toLowerCase();
		if (lowerCase.startsWith("http://") || lowerCase.startsWith("https://")) return false;

		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returns true even when no app handled the scheme, so the WebView never tries to load a
		// non-web URL itself.
		return true;
	}
}
