/*
 * Stand-in for the venue gateway client of CybergatewayApp (the venue's gateway is not reachable
 * here): it keeps whether the twitter feed is on and has no tweets to give.
 */
package com.talreria.stubs;

import java.util.ArrayList;
import java.util.List;

public class CyberGateway {

	private boolean twitterFeed;

	public void enableTwitterFeed() {
		twitterFeed = true;
	}

	public List<String> getTwits(String key) {
		return new ArrayList<String>();
	}
}
