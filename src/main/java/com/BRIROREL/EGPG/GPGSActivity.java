/*
 * Bridges a Unity game to Google Play games services: Unity calls the public capitalized methods,
 * which forward to the GamesClient and AppStateClient held by a GameHelper. Every result and event
 * goes back to Unity as a UnitySendMessage to the "GPGManager" object, with any fields packed into
 * one string joined by "%" or a space. The real-time multiplayer state (room id, participant list,
 * own participant id) is cached by updateRoom on each room callback. The send and query methods
 * read that cache and do nothing while mRoomId is null. mHelper must exist, which onCreate
 * ensures, before any other method runs.
 */
package com.BRIROREL.EGPG;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class GPGSActivity extends UnityPlayerActivity implements GameHelper.GameHelperListener, OnInvitationReceivedListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener
{
	/**
	 * Request codes passed to startActivityForResult; RC_WAITING_ROOM also lets DismissWaitingRoom
	 * close that activity through finishActivity.
	 */
	static final int RC_RESOLVE = 5000, RC_UNUSED = 5001, RC_INVITATION_INBOX = 10001,
	RC_SELECT_PLAYERS = 10000, RC_WAITING_ROOM = 10002;
	
	/**
	 * Bit flags for the clients GameHelper should set up; CLIENT_ALL is 1|2|4 = 7.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_ALL = 7;
	/**
	 * Default 1|4 = 5 selects games and app state but not plus; it is read once, when onCreate
	 * calls mHelper.setup.
	 */
	protected int mRequestedClients = CLIENT_GAMES | CLIENT_APPSTATE;
	/**
	 * Built in onCreate and dereferenced by nearly every other method, so nothing here may be
	 * called before onCreate has run.
	 */
	protected GameHelper mHelper;
	private boolean serverOverLocalSave = true;

	// Room ID where the currently active game is taking place; null if we're not playing.
	private String mRoomId;

	// The participants in the currently active game
	private ArrayList<Participant> mParticipants = new ArrayList<Participant>();

	// My participant ID in the currently active game
	private String mMyId;

	// If non-null, this is the id of the invitation we received via the invitation listener
	private String mIncomingInvitationId;
	
	private boolean mPlaying = false;

	// At most how many players?
	private int mNumPlayers = 0;
	
	// At least how many players?
	private int mMinNumPlayers = 0;
	
	// Indicate if the waiting room activity was dismissed because we left the room
	private boolean mWaitRoomDismissedFromCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		// Create the game helper for the requested clients
		mHelper = new GameHelper(this);
		// The helper is set up here but not started; connecting only begins when Unity calls
		// Connect.
		mHelper.setup(this, mRequestedClients);
		enableDebugLog(true, "****************");
		// Keeps the display awake for the whole lifetime of the activity.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onStart()
	{
		// Unlike the helper's usual lifecycle pairing, nothing is started here.
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The helper is stopped only when the activity is destroyed, so the connection stays up
		// while the activity is merely in the background.
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
		// Every result, including those for the waiting room, player selection and invitation
		// inbox, reaches the helper after the base class has handled it.
		mHelper.onActivityResult(requestCode, responseCode, intent);
	}
///////////////////////////////////////////////////////////////////
	//
	// INVITATION
	//
	///////////////////////////////////////////////////////////////////

	@Override
	public void onInvitationFromInboxAccepted(int response, Intent intent){
		// Only an OK response is acted on: the Invitation parcelable stored under "invitation"
		// supplies the id passed to acceptInviteToRoom.
		if (response == Activity.RESULT_OK){
			Bundle extras = intent.getExtras();
			Invitation invitation = extras.getParcelable("invitation");
			acceptInviteToRoom(invitation.getInvitationId());
		}
	}

	@Override
	public void onInvitationReceived(Invitation invitation){
		// We got an invitation to play a game! So, store it in
		// mIncomingInvitationId
		// and pass it on to Unity.
		mIncomingInvitationId = invitation.getInvitationId();
		// Sent as name%participantId%invitationId, for example "Ann%p_1%inv42", so Unity can
		// accept later through AcceptInvitationToRoom with the last field.
		UnityPlayer.UnitySendMessage("GPGManager", "onInvitationReceived", invitation.getInviter().getDisplayName() + "%" + invitation.getInviter().getParticipantId() + "%" + mIncomingInvitationId);
	}
	
///////////////////////////////////////////////////////////////////
	//
	// ROOMUPDATELISTENER
	//
	///////////////////////////////////////////////////////////////////

	@Override
	public void onJoinedRoom(int statusCode, Room room){
		// A failed join reports the status code as a decimal string; on success the waiting room
		// is shown, which also caches the room.
		if (statusCode != GamesClient.STATUS_OK){
			// can't join room
			UnityPlayer.UnitySendMessage("GPGManager", "onJoinedRoomFailed", statusCode + "");
			return;
		}
		showWaitingRoom(room);
	}
	
	@Override
	public void onLeftRoom(int statusCode, String roomId){
		// Neither the status nor the room id is forwarded; the cached mRoomId is cleared by
		// leaveRoom, not here.
		UnityPlayer.UnitySendMessage("GPGManager", "onLeftRoom", "");
	}
	
	@Override
	public void onRoomConnected(int statusCode, Room room){
		// On success only the cache is refreshed; Unity learns that the game starts through
		// onWaitingRoomResponse.
		if (statusCode != GamesClient.STATUS_OK){
			UnityPlayer.UnitySendMessage("GPGManager", "onRoomConnectedFailed", statusCode + "");
			return;
		}
		// get participants and my ID:
		updateRoom(room);		
	}
	
	@Override
	public void onPeersConnected(Room room, List<String> peers){
		updateRoom(room);
		// The peers argument is ignored; Unity receives the count of STATUS_JOINED participants in
		// the refreshed room, e.g. "3".
		UnityPlayer.UnitySendMessage("GPGManager", "onPeersConnected", getConnectedPeers(room) + "");			
	}
	
	@Override
	public void onPeersDisconnected(Room room, List<String> peers){
		updateRoom(room);
		UnityPlayer.UnitySendMessage("GPGManager", "onPeersDisconnected", getConnectedPeers(room) + "");
	}
	
	@Override
	public void onPeerLeft(Room room, List<String> peers){
		updateRoom(room);
		UnityPlayer.UnitySendMessage("GPGManager", "onPeerLeft", getConnectedPeers(room) + "");
	}
	
	@Override
	public void onDisconnectedFromRoom(Room room){
		// With mRoomId null, the send methods and DismissWaitingRoom become no-ops and leaveRoom
		// only logs.
		mRoomId = null;
		
		UnityPlayer.UnitySendMessage("GPGManager", "onDisconnectedFromRoom", "");
	}
	
	public void onRoomCreated(int statusCode, Room room) {
		if (statusCode != GamesClient.STATUS_OK) {
			// display error
			UnityPlayer.UnitySendMessage("GPGManager", "onRoomCreatedFailed", statusCode + "");
			return;
		}
		// Same path as onJoinedRoom: a creator and a joiner both land in the waiting room.
		showWaitingRoom(room);
	}
	
	public void onPeerDeclined(Room room, List<String> peers) {
		updateRoom(room);
		UnityPlayer.UnitySendMessage("GPGManager", "onPeerDeclined", getConnectedPeers(room) + "");
	}
		
	@Override
	public void onRoomConnecting(Room room){
		// Refreshes the cache without telling Unity.
		updateRoom(room);
		
	}
	
	@Override
	public void onRoomAutoMatching(Room room){
		updateRoom(room);
		// Sends the same message that showWaitingRoom sends after a room is created or joined.
		UnityPlayer.UnitySendMessage("GPGManager", "onRoomJoinedOrCreated", "");
	}
	
	@Override
	public void onPeerInvitedToRoom(Room room, List<String> peers){
		updateRoom(room);
	}
	
	@Override
	public void onPeerJoined(Room room, List<String> peers){
		updateRoom(room);
	}
	
///////////////////////////////////////////////////////////////////
//
// Realtime messaging
//
///////////////////////////////////////////////////////////////////
	
	public String GetOwnParticipantID(){
		// Null until the first updateRoom after a room callback.
		return mMyId;
	}
	
	public String[] GetParticipants(){
		// Returns null rather than an empty array when nothing is cached.
		if (mParticipants == null || mParticipants.size() == 0)
			return null;
		
		List<String> ids = new ArrayList<String>();
		// Only STATUS_JOINED participants are returned, e.g. four participants with one still
		// invited yield three ids.
		for (int i = 0; i < mParticipants.size(); i++)
			if (Participant.STATUS_JOINED == mParticipants.get(i).getStatus())
				ids.add(mParticipants.get(i).getParticipantId());
		
		return ids.toArray(new String[0]);
	}
	
	public void SendUnreliableRealTimeMessageToAll(String rtm){
		if (mRoomId != null){
			// getBytes uses the platform default charset, and onRealTimeMessageReceived decodes
			// with the same default, so both ends must share it.
			getGamesClient().sendUnreliableRealTimeMessageToAll(rtm.getBytes(), mRoomId);
		}
	}
	
	public void SendUnreliableRealTimeMessage(String rtm, String targetId){
		if (mRoomId != null){
			getGamesClient().sendUnreliableRealTimeMessage(rtm.getBytes(), mRoomId, targetId);
		}
	}
	
	public void SendReliableRealtimeMessage(String rtm, String targetId){
		if (mRoomId != null){
			// A null sent-listener means no delivery result is reported back for reliable
			// messages.
			getGamesClient().sendReliableRealTimeMessage(null, rtm.getBytes(), mRoomId, targetId);
		}
	}
	
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm)
	{
		// Sent as "senderId text", e.g. "p_2 hello world"; the text may contain spaces, so only
		// the first space separates the id.
		UnityPlayer.UnitySendMessage("GPGManager", "onRealTimeMessageReceived", rtm.getSenderParticipantId()+  " " +new String(rtm.getMessageData()));
	}
	
