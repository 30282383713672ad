package com.meldelia.webviewhandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	WebViewActivity activity;

	// Android launches the activity that the manifest names for MAIN/LAUNCHER.
	@Before
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.meldelia.webviewhandler");
		assertEquals(WebViewActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
	}

	@Test
	public void launchMakesTheActivityCurrent() {
		assertSame(activity, WebViewActivity.instance);
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void showExitViewLoadsFullSizePage() {
		WebViewActivity.showExitView("https://example.com/exit.html", "ref1");
		WebView view = WebViewActivity.exitWebView;
		assertEquals("https://example.com/exit.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(view).getWebViewClient() instanceof WebViewActivity.myCustomViewClient);
		ViewGroup.LayoutParams layout = ((ViewGroup) view.getParent()).getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.height);
	}
}
