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

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	{
		new AlertDialog.Builder(activity).setTitle("알림").setMessage(message).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	{
		new AlertDialog.Builder(activity).setTitle("알림").setMessage(message).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).show();
		return true;
	}
}
