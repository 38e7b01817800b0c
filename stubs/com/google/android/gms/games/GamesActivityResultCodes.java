// Stand-in of Play services' result codes of the games screens.
package com.google.android.gms.games;

public class GamesActivityResultCodes {
	public static final int RESULT_LEFT_ROOM = 10005;
}