///////////////////////////////////////////////////////////////////
//
// Sign in Sign out
//
///////////////////////////////////////////////////////////////////
	
	public void Connect()
	{		
		// The helper is started with this activity as context; since onStart does not do it, Unity
		// must call Connect to begin connecting.
		mHelper.onStart(this);
	}
	
	public void SignIn()
	{
		mHelper.beginUserInitiatedSignIn();
	}

	protected void SignOut()
	{
		mHelper.signOut();
	}

	@Override
	public void onSignInFailed()
	{
		UnityPlayer.UnitySendMessage("GPGManager", "onSignInFailed", "");
	}

	@Override
	public void onSignInSucceeded()
	{
		// Drops any participants cached from an earlier session.
		mParticipants.clear();
		
		// playerID actually carries the display name, or stays null if no current player is
		// available.
		Player p = getGamesClient().getCurrentPlayer();
		String playerID = null;
		if (p == null)
			mHelper.debugLog("mGamesClient.getCurrentPlayer() is NULL!");
		else playerID =  p.getDisplayName();
		
		UnityPlayer.UnitySendMessage("GPGManager", "onSignInSucceeded", playerID);
	
		// get the invite ID if we had one
		getGamesClient().registerInvitationListener(this);
		String invId = getInvitationId();
		
		if (invId != null)
		{
			acceptInviteToRoom(invId);
			return;
		}
	}

	@Override
	public void onSignOutComplete()
	{
		UnityPlayer.UnitySendMessage("GPGManager", "onSignOutComplete", "");
	}
	
	public int isGooglePlayServicesAvailable(){
		// Returns the Play services status code as an int for Unity to compare against the success
		// value.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	}
	
///////////////////////////////////////////////////////////////////
//
// Achievements
//
///////////////////////////////////////////////////////////////////
	public void ShowAchievements()
	{
		// The result comes back under RC_UNUSED and is handled only by the helper.
		startActivityForResult(getGamesClient().getAchievementsIntent(), RC_UNUSED);
	}
	
	public void UnlockAchievement(String achievementID)
	{
		getGamesClient().unlockAchievement(achievementID);
	}
	
	public void RevealAchievement(String achievementID)
	{
		getGamesClient().revealAchievement(achievementID);
	}
	
	public void IncrementAchievement(String achievementID, int steps)
	{
		// Steps are passed unchanged; the service accumulates them toward the achievement's total.
		getGamesClient().incrementAchievement(achievementID, steps);
	}

///////////////////////////////////////////////////////////////////
//
// Leader boards
//
///////////////////////////////////////////////////////////////////
	public void ShowLeaderboard()
	{
		startActivityForResult(getGamesClient().getAllLeaderboardsIntent(), RC_UNUSED);
	}
	
	public void ShowLeaderboard(String LeaderboardID)
	{
		startActivityForResult(getGamesClient().getLeaderboardIntent(LeaderboardID), RC_UNUSED);
	}
	
	public void SubmitScore(String LeaderboardID, int score)
	{
		getGamesClient().submitScore(LeaderboardID, score);
	}
	
///////////////////////////////////////////////////////////////////
//
// Cloud Save
//
///////////////////////////////////////////////////////////////////
	
	public void LoadState(int StateKey)
	{
		// mHelper is passed as the result listener for the load.
		getAppStateClient().loadState(mHelper, StateKey);
	}
	
	public void UpdateState(int StateKey, String aData)
	{
		// No listener is given, so no success or conflict callback follows this write.
		getAppStateClient().updateState(StateKey, aData.getBytes());
	}
	
	public void UpdateStateImmediate(int StateKey, String aData)
	{
		getAppStateClient().updateStateImmediate(mHelper, StateKey, aData.getBytes());
	}
	
	public void ResolveConflict(int StateKey, String resolvedVersion, String aData)
	{
		// resolvedVersion is the version string Unity received in the conflict message, echoed
		// back with the chosen data.
		getAppStateClient().resolveState(mHelper, StateKey, resolvedVersion, aData.getBytes());
	}
	
	public void onStateLoaded(int statusCode, int stateKey, byte[] localData)
	{
		// Stale data after a network error still counts as loaded, so Unity may receive cached
		// content.
		if (statusCode == AppStateClient.STATUS_OK || statusCode == AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA)
		{
			UnityPlayer.UnitySendMessage("GPGManager", "onStateLoaded", stateKey + " " +new String(localData));
		}
		else
		{
			UnityPlayer.UnitySendMessage("GPGManager", "onStateLoadedFailed", stateKey+"");
		}
	}

	public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData)
	{
		// Sent as key%local%key%server%version, e.g. "3%a%3%b%v1", with the key repeated before
		// each data field.
		UnityPlayer.UnitySendMessage("GPGManager", "onCloudUpdateStateConflict", stateKey +"%"+new String(localData)+"%"+stateKey+"%"+new String(serverData)+"%"+resolvedVersion);
	}

