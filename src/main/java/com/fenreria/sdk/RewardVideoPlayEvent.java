/*
 * Tracking event for a rewarded video play. Its four fields are serialized by Gson under the given
 * names into the event's data payload, with fixed module and event name strings.
 */
package com.fenreria.sdk;

import com.google.gson.annotations.SerializedName;

public class RewardVideoPlayEvent extends TrackingEvent {
	@SerializedName("cached")
	private boolean cached;

	@SerializedName("source")
	private String source;

	@SerializedName("place")
	private String place;

	@SerializedName("sid")
	private String sid;

	public RewardVideoPlayEvent(boolean cached, String source, String place, String sid) {
		this.cached = cached;
		this.source = source;
		this.place = place;
		this.sid = sid;
	}

	@Override
	public String getModule() {
		return "adflysdk_rewarded_video";
	}

	@Override
	public String getEventName() {
		return "rewardVideoPlay";
	}
}
