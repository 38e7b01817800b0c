// Stand-in of Unity's UnityPlayer: a message to a game object is logged under the tag "UnityPlayer",
// and that log is what reached the game.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