///////////////////////////////////////////////////////////////////
//
// Basic functionality
//
///////////////////////////////////////////////////////////////////
	
	public void StartQuickGame(int MinNumPlayers, int MaxNumPlayers) {
		// Uses variant 0 for the auto-match criteria.
		StartQuickGame(MinNumPlayers, MaxNumPlayers, 0);
	}
	
	public void StartQuickGame(int MinNumPlayers, int MaxNumPlayers, long vGameVariant)
	{
		// Only the maximum is stored; the minimum goes straight into the criteria.
		mNumPlayers = MaxNumPlayers;
		Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MinNumPlayers, MaxNumPlayers, vGameVariant);

		RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
		rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		RoomConfig rtmConfig = rtmConfigBuilder.build();
		getGamesClient().createRoom(rtmConfig);	
	}
	
	public void InvitePlayersGame(int MinNumPlayers, int MaxNumPlayers)
	{
		mNumPlayers = MaxNumPlayers;
		Intent intent = getGamesClient().getSelectPlayersIntent(MinNumPlayers, MaxNumPlayers);
		startActivityForResult(intent, RC_SELECT_PLAYERS);
	}
	
	public void onMultiPlayersSelectedSuccessful(int response, Intent intent) {
		if (response == Activity.RESULT_OK) {
			// get the invitee list
			final ArrayList<String> invitees = intent.getStringArrayListExtra("players");
			// Both default to 0 when the selection screen sets no auto-match slots, and criteria
			// are attached only when the minimum is above 0.
			int minAutoPlayers = intent.getIntExtra("min_automatch_players", 0);
			int maxAutoPlayers = intent.getIntExtra("max_automatch_players", 0);
			Bundle autoMatchCriteria = null;
			if (minAutoPlayers > 0){
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoPlayers, maxAutoPlayers, 0);
			}

			RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
			rtmConfigBuilder.addPlayersToInvite(invitees);			
			if (autoMatchCriteria != null){
				rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			RoomConfig rtmConfig = rtmConfigBuilder.build();
			getGamesClient().createRoom(rtmConfig);
		}
	}

	public void onWaitingRoomResponse(int response, Intent intent)
	{
		// A dismissal from code takes precedence over the response, so after DismissWaitingRoom
		// the room is always left whatever result the screen returned.
		if (mWaitRoomDismissedFromCode)
		{
			leaveRoom();
		}
		else if (response == Activity.RESULT_OK)
		{
			// Unity is told to start; the room itself was already connected and cached.
			startMultiplayerGame();
		}
		else if (response == Activity.RESULT_CANCELED)
		{
			// Waiting room was dismissed with the back button.
			UnityPlayer.UnitySendMessage("GPGManager", "onWaitingRoomDismissed", Activity.RESULT_CANCELED+"");
		}
		else if (response == GamesActivityResultCodes.RESULT_LEFT_ROOM)
		{
			// player wants to leave the room.
			UnityPlayer.UnitySendMessage("GPGManager", "onWaitingRoomDismissed", "1");
		}
	}
	
