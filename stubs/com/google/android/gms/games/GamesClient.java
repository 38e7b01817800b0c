// Stand-in of Play services' games client: what reaches the service is logged under the tag "GamesClient",
// screens are intents, rooms are made in memory.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.List;

public class GamesClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	public static final String EXTRA_INVITATION = "invitation";

	private static int sRooms = 0;

	public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	private static void log(Object... given) {
		Log.i("GamesClient", TextUtils.join(" ", given));
	}

	private static Intent screen(String action) {
		return new Intent("com.google.android.gms.games." + action);
	}

	public Player getCurrentPlayer() {
		return isConnected() ? new Player(mAccount.name) : null;
	}

	public String getCurrentPlayerId() {
		return isConnected() ? mAccount.name : null;
	}

	/**
	 * The listener is not kept, so no invitation ever arrives through it, unlike Play services,
	 * which calls it as invitations come in.
	 */
	public void registerInvitationListener(OnInvitationReceivedListener listener) {
		log("registerInvitationListener");
	}

	public void signOut() {
		log("signOut", getCurrentPlayerId());
	}

	public void unlockAchievement(String id) {
		log("unlockAchievement", id);
	}

	public void revealAchievement(String id) {
		log("revealAchievement", id);
	}

	public void incrementAchievement(String id, int numSteps) {
		log("incrementAchievement", id, numSteps);
	}

	public void submitScore(String leaderboardId, long score) {
		log("submitScore", leaderboardId, score);
	}

	/**
	 * The listener is ignored and no message reaches any peer.
	 */
	public void sendReliableRealTimeMessage(Object messageSentListener, byte[] messageData, String roomId, String recipientParticipantId) {
		log("sendReliableRealTimeMessage", new String(messageData), roomId, recipientParticipantId);
	}

	public void sendUnreliableRealTimeMessage(byte[] messageData, String roomId, String recipientParticipantId) {
		log("sendUnreliableRealTimeMessage", new String(messageData), roomId, recipientParticipantId);
	}

	public void sendUnreliableRealTimeMessageToAll(byte[] messageData, String roomId) {
		log("sendUnreliableRealTimeMessageToAll", new String(messageData), roomId);
	}

	public Intent getAchievementsIntent() {
		return screen("SHOW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent() {
		return screen("SHOW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return screen("SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
	}

	public Intent getSelectPlayersIntent(int minPlayers, int maxPlayers) {
		return screen("SELECT_PLAYERS").putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
	}

	public Intent getRealTimeWaitingRoomIntent(Room room, int minParticipantsToStart) {
		return screen("SHOW_WAITING_ROOM").putExtra("room_id", room.getRoomId()).putExtra("min_participants_to_start", minParticipantsToStart);
	}

	public Intent getInvitationInboxIntent() {
		return screen("SHOW_INVITATIONS");
	}

	private Room newRoom(List<String> invitees) {
		Room room = new Room("room" + ++sRooms);
		room.addParticipant(getCurrentPlayerId(), Participant.STATUS_JOINED);
		for (String playerId : invitees)
			room.addParticipant(playerId, Participant.STATUS_INVITED);
		return room;
	}

	/**
	 * Calls onRoomCreated before returning, with a room made here; in Play services the answer
	 * comes later from the service.
	 */
	public void createRoom(RoomConfig config) {
		Room room = newRoom(config.getInvitedPlayerIds());
		log("createRoom", room.getRoomId(), config.getInvitedPlayerIds(), config.getAutoMatchCriteria());
		config.getRoomUpdateListener().onRoomCreated(STATUS_OK, room);
	}

	/**
	 * The joined room holds only the current player, unlike Play services, where the player joins
	 * the inviter's room.
	 */
	public void joinRoom(RoomConfig config) {
		Room room = newRoom(config.getInvitedPlayerIds());
		log("joinRoom", room.getRoomId(), config.getInvitationId());
		config.getRoomUpdateListener().onJoinedRoom(STATUS_OK, room);
	}

	public void leaveRoom(RoomUpdateListener listener, String roomId) {
		log("leaveRoom", roomId);
		listener.onLeftRoom(STATUS_OK, roomId);
	}
}
