/*
 * Connects Unity game code to Android web views, store pages, share intents and toasts, with every
 * method static so Unity can call it on the class. Most UI work is posted to the UI thread of
 * UnityPlayer.currentActivity, and results go back to Unity through UnitySendMessage to the
 * "AdManager" object. Two shared WebViews, mainWebView and exitWebView, are each rebuilt inside a
 * new LinearLayout on every load. The old layout is removed first. The dummy loaders only preload
 * pages, while the show methods display them full screen and attach myCustomViewClient, which
 * turns link taps into Unity messages or store launches.
 */
package com.meldelia.webviewhandler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class WebViewActivity extends UnityPlayerActivity {

	
	/**
	 * Referrer appended to store links in myCustomViewClient's fallback branch; both show methods
	 * overwrite it, so the latest call sets it for both views.
	 */
	private static String refLink;
	private static String viewUrl;
	/**
	 * Created by SetToastObj and reused by ShowToastMessage, so a new message replaces the text of
	 * the one shown.
	 */
	public static Toast toastObj;
	private static String exitRefLink;
	private static String exitUrl;

	/**
	 * Stores each newly constructed activity in the static instance field, so the latest one wins.
	 */
	public WebViewActivity(){
		super();
		instance=this;
		System.out.println("WebViewActivity Constructor");
	}
	
	
	/**
	 * Views are set to GONE rather than removed, so they stay attached until the next load removes
	 * them; the URL is then handed to Unity's OpenLink.
	 */
	public static void AdImgClick(final String Url){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(mainWebView!= null)
					mainWebView.setVisibility(View.GONE);
				
				if(exitWebView!= null)
					exitWebView.setVisibility(View.GONE);
				
				UnityPlayer.UnitySendMessage("AdManager","OpenLink",Url);
			}
		});
		
	}
	
	/**
	 * Reached from myCustomViewClient when a tapped link ends in "yes"; hides both views before
	 * asking Unity to exit.
	 */
	public static void YesClick() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(mainWebView!= null)
					mainWebView.setVisibility(View.GONE);
			
			
				if(exitWebView!= null)
				exitWebView.setVisibility(View.GONE);
				UnityPlayer.UnitySendMessage("AdManager","ExitApp","true");
			}
		});
		
	}
	
	
	/**
	 * No myCustomViewClient is attached here, so taps in this preloaded view skip the
	 * yes/no/rateit handling.
	 */
	public static void LoadDummyExitView(final String url){
		System.out.println("LoadDummyExitView 11111111111");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout linearLayout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				// The 0x0 layout loads the page without showing it. It replaces the earlier exit layout.
				removeWebView(exitWebView);
				UnityPlayer.currentActivity.addContentView(linearLayout, new ViewGroup.LayoutParams(0,0));
				exitWebView = new WebView(UnityPlayer.currentActivity);
				linearLayout.addView(exitWebView, new ViewGroup.LayoutParams(
				        ViewGroup.LayoutParams.MATCH_PARENT,
				        ViewGroup.LayoutParams.MATCH_PARENT));
				exitWebView.getSettings().setJavaScriptEnabled(true);
				exitWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				exitWebView.loadUrl(url);
				System.out.println("LoadDummyExitView 222222222");
			}
		});
	}
	
	
	public static void LoadDummyMoreGamesView(final String url){
		System.out.println("LoadDummyMoreGamesView 11111111111");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout linearLayout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				// Must run before mainWebView is reassigned below, or the old layout loses its
				// only reference and stays in the content view.
				removeWebView(mainWebView);
				UnityPlayer.currentActivity.addContentView(linearLayout, new ViewGroup.LayoutParams(0,0));
				mainWebView = new WebView(UnityPlayer.currentActivity);
				linearLayout.addView(mainWebView, new ViewGroup.LayoutParams(
				        ViewGroup.LayoutParams.MATCH_PARENT,
				        ViewGroup.LayoutParams.MATCH_PARENT));
				mainWebView.getSettings().setJavaScriptEnabled(true);
				mainWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				mainWebView.loadUrl(url);
				System.out.println("LoadDummyMoreGamesView 222222222");
			}
		});
	}
	
	/**
	 * The refLink parameter is copied to a static field because the view client reads it later,
	 * after this method has returned.
	 */
	public static void showExitView(final String viewUrl, String refLink) {
		WebViewActivity.refLink=refLink;
		WebViewActivity.viewUrl=viewUrl;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout linearLayout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				removeWebView(exitWebView);
				// Unlike the dummy loader, this layout fills the screen, so the page becomes
				// visible over the game.
				UnityPlayer.currentActivity.addContentView(linearLayout, new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT));
				exitWebView = new WebView(UnityPlayer.currentActivity);
				linearLayout.addView(exitWebView, new ViewGroup.LayoutParams(
				        ViewGroup.LayoutParams.MATCH_PARENT,
				        ViewGroup.LayoutParams.MATCH_PARENT));
				exitWebView.getSettings().setJavaScriptEnabled(true);
				// Routes every link tap in the page through shouldOverrideUrlLoading instead of
				// loading it in place.
				exitWebView.setWebViewClient(new myCustomViewClient());
				exitWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				exitWebView.loadUrl(viewUrl);
			}
		});

	}
	
	/**
	 * Same steps as showExitView, but applied to mainWebView.
	 */
	public static void showMoreGamesView(final String viewUrl, String refLink) {
		WebViewActivity.refLink=refLink;
		WebViewActivity.viewUrl=viewUrl;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				
				LinearLayout linearLayout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				removeWebView(mainWebView);
				UnityPlayer.currentActivity.addContentView(linearLayout, new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT));
				mainWebView = new WebView(UnityPlayer.currentActivity);
				linearLayout.addView(mainWebView, new ViewGroup.LayoutParams(
				        ViewGroup.LayoutParams.MATCH_PARENT,
				        ViewGroup.LayoutParams.MATCH_PARENT));
				mainWebView.getSettings().setJavaScriptEnabled(true);
				mainWebView.setWebViewClient(new myCustomViewClient());
				mainWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				mainWebView.loadUrl(viewUrl);
	
			}
		});
	}
	
	// Takes an earlier view's layout off the screen and releases its WebView.
	private static void removeWebView(WebView webView) {
		// Null on the first load of each view, when there is nothing to remove.
		if(webView == null)
			return;
		// Relies on the layout built by the loaders: the WebView's parent is its LinearLayout, and
		// that layout's parent is the content view it was added to.
		ViewGroup layout = (ViewGroup) webView.getParent();
		((ViewGroup) layout.getParent()).removeView(layout);
		webView.destroy();
	}

	/**
	 * Hides both views and reports "false" to Unity's unityhideWebView; the views stay attached.
	 */
	public static void hideWebView() {
		// Runs on the calling thread before the posted Runnable has necessarily run, so this log
		// and the one after the post may show the same visibility.
		System.out.println("----hideWebView clicked::"+(mainWebView != null ? mainWebView.getVisibility() : "null"));
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(mainWebView!= null)
					mainWebView.setVisibility(View.GONE);
				
				
				if(exitWebView!= null)
				exitWebView.setVisibility(View.GONE);
				
				UnityPlayer.UnitySendMessage("AdManager","unityhideWebView","false");

			}
		});
		System.out.println("----- hideWebView-----::"+(mainWebView != null ? mainWebView.getVisibility() : "null"));

	}

	/**
	 * Decides what a tapped link in a shown view does, from the text after its last '='.
	 */
	public static class myCustomViewClient extends WebViewClient {

		// The value after the last '=' in the link selects the action.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("clicked ::"+view+"::"+url);
			System.out.println(url.substring(url.lastIndexOf("=") + 1));
			if (url.substring(url.lastIndexOf("=") + 1).equalsIgnoreCase("yes")) {
				System.out.println("yes clicked");
				YesClick();
			} else if (url.substring(url.lastIndexOf("=") + 1).equalsIgnoreCase("no")) {
				hideWebView();
				System.out.println("noClicked");
			} else if (url.substring(url.lastIndexOf("=") + 1).equalsIgnoreCase("rateit")) {
				System.out.println("rateitClicked::"+UnityPlayer.currentActivity.getPackageName());
				try {
					UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ UnityPlayer.currentActivity.getPackageName())));
				} catch (android.content.ActivityNotFoundException anfe) {
					UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ UnityPlayer.currentActivity.getPackageName())));
				}

			}
			else {
				System.out.println("exit loading to market and mg exit clicks");
				try {
					UnityPlayer.currentActivity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ url.substring(url.lastIndexOf("=") + 1) + "&referrer="+refLink)));
				} catch (android.content.ActivityNotFoundException anfe) {
					UnityPlayer.currentActivity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ url.substring(url.lastIndexOf("=") + 1) + "&referrer=" + refLink)));
				}
			}
			// Returning true means the WebView never loads the tapped URL itself, in every branch.
			return true;

		}

		

	}

	/**
	 * setPackage limits the send intent to one app; if it is not installed, the
	 * ActivityNotFoundException is caught and nothing visible happens.
	 */
	public static void FBShare(final String upOnLink) {
		System.out.println("-----ShareFBClick");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				
					Intent ipFB = new Intent();
					ipFB.setAction(Intent.ACTION_SEND);
					ipFB.setType("text/plain");

					ipFB.putExtra(Intent.EXTRA_SUBJECT, "Best Game");
					ipFB.putExtra(Intent.EXTRA_TEXT,upOnLink);

					ipFB.setPackage("com.facebook.katana");

					System.out.println("before sharing..FB");
					try {
						UnityPlayer.currentActivity.startActivityForResult(ipFB, 1);
					} catch (ActivityNotFoundException anfex) {
					}
			}
		});
		
	}

	/**
	 * Unlike most methods here, it runs on the calling thread and shows the system chooser with
	 * fixed subject and body text.
	 */
	public static void shareIt() {
		
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    String shareBody = "Here is the share content body";
	    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
	    UnityPlayer.currentActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	    
	}

	/**
	 * Only the second intent is launched: an ACTION_VIEW on a web share URL with the fixed link
	 * appended, opened by whatever handles https links.
	 */
	public static void FBShareNew() {
		String upOnLink="http://share.example/game/fb";
	
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, upOnLink);
		String sAux = "https://www.facebook.com/sharer/sharer.php?u="+upOnLink;
		i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sAux));
		UnityPlayer.currentActivity.startActivity(i);
		
	}


	/**
	 * Null until a loader or show method runs. Each load replaces the view rather than reusing it.
	 */
	public static WebView mainWebView,exitWebView;

	public static WebViewActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
	public void nonStaticMethod() 
	{
	}
	
	/**
	 * Creates one toast with empty text on the UI thread, for later messages to reuse.
	 */
	public static void SetToastObj(){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			   public void run() {
				   toastObj = Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), "", Toast.LENGTH_SHORT) ;
				   
				   
			   }

			});
		
	}
	
	/**
	 * Needs SetToastObj to have run first, since toastObj is used here without a null check.
	 */
	public static void ShowToastMessage(final String msg){
		System.out.println("---ShowToastMessage");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			   public void run() {
				   // Setting text on the shared toast means a message sent while another is
				   // showing changes that toast rather than queuing a second one.
				   toastObj.setText(msg);
				   toastObj.show();
				   
			   }

			});
	
	}
	
	

}
