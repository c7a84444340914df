package com.drarolix.AwBG;

/**
 * The MIDlet that the phone starts. This build has no sign-in or store service: the user name and
 * the store item are stand-ins that answer "no user" and "no store item" (null).
 */
public final class BoardGamesMidlet extends MiniBoardGame {
	public boolean checkFlag(String url) {
		setPlatformUrl(url);
		return true;
	}

	public String getUserName() {
		return null;
	}

	public String getStoreItem() {
		return null;
	}
}
