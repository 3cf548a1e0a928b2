/*
 * Shows a page's JavaScript alert and confirm calls as native dialogs on the activity given to
 * setContextWebView. That setter must run first, because buildJsDialog builds on that activity.
 * Both handlers return true, so the WebView shows nothing of its own and waits until a dialog
 * button settles the JsResult.
 */
package hunet.activities.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class HunetWebChromeClient extends WebChromeClient
{
	public Activity activity;
	public WebView webView;

	public void setContextWebView(Activity activity, WebView webView)
	{
		this.activity = activity;
		this.webView = webView;
	}

	// The page's dialogs: 확인 confirms the result
	public AlertDialog.Builder buildJsDialog(String message, final JsResult result)
	{
		return new AlertDialog.Builder(activity).setTitle("알림").setMessage(message).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		buildJsDialog(message, result).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	{
		// Adds 취소, which cancels the result so the page's confirm() gets false. Because the dialog
		// is not cancelable, the back key cannot close it without settling the result.
		buildJsDialog(message, result).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		}).show();
		return true;
	}
}
