// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here; a game's build uses Unity's own.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	// The engine hands the message to the game object's method; here it is only logged.
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
