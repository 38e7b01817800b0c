// Stand-in of Play services' Invitation: an invitation id and its inviter, Parcelable to travel in a Bundle.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
	private final String mInvitationId;
	private final Participant mInviter;

	public Invitation(String invitationId, Participant inviter) {
		mInvitationId = invitationId;
		mInviter = inviter;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public Participant getInviter() {
		return mInviter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes only the id and the inviter; a Play services invitation also carries its game and
		// creation time.
		out.writeString(mInvitationId);
		out.writeString(mInviter.getParticipantId());
		out.writeString(mInviter.getDisplayName());
		out.writeInt(mInviter.getStatus());
	}

	public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
		@Override
		public Invitation createFromParcel(Parcel in) {
			return new Invitation(in.readString(), new Participant(in.readString(), in.readString(), in.readInt()));
		}

		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};
}
