// Stand-in of Play services' Player.
package com.google.android.gms.games;

public class Player {
	private final String mDisplayName;

	public Player(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
