package com.skplanet.renvadex.global.tracker;

import java.util.UUID;

/**
 * The tracking session: a solid id kept for the life of the app and a session id that a reset, or
 * a touch after half an hour without one, renews.
 */
public class SessionManager {

	private static final long SESSION_TIMEOUT = 30 * 60 * 1000;

	private static SessionManager instance = null;

	private final String sessionIdSolid = UUID.randomUUID().toString();
	private String sessionId = null;
	private long lastTouchTime = 0;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public String getSessionIdSolid() {
		return sessionIdSolid;
	}

	public synchronized String getSessionId() {
		if (sessionId == null) {
			resetSessionId();
		}
		return sessionId;
	}

	public synchronized void resetSessionId() {
		sessionId = UUID.randomUUID().toString();
		lastTouchTime = System.currentTimeMillis();
	}

	public synchronized void touchSessionId() {
		if (sessionId == null || System.currentTimeMillis() - lastTouchTime > SESSION_TIMEOUT) {
			resetSessionId();
		} else {
			lastTouchTime = System.currentTimeMillis();
		}
	}
}
