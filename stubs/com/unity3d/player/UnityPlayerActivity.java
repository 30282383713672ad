// Stand-in for the Unity engine's UnityPlayerActivity, which is not rebuilt here; a game's build uses Unity's own.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine's player makes the started activity the current one.
		UnityPlayer.currentActivity = this;
	}
}
