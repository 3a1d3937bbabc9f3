/*
 * Small working replacement for the Branch deep-link SDK (not used here): the link's feature,
 * channel and control parameters, as the app sets and reads them.
 */
package io.branch.referral.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class LinkProperties {

	private String feature;
	private String channel;
	private final HashMap<String, String> controlParams = new LinkedHashMap<String, String>();

	public LinkProperties setFeature(String feature) {
		this.feature = feature;
		return this;
	}

	public String getFeature() {
		return feature;
	}

	public LinkProperties setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public String getChannel() {
		return channel;
	}

	public LinkProperties addControlParameter(String key, String value) {
		controlParams.put(key, value);
		return this;
	}

	public HashMap<String, String> getControlParams() {
		return controlParams;
	}
}
