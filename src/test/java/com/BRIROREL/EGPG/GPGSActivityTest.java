/*
 * Checks GPGSActivity against the Play services stubs under Robolectric by reading its logs:
 * messages to the game appear under the tag UnityPlayer as GPGManager.method(argument), calls to
 * the service under GamesClient. Each test starts a fresh activity from the launch intent, and
 * sign-in succeeds only once addAccount has put a Google account in the shadow AccountManager.
 * Screens the activity opens are taken with screen, which checks their request code, and answered
 * with answer, which hands the result back to the activity. Room, invitation and message callbacks
 * are driven by calling the activity's listener methods directly.
 */
package com.BRIROREL.EGPG;

import static org.hamcrest.CoreMatchers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GPGSActivityTest
{
	/**
	 * The account name; the stubs also use it as the player's display name and as the player's id
	 * in rooms.
	 */
	static final String PLAYER = "player@example.com";
	private GPGSActivity activity;

	// Starts the app as the launcher does, with the given extras in the launch intent.
	static GPGSActivity launch(Bundle extras)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GPGSActivity.class.getName(), intent.getComponent().getClassName());
		if (extras != null)
			intent.putExtras(extras);
		return Robolectric.buildActivity(GPGSActivity.class, intent).setup().get();
	}

	/**
	 * The connect stub looks up accounts of type com.google and signs in with the first one.
	 */
	static void addAccount()
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(PLAYER, "com.google"));
	}

	// What reached GPGManager (tag "UnityPlayer") or the games service (tag "GamesClient").
	private static List<String> log(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static void assertToGame(String method, String message)
	{
		assertThat(log("UnityPlayer"), hasItem("GPGManager." + method + "(" + message + ")"));
	}

	/**
	 * Only the last service call is matched; with an empty log get(-1) throws instead of the
	 * assert failing.
	 */
	private static void assertLastToService(String regex)
	{
		List<String> service = log("GamesClient");
		assertTrue(service.toString(), service.get(service.size() - 1).matches(regex));
	}

	/**
	 * Each call consumes one started screen, so two calls in a row check two different screens.
	 */
	private Intent screen(int requestCode)
	{
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	private void answer(Intent screen, int resultCode, Intent data)
	{
		shadowOf(activity).receiveResult(screen, resultCode, data);
	}

	private void connect()
	{
		addAccount();
		activity.Connect();
	}

	/**
	 * StartQuickGame(2, 4) must open a screen with request code 10002.
	 */
	private Intent quickGameWaitingRoom()
	{
		activity.StartQuickGame(2, 4);
		return screen(10002);
	}

	// The player, a joined friend and an invitee.
	private Room connectedRoom()
	{
		connect();
		Room room = new Room("r1");
		room.addParticipant(PLAYER, Participant.STATUS_JOINED);
		room.addParticipant("friend", Participant.STATUS_JOINED);
		room.addParticipant("invitee", Participant.STATUS_INVITED);
		activity.onRoomConnected(GamesClient.STATUS_OK, room);
		return room;
	}

	@Before
	public void start()
	{
		activity = launch(null);
	}

	@Test
	public void startSetsUpGamesAndAppStateWithScreenOn()
	{
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNotNull(activity.getGamesClient());
		assertNotNull(activity.getAppStateClient());
		activity.Connect();
		// Connect must log something under a tag of asterisks; only its presence is checked.
		assertFalse(ShadowLog.getLogsForTag("****************").isEmpty());
	}

	@Test
	public void connectSignsInSilentlyOrFailsWithoutAccount()
	{
		// Without an account this sign-in fails quietly: no screen is started.
		activity.Connect();
		assertToGame("onSignInFailed", "");
		assertNull(shadowOf(activity).getNextStartedActivity());
		connect();
		assertToGame("onSignInSucceeded", PLAYER);
	}

	@Test
	public void signInScreenConnectsOnOkAndFailsOnCancel()
	{
		activity.SignIn();
		// SignIn opens the add-account screen with request code 5000; cancelling it fails the
		// sign-in.
		answer(screen(5000), Activity.RESULT_CANCELED, null);
		assertToGame("onSignInFailed", "");
		activity.SignIn();
		Intent addAccount = screen(5000);
		assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.getAction());
		addAccount();
		answer(addAccount, Activity.RESULT_OK, null);
		assertToGame("onSignInSucceeded", PLAYER);
	}

	@Test
	public void signOutSignsOutAndDisconnects()
	{
		connect();
		activity.SignOut();
		assertThat(log("GamesClient"), hasItem("signOut " + PLAYER));
		assertFalse(activity.getGamesClient().isConnected() || activity.getAppStateClient().isConnected() || activity.isSignedIn());
		assertToGame("onSignOutComplete", "");
	}

	@Test
	public void playServicesAvailableOnlyWhenInstalled()
	{
		// Robolectric starts with no Play services package, so the stub gives SERVICE_MISSING (1),
		// then SUCCESS (0) once it is installed.
		assertEquals(1, activity.isGooglePlayServicesAvailable());
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
		assertEquals(0, activity.isGooglePlayServicesAvailable());
	}

	@Test
	public void playerDetailsAreTheSignedInPlayer()
	{
		connect();
		assertEquals(PLAYER, activity.GetPlayerDetails().getDisplayName());
	}

	@Test
	public void achievementsReachTheGamesClient()
	{
		activity.ShowAchievements();
		assertTrue(screen(5001).getAction().endsWith("SHOW_ACHIEVEMENTS"));
		activity.UnlockAchievement("a1");
		activity.RevealAchievement("a2");
		activity.IncrementAchievement("a3", 5);
		// The exact list also proves nothing else reached the service, without any Connect.
		assertEquals(Arrays.asList("unlockAchievement a1", "revealAchievement a2", "incrementAchievement a3 5"), log("GamesClient"));
	}

	@Test
	public void leaderboardsReachTheGamesClient()
	{
		activity.ShowLeaderboard();
		assertTrue(screen(5001).getAction().endsWith("SHOW_LEADERBOARDS"));
		activity.ShowLeaderboard("lb1");
		assertEquals("lb1", screen(5001).getStringExtra("leaderboard_id"));
		activity.SubmitScore("lb1", 1200);
		assertEquals(Arrays.asList("submitScore lb1 1200"), log("GamesClient"));
	}

	@Test
	public void cloudSaveLoadsWhatWasSavedAndFailsForAKeyNeverSaved()
	{
		// The stub keeps saved states for the whole process, so keys here differ from those in
		// other tests; 19 is never saved, so loading it fails.
		activity.UpdateState(11, "level 3");
		activity.LoadState(11);
		assertToGame("onStateLoaded", "11 level 3");
		activity.UpdateStateImmediate(12, "gold");
		assertToGame("onStateLoaded", "12 gold");
		activity.ResolveConflict(11, "v2", "level 4");
		assertToGame("onStateLoaded", "11 level 4");
		// Drives the helper's conflict callback directly; the game receives
		// key%local%key%server%version, here 13%local%13%server%v1.
		activity.mHelper.onStateConflict(13, "v1", "local".getBytes(), "server".getBytes());
		assertToGame("onCloudUpdateStateConflict", "13%local%13%server%v1");
		activity.LoadState(19);
		assertToGame("onStateLoadedFailed", "19");
	}

	@Test
	public void quickGameStartsOnceTheWaitingRoomIsOk()
	{
		connect();
		Intent waitingRoom = quickGameWaitingRoom();
		// First room, no invitees and an auto-match minimum of 2 from StartQuickGame(2, 4); the
		// game hears onRoomJoinedOrCreated at once, but the game starts only when the waiting room
		// closes OK.
		assertLastToService("createRoom room\\d+ \\[\\] Bundle.*min_automatch_players=2.*");
		assertToGame("onRoomJoinedOrCreated", "");
		assertThat(log("UnityPlayer"), not(hasItem("GPGManager.onStartMultiplayerGame()")));
		ShadowLog.clear();
		answer(waitingRoom, Activity.RESULT_OK, null);
		assertToGame("onStartMultiplayerGame", "");
	}

	@Test
	public void waitingRoomBackedOutLeftOrDismissedFromCode()
	{
		connect();
		answer(quickGameWaitingRoom(), Activity.RESULT_CANCELED, null);
		// Backing out gives the game 0, leaving the room from the screen gives 1.
		assertToGame("onWaitingRoomDismissed", "0");
		answer(quickGameWaitingRoom(), GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
		assertToGame("onWaitingRoomDismissed", "1");
		Intent waitingRoom = quickGameWaitingRoom();
		ShadowLog.clear();
		// After DismissWaitingRoom the cancelled answer yields only onLeftRoom, not
		// onWaitingRoomDismissed.
		activity.DismissWaitingRoom();
		answer(waitingRoom, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("GPGManager.onLeftRoom()"), log("UnityPlayer"));
	}

	@Test
	public void invitedPlayersGetARoom()
	{
		connect();
		activity.InvitePlayersGame(1, 3);
		// Imitates the player picker's answer: one invited friend and auto-match bounds of 1,
		// which must reach createRoom, after which the waiting room opens.
		Intent picked = new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("friend")))
				.putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 1);
		answer(screen(10000), Activity.RESULT_OK, picked);
		assertLastToService("createRoom room\\d+ \\[friend\\] Bundle.*min_automatch_players=1.*");
		screen(10002);
	}

	@Test
	public void invitationsAreToldAndAccepted()
	{
		connect();
		activity.onInvitationReceived(new Invitation("inv1", new Participant("p7", "Ann", Participant.STATUS_JOINED)));
		// The game gets display name%participant id%invitation id.
		assertToGame("onInvitationReceived", "Ann%p7%inv1");
		activity.AcceptInvitationToRoom("inv1");
		assertLastToService("joinRoom room\\d+ inv1");
		screen(10002);
		activity.ShowInvitations();
		// The invitation inbox answers with the chosen invitation under EXTRA_INVITATION, which
		// must be joined.
		Intent chosen = new Intent().putExtra(GamesClient.EXTRA_INVITATION, new Invitation("inv2", new Participant("p8", "Bo", 1)));
		answer(screen(10001), Activity.RESULT_OK, chosen);
		assertLastToService("joinRoom room\\d+ inv2");
	}

	@Test
	public void gameLaunchedFromAnInvitationAcceptsItAtSignIn()
	{
		// The launch extras act as the connection hint, so signing in must join inv3 with no
		// further call.
		Bundle hint = new Bundle();
		hint.putParcelable(GamesClient.EXTRA_INVITATION, new Invitation("inv3", new Participant("p9", "Cy", 1)));
		activity = launch(hint);
		connect();
		assertLastToService("joinRoom room\\d+ inv3");
	}

	@Test
	public void roomEventsCountJoinedPeers()
	{
		Room room = connectedRoom();
		activity.onPeersConnected(room, null);
		activity.onPeersDisconnected(room, null);
		activity.onPeerLeft(room, null);
		activity.onPeerDeclined(room, null);
		activity.onDisconnectedFromRoom(room);
		activity.onLeftRoom(GamesClient.STATUS_OK, "r1");
		for (String event : new String[] {"onPeersConnected", "onPeersDisconnected", "onPeerLeft", "onPeerDeclined"})
			assertToGame(event, "2");
		assertToGame("onDisconnectedFromRoom", "");
		assertToGame("onLeftRoom", "");
	}

	@Test
	public void roomFailureCodesReachTheGame()
	{
		// Non-OK status codes reach the game as the argument of the matching failure message, with
		// no sign-in needed.
		Room room = new Room("r2");
		activity.onRoomCreated(6, room);
		activity.onJoinedRoom(7, room);
		activity.onRoomConnected(8, room);
		assertEquals(Arrays.asList("GPGManager.onRoomCreatedFailed(6)", "GPGManager.onJoinedRoomFailed(7)", "GPGManager.onRoomConnectedFailed(8)"), log("UnityPlayer"));
	}

	@Test
	public void messagesReachTheGamesClientInARoom()
	{
		connectedRoom();
		// The player is p1; only joined participants are listed, so the invitee p3 is absent.
		assertEquals("p1", activity.GetOwnParticipantID());
		assertArrayEquals(new String[] {"p1", "p2"}, activity.GetParticipants());
		activity.SendReliableRealtimeMessage("hello", "p2");
		activity.SendUnreliableRealTimeMessage("move", "p2");
		activity.SendUnreliableRealTimeMessageToAll("tick");
		assertThat(log("GamesClient"), hasItems("sendReliableRealTimeMessage hello r1 p2", "sendUnreliableRealTimeMessage move r1 p2", "sendUnreliableRealTimeMessageToAll tick r1"));
		activity.onRealTimeMessageReceived(new RealTimeMessage("p2", "hi there".getBytes()));
		// The received bytes reach the game as text after the sender's id.
		assertToGame("onRealTimeMessageReceived", "p2 hi there");
	}

	@Test
	public void leaveRoomLeavesOnceAndSendsOutsideARoomAreDropped()
	{
		connect();
		quickGameWaitingRoom();
		activity.LeaveRoom();
		assertLastToService("leaveRoom room\\d+");
		assertToGame("onLeftRoom", "");
		ShadowLog.clear();
		// A second LeaveRoom and sends after leaving must reach the service not at all, leaving
		// its log empty.
		activity.LeaveRoom();
		activity.SendReliableRealtimeMessage("hello", "p2");
		activity.SendUnreliableRealTimeMessage("move", "p2");
		activity.SendUnreliableRealTimeMessageToAll("tick");
		assertEquals(Arrays.asList(), log("GamesClient"));
	}
}
