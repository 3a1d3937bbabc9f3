/*
 * Small working replacement for the Branch deep-link SDK (its link service cannot be reached here):
 * only the members the app calls. A "short url" is a link on BASE (scheme and host the manifest's
 * deep-link filter must accept) whose query holds the link's feature, channel and control
 * parameters and the object's identifier and title; initSession reads such a link back.
 */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {

	public static final String BASE = "magazine://open";

	static final String KEY_FEATURE = "~feature";
	static final String KEY_CHANNEL = "~channel";
	static final String KEY_IDENTIFIER = "$canonical_identifier";
	static final String KEY_TITLE = "$og_title";

	private static Branch instance;

	public interface BranchUniversalReferralInitListener {
		void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
	}

	public interface BranchLinkCreateListener {
		void onLinkCreate(String url, BranchError error);
	}

	public static synchronized Branch getInstance() {
		if (instance == null)
			instance = new Branch();
		return instance;
	}

	/**
	 * Calls back at once: with the object and link properties read from data when it is a link on
	 * BASE, else with no object and empty properties.
	 */
	public boolean initSession(BranchUniversalReferralInitListener callback, Uri data, Activity activity) {
		Uri base = Uri.parse(BASE);
		if (data == null || !base.getScheme().equals(data.getScheme()) || !base.getHost().equals(data.getHost())
				|| data.getQueryParameterNames().isEmpty()) {
			callback.onInitFinished(null, new LinkProperties(), null);
			return true;
		}

		BranchUniversalObject buo = new BranchUniversalObject();
		LinkProperties lp = new LinkProperties();
		// Pairs read from the encoded query, as getQueryParameter misses keys written with a plain "$".
		for (String pair : data.getEncodedQuery().split("&")) {
			String key = Uri.decode(pair.split("=", 2)[0]);
			String value = pair.contains("=") ? Uri.decode(pair.split("=", 2)[1]) : "";
			if (key.equals(KEY_FEATURE))
				lp.setFeature(value);
			else if (key.equals(KEY_CHANNEL))
				lp.setChannel(value);
			else if (key.equals(KEY_IDENTIFIER))
				buo.setCanonicalIdentifier(value);
			else if (key.equals(KEY_TITLE))
				buo.setTitle(value);
			else
				lp.addControlParameter(key, value);
		}
		callback.onInitFinished(buo, lp, null);
		return true;
	}

	/** The link generateShortUrl hands out. */
	public String makeUrl(BranchUniversalObject buo, LinkProperties lp) {
		Uri.Builder b = Uri.parse(BASE).buildUpon();
		if (lp.getFeature() != null)
			b.appendQueryParameter(KEY_FEATURE, lp.getFeature());
		if (lp.getChannel() != null)
			b.appendQueryParameter(KEY_CHANNEL, lp.getChannel());
		for (String key : lp.getControlParams().keySet())
			b.appendQueryParameter(key, lp.getControlParams().get(key));
		if (buo.getCanonicalIdentifier() != null)
			b.appendQueryParameter(KEY_IDENTIFIER, buo.getCanonicalIdentifier());
		if (buo.getTitle() != null)
			b.appendQueryParameter(KEY_TITLE, buo.getTitle());
		return b.build().toString();
	}
}
