// Stand-in of the Play services client base shared by GamesClient and AppStateClient: connect() signs in
// with the device's first Google account, as the service would, or fails with the add-account screen.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

public abstract class GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	protected Account mAccount;

	public GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
		if (accounts.length == 0) {
			mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(Settings.ACTION_ADD_ACCOUNT)));
			return;
		}
		mAccount = accounts[0];
		// A game launched from an invitation carries it in the extras of the intent that started it.
		mCallbacks.onConnected(mContext instanceof Activity ? ((Activity) mContext).getIntent().getExtras() : null);
	}

	public void disconnect() {
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}
}
