// Stand-in of Play services' room status listener.
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/**
 * Declares room status callbacks; unlike Play Games' interface, this stub lacks onConnectedToRoom,
 * onP2PConnected and onP2PDisconnected.
 */
public interface RoomStatusUpdateListener {
	void onRoomConnecting(Room room);

	void onRoomAutoMatching(Room room);

	void onPeerInvitedToRoom(Room room, List<String> participantIds);

	void onPeerDeclined(Room room, List<String> participantIds);

	void onPeerJoined(Room room, List<String> participantIds);

	void onPeerLeft(Room room, List<String> participantIds);

	void onPeersConnected(Room room, List<String> participantIds);

	void onPeersDisconnected(Room room, List<String> participantIds);

	void onDisconnectedFromRoom(Room room);
}
