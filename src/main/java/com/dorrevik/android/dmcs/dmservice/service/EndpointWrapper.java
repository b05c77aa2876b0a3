/*
 * Pairs one Endpoint with the service. It registers itself on that endpoint at construction and
 * forwards identity and statistics getters to it, while heartbeats are routed through the service
 * to the main endpoint.
 */
package com.dorrevik.android.dmcs.dmservice.service;

import com.dorrevik.android.dmcs.dmservice.Account;
import com.dorrevik.android.dmcs.dmservice.Endpoint;

public class EndpointWrapper {

	private DmcsService mService;
	private Endpoint mEndpoint;

	/**
	 * Calls setSessionWrapper straight away, so the endpoint must be non-null.
	 */
	public EndpointWrapper(Endpoint endpoint, DmcsService service) {
		mEndpoint = endpoint;
		mEndpoint.setSessionWrapper(this);
		mService = service;
	}

	public void clearConnectionStatistics() {
	}

	public int getConnectionUptime() {
		return mEndpoint.getConnectionUptime();
	}

	/**
	 * Returns null when the endpoint has no account.
	 */
	public String getDeviceId() {
		String deviceId = null;
		Account account = mEndpoint.getAccount();
		if (account != null) {
			deviceId = account.getDeviceId();
		}
		return deviceId;
	}

	public Endpoint getEndpoint() {
		return mEndpoint;
	}

	public String getJid() {
		return mEndpoint.getJid();
	}

	public long getLastActivityFromServerTime() {
		return mEndpoint.getLastActivityFromServerTime();
	}

	public long getLastActivityToServerTime() {
		return mEndpoint.getLastActivityToServerTime();
	}

	public int getNumberOfConnectionsAttempted() {
		return mEndpoint.getNumberOfConnectionsAttempted();
	}

	public int getNumberOfConnectionsMade() {
		return mEndpoint.getNumberOfConnectionsMade();
	}

	public String getOriginalUsername() {
		return mEndpoint.getOriginalUsername();
	}

	public String getUsername() {
		return mEndpoint.getUsername();
	}

	public boolean isConnected() {
		return mEndpoint.isConnected();
	}

	/**
	 * Package-private, so only classes in this package can log a wrapped endpoint out.
	 */
	void logout() {
		mEndpoint.logout();
	}

	/**
	 * Goes through the service, so the heartbeat is sent on the main endpoint whichever endpoint
	 * is wrapped, and nothing is sent while the main endpoint is null.
	 */
	public void sendHeartbeat() {
		mService.sendHeartbeatToServer();
	}
}
