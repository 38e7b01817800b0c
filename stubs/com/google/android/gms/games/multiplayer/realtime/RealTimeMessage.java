// Stand-in of Play services' real-time message.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Unlike Play services' RealTimeMessage, this stub has no isReliable().
 */
public class RealTimeMessage {
	private final String mSenderParticipantId;
	private final byte[] mMessageData;

	public RealTimeMessage(String senderParticipantId, byte[] messageData) {
		mSenderParticipantId = senderParticipantId;
		mMessageData = messageData;
	}

	public String getSenderParticipantId() {
		return mSenderParticipantId;
	}

	public byte[] getMessageData() {
		return mMessageData;
	}
}