///////////////////////////////////////////////////////////////////
//
// Private methods
//
///////////////////////////////////////////////////////////////////	
	
	protected GamesClient getGamesClient()
	{
		return mHelper.getGamesClient();
	}

	protected boolean isSignedIn()
	{
		return mHelper.isSignedIn();
	}

	protected void enableDebugLog(boolean enabled, String tag)
	{
		mHelper.enableDebugLog(enabled, tag);
	}

	protected String getInvitationId()
	{
		return mHelper.getInvitationId();
	}

///////////////////////////////////////////////////////////////////
//
// APP STATE
//
///////////////////////////////////////////////////////////////////
	protected AppStateClient getAppStateClient()
	{
		return mHelper.getAppStateClient();
	}
	
/////////////////////////////////////////
////
//// Multiplayer basic ops
////
////////////////////////////////////////
	public void DismissWaitingRoom(){
		if (mRoomId != null){
			// The flag is set before closing so onWaitingRoomResponse treats the result as a
			// request to leave.
			mWaitRoomDismissedFromCode = true;
			finishActivity(RC_WAITING_ROOM);
		}
	}
	  
	public void LeaveRoom(){
		leaveRoom();
	}
	
	public void AcceptInvitationToRoom(String invitId){
		acceptInviteToRoom(invitId);
	}
	
	public Player GetPlayerDetails()
	{
		return getGamesClient().getCurrentPlayer();
	}
	
	private void acceptInviteToRoom(String invitId){
		RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
		rtmConfigBuilder.setInvitationIdToAccept(invitId);
		// The join result arrives in onJoinedRoom, which then shows the waiting room.
		getGamesClient().joinRoom(rtmConfigBuilder.build());
	}
	
	private void leaveRoom(){
		if (mRoomId == null){
			Log.i("************", "Trying to leave room with null id");
		}else{
			// mRoomId is cleared immediately, without waiting for onLeftRoom, so later sends stop
			// at once.
			getGamesClient().leaveRoom(this, mRoomId);
			mRoomId = null;
		}
	}

	private RoomConfig.Builder makeBasicRoomConfigBuilder()
	{
		// Every room built here reports room updates, messages and status changes to this
		// activity.
		return RoomConfig.builder(this)
				.setMessageReceivedListener(this)
				.setRoomStatusUpdateListener(this);
	}
	  
	private void showWaitingRoom(Room room){		
		// Resets the dismissal flag for each new waiting room, so an earlier code dismissal does
		// not affect this one.
		mWaitRoomDismissedFromCode = false;
		// Integer.MAX_VALUE as the minimum needed to start means the screen does not close itself
		// as peers join; it ends by user action or through DismissWaitingRoom.
		Intent i = getGamesClient().getRealTimeWaitingRoomIntent(room, Integer.MAX_VALUE);		
		startActivityForResult(i, RC_WAITING_ROOM);	
		UnityPlayer.UnitySendMessage("GPGManager", "onRoomJoinedOrCreated", "");
		updateRoom(room);
	}
	
	private void updateRoom(Room room)
	{
		mRoomId = room.getRoomId();
		mParticipants.clear();
		// The cached list is replaced by the room's participant list rather than copied into.
		mParticipants = room.getParticipants(); 
		// Maps the signed-in player's id to this room's participant id, which differs per room.
		mMyId = room.getParticipantId(getGamesClient().getCurrentPlayerId());
	}
	
	public void ShowInvitations(){
		Intent i = getGamesClient().getInvitationInboxIntent();
		startActivityForResult(i, RC_INVITATION_INBOX);
	}
	
	int getConnectedPeers(Room room)
	{
		// Counts every STATUS_JOINED participant, including the local player.
		int amount = 0;
		for (Participant p: room.getParticipants())
			if (Participant.STATUS_JOINED == p.getStatus())
				amount++;
		
		return amount;
	}
	
	void startMultiplayerGame(){
		// Sent once the waiting room returns OK without having been dismissed from code.
		UnityPlayer.UnitySendMessage("GPGManager", "onStartMultiplayerGame", "");
	}  
	
}
