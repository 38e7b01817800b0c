/*
 * Runs a chained sign-in over the games and cloud-save clients and routes their callbacks and
 * screen results to a single listener. setup must run first: it builds the clients chosen by the
 * bit mask and stores the listener that the callbacks below call without a null check. onStart,
 * beginUserInitiatedSignIn and each onConnected call connectNextClient, which connects one client
 * at a time in the order setup added them, so success is reported only after the last one
 * connects. A failed connection either opens its resolution screen, whose answer comes back
 * through onActivityResult and resumes the chain, or ends sign-in at once.
 */
package com.BRIROREL.EGPG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs the player in to the requested Play services clients and hands their results on to the listener.
 */
public class GameHelper implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, OnStateLoadedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();

		void onSignOutComplete();

		void onStateLoaded(int statusCode, int stateKey, byte[] localData);

		void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData);

		/**
		 * This and the next two receive the raw result code and data intent of their screen,
		 * forwarded unchanged by onActivityResult, so a cancelled screen arrives here too.
		 */
		void onMultiPlayersSelectedSuccessful(int response, Intent intent);

		void onInvitationFromInboxAccepted(int response, Intent intent);

		void onWaitingRoomResponse(int response, Intent intent);
	}

	/**
	 * Replaced by each onStart and used only to start resolution screens; the clients keep the
	 * activity they were given in setup.
	 */
	private Activity mActivity;
	private GameHelperListener mListener;
	private GamesClient mGamesClient;
	private AppStateClient mAppStateClient;
	/**
	 * Holds the connection order: games first, then cloud save, as setup adds them.
	 */
	private final List<GooglePlayServicesClient> mClients = new ArrayList<GooglePlayServicesClient>();
	/**
	 * True only once every requested client has connected; onStop clears it, but a later failed
	 * attempt does not.
	 */
	private boolean mSignedIn = false;
	// Only a sign-in that the user began shows the screen that resolves a failure.
	private boolean mUserInitiatedSignIn = false;
	/**
	 * Set from the connection hint of whichever client carries an invitation and never cleared, so
	 * it keeps the last id seen.
	 */
	private String mInvitationId;
	private boolean mDebugLog = false;
	private String mDebugTag = "GameHelper";

	public GameHelper(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * With a mask of zero no client is added, so the first connectNextClient finds nothing to
	 * connect and reports success at once.
	 */
	public void setup(GameHelperListener listener, int clientsToUse)
	{
		mListener = listener;
		if ((clientsToUse & GPGSActivity.CLIENT_GAMES) != 0)
			mClients.add(mGamesClient = new GamesClient(mActivity, this, this));
		if ((clientsToUse & GPGSActivity.CLIENT_APPSTATE) != 0)
			mClients.add(mAppStateClient = new AppStateClient(mActivity, this, this));
	}

	/**
	 * Starts a sign-in with mUserInitiatedSignIn left as it is (false unless the player started
	 * one), so a failure needing the player's action normally ends in onSignInFailed rather than a
	 * screen.
	 */
	public void onStart(Activity activity)
	{
		mActivity = activity;
		connectNextClient();
	}

	/**
	 * Disconnects every client, so the next onStart connects them all again from the first.
	 */
	public void onStop()
	{
		for (GooglePlayServicesClient client : mClients)
			client.disconnect();
		mSignedIn = false;
	}

	public void beginUserInitiatedSignIn()
	{
		mUserInitiatedSignIn = true;
		connectNextClient();
	}

	/**
	 * Needs the games client from setup, as mGamesClient is used without a null check; its signOut
	 * runs before onStop, while it is still connected.
	 */
	public void signOut()
	{
		mGamesClient.signOut();
		onStop();
		mListener.onSignOutComplete();
	}

	// Connects the first requested client that is not connected yet; once all are, the player is signed in.
	private void connectNextClient()
	{
		// Each call starts at most one connect, and that client's onConnected calls back here.
		// With both clients: games connects, its callback connects cloud save, whose callback
		// finds both connected and reports success.
		for (GooglePlayServicesClient client : mClients)
		{
			if (!client.isConnected())
			{
				client.connect();
				return;
			}
		}
		debugLog("Sign-in succeeded");
		mSignedIn = true;
		mUserInitiatedSignIn = false;
		mListener.onSignInSucceeded();
	}

	/**
	 * Clients that already connected stay connected, so a retry resumes at the first one still
	 * unconnected.
	 */
	private void failSignIn()
	{
		debugLog("Sign-in failed");
		mUserInitiatedSignIn = false;
		mListener.onSignInFailed();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		if (connectionHint != null)
		{
			Invitation invitation = connectionHint.getParcelable(GamesClient.EXTRA_INVITATION);
			if (invitation != null)
				mInvitationId = invitation.getInvitationId();
		}
		connectNextClient();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("Connection failed: " + result.getErrorCode());
		// The resolution's answer returns as RC_RESOLVE in onActivityResult; a failure without a
		// resolution ends sign-in even when the player began it.
		if (mUserInitiatedSignIn && result.hasResolution())
			result.startResolutionForResult(mActivity, GPGSActivity.RC_RESOLVE);
		else
			failSignIn();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// Request codes not listed here are ignored.
		switch (requestCode)
		{
		case GPGSActivity.RC_RESOLVE:
			// RESULT_OK resumes the chain at the first unconnected client; any other code, such as
			// RESULT_CANCELED, fails the sign-in.
			if (responseCode == Activity.RESULT_OK)
				connectNextClient();
			else
				failSignIn();
			break;
		case GPGSActivity.RC_SELECT_PLAYERS:
			mListener.onMultiPlayersSelectedSuccessful(responseCode, intent);
			break;
		case GPGSActivity.RC_INVITATION_INBOX:
			mListener.onInvitationFromInboxAccepted(responseCode, intent);
			break;
		case GPGSActivity.RC_WAITING_ROOM:
			mListener.onWaitingRoomResponse(responseCode, intent);
			break;
		}
	}

	@Override
	public void onStateLoaded(int statusCode, int stateKey, byte[] localData)
	{
		mListener.onStateLoaded(statusCode, stateKey, localData);
	}

	@Override
	public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData)
	{
		mListener.onStateConflict(stateKey, resolvedVersion, localData, serverData);
	}

	/**
	 * Stays true after a later failed attempt; only onStop or signOut clears it.
	 */
	public boolean isSignedIn()
	{
		return mSignedIn;
	}

	public GamesClient getGamesClient()
	{
		return mGamesClient;
	}

	public AppStateClient getAppStateClient()
	{
		return mAppStateClient;
	}

	/**
	 * Null until some connection hint has carried an invitation.
	 */
	public String getInvitationId()
	{
		return mInvitationId;
	}

	public void enableDebugLog(boolean enabled, String tag)
	{
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	/**
	 * Writes only after enableDebugLog(true, ...), under the tag given there or "GameHelper" by
	 * default.
	 */
	public void debugLog(String message)
	{
		if (mDebugLog)
			Log.d(mDebugTag, message);
	}
}
