/*
 * Walks GPGSActivity through one session: a sign-in that first fails for lack of an account,
 * achievement and score calls, a cloud save, a quick game, a message, leaving the room and signing
 * out.
 */
package com.BRIROREL.EGPG;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start (`mvn -q test -Dtest=GPGManagerExample`): plays a game script, prints what reached GPGManager and the service.
@RunWith(RobolectricTestRunner.class)
public class GPGManagerExample
{
	@Test
	public void playTheGameScript()
	{
		GPGSActivity activity = GPGSActivityTest.launch(null);
		activity.Connect();
		// With no account yet the sign-in fails and opens the add-account screen; the account is
		// added before that screen answers OK, so the retry connects.
		activity.SignIn();
		Intent addAccount = shadowOf(activity).getNextStartedActivity();
		GPGSActivityTest.addAccount();
		shadowOf(activity).receiveResult(addAccount, Activity.RESULT_OK, null);
		activity.UnlockAchievement("first_win");
		activity.SubmitScore("high_scores", 1200);
		activity.UpdateState(0, "level 3");
		activity.LoadState(0);
		activity.StartQuickGame(1, 3);
		// The next started screen is the quick game's waiting room; answering it OK starts the
		// game.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		activity.SendUnreliableRealTimeMessageToAll("hello");
		activity.LeaveRoom();
		activity.SignOut();
		// The test only prints and asserts nothing.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.equals("UnityPlayer") || item.tag.equals("GamesClient"))
				System.out.println(item.tag + ": " + item.msg);
	}
}
