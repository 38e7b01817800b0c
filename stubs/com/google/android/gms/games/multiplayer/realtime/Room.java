// Stand-in of Play services' real-time Room: its participants, keyed by player id.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Room {
	private final String mRoomId;
	private final Map<String, Participant> mParticipants = new LinkedHashMap<String, Participant>();

	public Room(String roomId) {
		mRoomId = roomId;
	}

	public void addParticipant(String playerId, int status) {
		mParticipants.put(playerId, new Participant("p" + (mParticipants.size() + 1), playerId, status));
	}

	public String getRoomId() {
		return mRoomId;
	}

	// A new list each call: callers may clear the one they were given.
	public ArrayList<Participant> getParticipants() {
		return new ArrayList<Participant>(mParticipants.values());
	}

	public String getParticipantId(String playerId) {
		Participant participant = mParticipants.get(playerId);
		return participant == null ? null : participant.getParticipantId();
	}
}
