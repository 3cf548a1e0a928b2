/*
 * Robolectric tests for HtmlLanguageCourseActivity. They cover how it loads a course URL, routes
 * links by scheme through its WebViewClient, checks the network before starting a player, and logs
 * through LogSendManager. They also cover back handling, activity results and page dialogs.
 * Helpers build the course intent, reach the WebView's clients through its shadow, set the active
 * network, and collect log lines by level. Tests call client methods directly instead of loading
 * real pages, so each one checks the activity's reaction to a single event.
 */
package kr.co.CysaZo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import hunet.library.Utilities;
import hunet.player.PipPlayerService;
import hunet.player.stwplayer.HunetStwPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HtmlLanguageCourseActivityTest {

	/**
	 * A course intent carries a url and an orientation code: L gives landscape and P gives
	 * portrait, as the first test asserts.
	 */
	static Intent course(String url, String orientation) {
		return new Intent().putExtra("url", url).putExtra("orientation", orientation);
	}

	static HtmlLanguageCourseActivity open() {
		return Robolectric.buildActivity(HtmlLanguageCourseActivity.class, course("example.com/course", "P")).setup().get();
	}

	static WebViewClient client(HtmlLanguageCourseActivity activity) {
		return shadowOf(activity.webView).getWebViewClient();
	}

	/**
	 * A negative type clears the active network, which getNetworkSettings reads as -1. Any other
	 * type becomes a connected network of that type.
	 */
	static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Picks LogSendManager entries at one android.util.Log level: DEBUG for ordinary entries, WARN
	 * for _WARN_ ones.
	 */
	static List<String> logs(int level) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogSendManager")) {
			if (item.type == level) found.add(item.msg);
		}
		return found;
	}

	@Test
	public void openingLoadsTheCourseAndANewIntentItsOwn() {
		ActivityController<HtmlLanguageCourseActivity> controller =
				Robolectric.buildActivity(HtmlLanguageCourseActivity.class, course("example.com/HLSC28334/index.html", "L")).setup();
		HtmlLanguageCourseActivity activity = controller.get();
		WebSettings settings = activity.webView.getSettings();

		assertEquals("http://example.com/HLSC28334/index.html", shadowOf(activity.webView).getLastLoadedUrl());
		assertTrue(settings.getJavaScriptEnabled());
		// Pages load without the cache at 100 percent text zoom, and the user agent ends with
		// HunetAndroid plus the device suffix from Utilities.
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
		assertEquals(100, settings.getTextZoom());
		assertTrue(settings.getUserAgentString().endsWith(" HunetAndroid " + Utilities.getAgentString()));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Landscape leaves the wide viewport off; the portrait intent below turns it on.
		assertFalse(settings.getUseWideViewPort());
		// Opening the course stops PipPlayerService.
		assertEquals(PipPlayerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

		// A new intent reloads the same WebView with its own URL and orientation.
		controller.newIntent(course("example.com/other", "P"));
		assertEquals("http://example.com/other", shadowOf(activity.webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(settings.getUseWideViewPort());
	}

	@Test
	public void linksOpenPlayersOtherAppsOrClose() {
		network(ConnectivityManager.TYPE_WIFI);
		HtmlLanguageCourseActivity activity = open();
		WebViewClient client = client(activity);

		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "htmlplayer://example.com/play"));
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(HunetStwPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://example.com/play", player.getStringExtra("url"));
		assertEquals("http://example.com/play", player.getStringExtra("contentsUrl"));
		assertEquals("htmlWeb", player.getStringExtra("playerType"));
		assertTrue(player.getBooleanExtra("htmlLanguageType", false));

		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "mp3player://example.com/a.mp3"));
		Intent audio = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		assertEquals("http://example.com/a.mp3", audio.getDataString());
		assertEquals("audio/*", audio.getType());

		// Other non-web schemes go to their own app and return true, while https stays in the
		// WebView and returns false.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:0212345678"));
		assertEquals("tel:0212345678", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://example.com/next"));
		// Exactly three debug entries are expected after these four links.
		assertEquals(3, logs(android.util.Log.DEBUG).size());

		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "close://"));
		assertTrue(activity.isFinishing());
	}

	// Wi-Fi, which starts a player at once, is the links test's network
	@Test
	public void playersCheckTheNetworkFirst() {
		HtmlLanguageCourseActivity activity = open();

		// With no network the player does not start, and a dialog titled 알림 is shown instead.
		network(-1);
		client(activity).shouldOverrideUrlLoading(activity.webView, "htmlplayer://example.com/play");
		assertEquals("알림", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// On mobile data nothing starts until the warning's positive button is pressed. Idling the
		// looper delivers that click.
		network(ConnectivityManager.TYPE_MOBILE);
		client(activity).shouldOverrideUrlLoading(activity.webView, "htmlplayer://example.com/play");
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://example.com/play", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void pageLoadShowsTheDialogAndLogsErrors() {
		HtmlLanguageCourseActivity activity = open();

		// Page start shows a progress dialog, and page finish closes that same dialog.
		client(activity).onPageStarted(activity.webView, "http://example.com/course", null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		client(activity).onPageFinished(activity.webView, "http://example.com/course");
		assertFalse(dialog.isShowing());

		// A load error becomes one warning entry that holds the failing URL and the error code.
		client(activity).onReceivedError(activity.webView, -2, "host lookup", "http://example.com/missing");
		String entry = logs(android.util.Log.WARN).get(0);
		assertTrue(entry.contains("http://example.com/missing"));
		assertTrue(entry.contains("-2"));
	}

	@Test
	public void backGoesBackInThePageElseCloses() {
		HtmlLanguageCourseActivity activity = open();

		// With history, back steps back in the page and the key is consumed. Without history, back
		// finishes the activity.
		shadowOf(activity.webView).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(activity.webView).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resultRunsTheNextStepInThePage() {
		HtmlLanguageCourseActivity activity = open();
		// Returning from a started activity, here with request 1 and result 0, makes the page run
		// window.main.fnMobileNext through a javascript: URL.
		activity.onActivityResult(1, 0, null);
		assertEquals("javascript:window.main.fnMobileNext();", shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void pageAlertAndConfirmShowAsDialogs() {
		HtmlLanguageCourseActivity activity = open();
		WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
		final List<JsResult> confirmed = new ArrayList<JsResult>();
		// The receiver records each settled result, so a confirmed alert shows up as one entry.
		JsResult alertResult = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
				confirmed.add(result);
			}
		});

		assertTrue(chrome.onJsAlert(activity.webView, "", "저장했습니다", alertResult));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("저장했습니다", shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(alertResult), confirmed);

		// No receiver is given; the shadow's wasCancelled records the press of the negative button
		// instead.
		JsResult confirmResult = new JsResult(null);
		assertTrue(chrome.onJsConfirm(activity.webView, "", "종료할까요?", confirmResult));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(confirmResult).wasCancelled());
	}

	@Test
	public void htmlPlayerShowsItsUrl() {
		// The player loads its url extra as given, with JavaScript enabled.
		HunetStwPlayerActivity player = Robolectric.buildActivity(HunetStwPlayerActivity.class,
				new Intent().putExtra("url", "http://example.com/play")).setup().get();
		assertEquals("http://example.com/play", shadowOf(player.webView).getLastLoadedUrl());
		assertTrue(player.webView.getSettings().getJavaScriptEnabled());
	}
}
