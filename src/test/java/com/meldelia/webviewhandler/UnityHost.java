/*
 * Drives WebViewActivity the way the game would, running under Robolectric: it builds the
 * activity, then replays each non-empty line of the file named by the "calls" system property. A
 * line runs either as a reflective static call with String arguments only, or as a link tap
 * through the view client of a named WebView field. After each line it drains the main looper,
 * prints both web views through show, lists every activity started for a result, and prints the
 * latest toast.
 */
package com.meldelia.webviewhandler;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Unity's part: launches WebViewActivity, then runs each line "method|arg|..." of the file
 * that -Dcalls names as a CallStatic, or "tap|exitWebView|URL" as a link tap in that view.
 * mvn -q test -Dtest=UnityHost -Dcalls=sample.calls
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		// Sends Robolectric's log to stdout, so the messages UnitySendMessage logs under tag
		// "Unity" print next to each replayed line.
		ShadowLog.stream = System.out;
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		System.out.println("launched: instance " + (WebViewActivity.instance == activity)
				+ ", UnityPlayer.currentActivity " + (UnityPlayer.currentActivity == activity));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isEmpty())
				continue;
			System.out.println("> " + line);
			// split takes a regex, so the pipe must be escaped; it also drops trailing empty
			// fields, so "f|a|" gives ["f", "a"].
			String[] parts = line.split("\\|");
			// For a bare "hideWebView" line, the range 1..1 gives an empty argument array, which
			// matches the no-argument method.
			String[] args = Arrays.copyOfRange(parts, 1, parts.length);
			if (parts[0].equals("tap")) {
				// getField finds only public fields, and get(null) works because the field is
				// static.
				WebView view = (WebView) WebViewActivity.class.getField(args[0]).get(null);
				shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, args[1]);
			} else {
				Class<?>[] types = new Class<?>[args.length];
				Arrays.fill(types, String.class);
				// The overload is chosen by argument count alone, all String: "showExitView|u|r"
				// finds showExitView(String, String). Any mismatch throws NoSuchMethodException
				// and ends the run.
				Method method = WebViewActivity.class.getMethod(parts[0], types);
				method.invoke(null, (Object[]) args);
			}
			// Runs whatever the call posted to the main thread before the views are read.
			shadowOf(Looper.getMainLooper()).idle();
			show("exitWebView", WebViewActivity.exitWebView);
			show("mainWebView", WebViewActivity.mainWebView);
			ShadowActivity.IntentForResult started;
			// Each call removes the intent from the shadow's queue, so every launch prints once
			// and the loop ends on null.
			while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
				System.out.println("  started (request " + started.requestCode + "): " + started.intent.toUri(0));
				// A chooser carries the real intent in EXTRA_INTENT; other intents have no such
				// extra and print no "over" line.
				Intent chosen = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
				if (chosen != null)
					System.out.println("    over: " + chosen.toUri(0));
			}
			// Prints the newest toast of the whole run, so it can repeat one shown after an
			// earlier line, or print null if there was none.
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Reads the size from the view's parent, not from the view itself, and prints "full size" only
	 * when the width is MATCH_PARENT. A view that is still null prints nothing.
	 */
	static void show(String name, WebView view) {
		if (view == null)
			return;
		ViewGroup.LayoutParams layout = ((View) view.getParent()).getLayoutParams();
		System.out.println("  " + name + ": " + shadowOf(view).getLastLoadedUrl()
				+ (view.getVisibility() == View.VISIBLE ? " shown" : " gone")
				+ (layout.width == ViewGroup.LayoutParams.MATCH_PARENT ? ", full size" : ", " + layout.width + "x" + layout.height)
				+ (shadowOf(view).getWebViewClient() instanceof WebViewActivity.myCustomViewClient ? ", links to myCustomViewClient" : ""));
	}
}
