// Stand-in of Play services' RoomConfig and its Builder.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public class RoomConfig {
	private RoomUpdateListener mUpdateListener;
	private Bundle mAutoMatchCriteria;
	private String mInvitationId;
	private final ArrayList<String> mInvitedPlayerIds = new ArrayList<String>();

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return mUpdateListener;
	}

	public Bundle getAutoMatchCriteria() {
		return mAutoMatchCriteria;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	/**
	 * Gives the live list, where Play services returns a String array.
	 */
	public ArrayList<String> getInvitedPlayerIds() {
		return mInvitedPlayerIds;
	}

	public static class Builder {
		private final RoomConfig mConfig = new RoomConfig();

		/**
		 * Keeps a null listener; the Play services builder rejects it with an exception.
		 */
		Builder(RoomUpdateListener listener) {
			mConfig.mUpdateListener = listener;
		}

		// The in-memory service sends no room status updates and no messages: these listeners are not kept.
		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			mConfig.mAutoMatchCriteria = criteria;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			mConfig.mInvitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			mConfig.mInvitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return mConfig;
		}
	}
}
