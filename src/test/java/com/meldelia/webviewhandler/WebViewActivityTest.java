/*
 * Checks WebViewActivity under Robolectric, starting it from the manifest's launcher entry before
 * each test and then calling its static methods the way the game would. The outcomes are read back
 * through small helpers. One gives the latest message logged under tag "Unity". One gives the data
 * of the next activity started. Others cover view visibility, loaded URL, client and parent size.
 * Link handling is tested by handing URLs to the installed view client directly, and store
 * fallback and missing-app cases by registering resolvers and turning on activity checking.
 */
package com.meldelia.webviewhandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * Replaced by start before every test; tests read the intents it started from its shadow.
	 */
	WebViewActivity activity;

	// Android launches the activity that the manifest names for MAIN/LAUNCHER.
	@Before
	public void start() {
		// getLaunchIntentForPackage returns null when no activity is declared for MAIN/LAUNCHER,
		// which would make the next line throw instead of failing the assertion.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.meldelia.webviewhandler");
		assertEquals(WebViewActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
	}

	// The latest message to the game, as the stand-in logs it.
	static String sent() {
		// Only the newest entry counts, so a call that sends nothing leaves the previous message
		// as the answer; null means nothing was sent yet.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	static void tap(WebView view, String url) {
		// Requires the client to consume the URL (return true), so the page itself never navigates
		// to it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
	}

	String opened() {
		// Removes the oldest started intent from the queue and throws NullPointerException if none
		// was started.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	static void assertBothGone() {
		assertEquals(View.GONE, WebViewActivity.mainWebView.getVisibility());
		assertEquals(View.GONE, WebViewActivity.exitWebView.getVisibility());
	}

	static void assertShown(WebView view, String url) {
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(view).getWebViewClient() instanceof WebViewActivity.myCustomViewClient);
		// Size is checked on the parent container, since that is where full or zero size shows up.
		ViewGroup.LayoutParams layout = ((ViewGroup) view.getParent()).getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.height);
	}

	@Test
	public void launchMakesTheActivityCurrent() {
		assertSame(activity, WebViewActivity.instance);
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void showExitViewLoadsFullSizePage() {
		WebViewActivity.showExitView("https://example.com/exit.html", "ref1");
		assertShown(WebViewActivity.exitWebView, "https://example.com/exit.html");
	}

	@Test
	public void showMoreGamesViewLoadsFullSizePage() {
		WebViewActivity.showMoreGamesView("https://example.com/more.html", "ref2");
		assertShown(WebViewActivity.mainWebView, "https://example.com/more.html");
	}

	@Test
	public void dummyViewsLoadOutOfSightWithoutLinkClient() {
		WebViewActivity.LoadDummyExitView("https://example.com/e.html");
		WebViewActivity.LoadDummyMoreGamesView("https://example.com/m.html");
		// Both dummy loads must leave their container at 0x0 and keep a client other than
		// myCustomViewClient.
		for (WebView view : new WebView[] { WebViewActivity.exitWebView, WebViewActivity.mainWebView }) {
			ViewGroup.LayoutParams layout = ((ViewGroup) view.getParent()).getLayoutParams();
			assertEquals(0, layout.width);
			assertEquals(0, layout.height);
			assertFalse(shadowOf(view).getWebViewClient() instanceof WebViewActivity.myCustomViewClient);
		}
		assertEquals("https://example.com/e.html", shadowOf(WebViewActivity.exitWebView).getLastLoadedUrl());
		assertEquals("https://example.com/m.html", shadowOf(WebViewActivity.mainWebView).getLastLoadedUrl());
	}

	@Test
	public void hideAdTapAndExitHideBothViewsAndTellTheGame() {
		WebViewActivity.showExitView("https://example.com/exit.html", "r");
		WebViewActivity.showMoreGamesView("https://example.com/more.html", "r");
		WebViewActivity.hideWebView();
		assertBothGone();
		assertEquals("AdManager.unityhideWebView(false)", sent());

		// Shows the view again, so the next assertBothGone proves that AdImgClick itself hides
		// both views.
		WebViewActivity.mainWebView.setVisibility(View.VISIBLE);
		WebViewActivity.AdImgClick("https://ads.example/1");
		assertBothGone();
		assertEquals("AdManager.OpenLink(https://ads.example/1)", sent());

		WebViewActivity.exitWebView.setVisibility(View.VISIBLE);
		WebViewActivity.YesClick();
		assertBothGone();
		assertEquals("AdManager.ExitApp(true)", sent());
	}

	@Test
	public void linkValuesExitHideOrRateIgnoringCase() {
		WebViewActivity.showMoreGamesView("https://example.com/more.html", "r");
		WebViewActivity.showExitView("https://example.com/exit.html", "r");
		WebView view = WebViewActivity.exitWebView;
		// The choice value is matched without regard to case: "NO" hides, "Yes" exits, and
		// "rateit" opens the store page for this app's own package. The "a=1&choice=Yes" URL shows
		// that the parameter is found even when it is not first.
		tap(view, "https://example.com/exit.html?choice=NO");
		assertEquals("AdManager.unityhideWebView(false)", sent());
		assertBothGone();
		tap(view, "https://example.com/exit.html?a=1&choice=Yes");
		assertEquals("AdManager.ExitApp(true)", sent());
		tap(view, "https://example.com/exit.html?choice=rateit");
		assertEquals("market://details?id=com.meldelia.webviewhandler", opened());
	}

	@Test
	public void otherLinkValueOpensStoreWithShownPagesReferrer() {
		// The referrer given here, "campaign7", comes back as the referrer parameter of the store
		// link, and the "go" value becomes its id.
		WebViewActivity.showMoreGamesView("https://example.com/more.html", "campaign7");
		tap(WebViewActivity.mainWebView, "https://example.com/more.html?go=com.some.game");
		assertEquals("market://details?id=com.some.game&referrer=campaign7", opened());
	}

	@Test
	public void storeLinkFallsBackToWebWhenNothingOpensMarket() {
		String web = "https://play.google.com/store/apps/details?id=com.some.game&referrer=campaign7";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.browser";
		browser.activityInfo.name = "Browser";
		// Registers a handler for the https store URL only.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// With activity checking on, starting an intent that nothing resolves throws, so the
		// market: intent fails and only the https fallback can start.
		shadowOf(activity.getApplication()).checkActivities(true);
		WebViewActivity.showMoreGamesView("https://example.com/more.html", "campaign7");
		tap(WebViewActivity.mainWebView, "https://example.com/more.html?go=com.some.game");
		assertEquals(web, opened());
	}

	@Test
	public void fbShareSendsLinkToFacebookApp() {
		WebViewActivity.FBShare("https://example.com/game");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1 shows that the share goes through startActivityForResult.
		assertEquals(1, started.requestCode);
		assertEquals(Intent.ACTION_SEND, started.intent.getAction());
		assertEquals("text/plain", started.intent.getType());
		assertEquals("com.facebook.katana", started.intent.getPackage());
		assertEquals("Best Game", started.intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://example.com/game", started.intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fbShareDoesNothingWithoutFacebook() {
		// No handler is registered for the share app, so under activity checking the send cannot
		// start and nothing is recorded.
		shadowOf(activity.getApplication()).checkActivities(true);
		WebViewActivity.FBShare("https://example.com/game");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareItOffersChooser() {
		WebViewActivity.shareIt();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Subject Here", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Here is the share content body", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fbShareNewOpensWebSharer() {
		WebViewActivity.FBShareNew();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://share.example/game/fb", view.getDataString());
	}

	@Test
	public void toastIsReusedForEachMessage() {
		// Creates the shared toast; both messages below then reuse that one object, which is why
		// the latest toast is the same instance.
		WebViewActivity.SetToastObj();
		WebViewActivity.ShowToastMessage("first");
		WebViewActivity.ShowToastMessage("second");
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		assertSame(WebViewActivity.toastObj, ShadowToast.getLatestToast());
	}
}
