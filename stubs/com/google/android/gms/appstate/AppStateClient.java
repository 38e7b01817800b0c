// Stand-in of Play services' cloud save client: it keeps the saved bytes per key for the process, as the
// server would.
package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class AppStateClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0, STATUS_NETWORK_ERROR_STALE_DATA = 3, STATUS_STATE_KEY_NOT_FOUND = 2002;

	private static final Map<Integer, byte[]> sStates = new HashMap<Integer, byte[]>();

	public AppStateClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public void updateState(int stateKey, byte[] data) {
		sStates.put(stateKey, data);
	}

	public void updateStateImmediate(OnStateLoadedListener listener, int stateKey, byte[] data) {
		updateState(stateKey, data);
		listener.onStateLoaded(STATUS_OK, stateKey, data);
	}

	public void loadState(OnStateLoadedListener listener, int stateKey) {
		byte[] data = sStates.get(stateKey);
		// Calls the listener before returning; in Play services the result arrives later.
		listener.onStateLoaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, stateKey, data);
	}

	/**
	 * Ignores resolvedVersion, which Play services checks against the server.
	 */
	public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] resolvedData) {
		updateStateImmediate(listener, stateKey, resolvedData);
	}
}
