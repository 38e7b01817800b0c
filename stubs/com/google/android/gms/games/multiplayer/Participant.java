// Stand-in of Play services' room Participant.
package com.google.android.gms.games.multiplayer;

/**
 * A plain class here, while Play services' Participant is an interface.
 */
public class Participant {
	public static final int STATUS_INVITED = 1, STATUS_JOINED = 2;

	private final String mParticipantId, mDisplayName;
	private final int mStatus;

	public Participant(String participantId, String displayName, int status) {
		mParticipantId = participantId;
		mDisplayName = displayName;
		mStatus = status;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public int getStatus() {
		return mStatus;
	}
}
