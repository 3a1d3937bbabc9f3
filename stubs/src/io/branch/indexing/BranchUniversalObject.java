/*
 * Small working replacement for the Branch deep-link SDK (not used here): the shared content's
 * fields and generateShortUrl, which builds the link locally (see io.branch.referral.Branch).
 */
package io.branch.indexing;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;

public class BranchUniversalObject {

	public enum CONTENT_INDEX_MODE {
		PUBLIC, PRIVATE
	}

	private String canonicalIdentifier;
	private String title;
	private String canonicalUrl;
	private String description;
	private String imageUrl;
	private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
	private final HashMap<String, String> metadata = new HashMap<String, String>();

	public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
		this.canonicalIdentifier = canonicalIdentifier;
		return this;
	}

	public String getCanonicalIdentifier() {
		return canonicalIdentifier;
	}

	public BranchUniversalObject setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public BranchUniversalObject setCanonicalUrl(String canonicalUrl) {
		this.canonicalUrl = canonicalUrl;
		return this;
	}

	public BranchUniversalObject setContentDescription(String description) {
		this.description = description;
		return this;
	}

	public BranchUniversalObject setContentImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
		this.indexMode = indexMode;
		return this;
	}

	public BranchUniversalObject addContentMetadata(String key, String value) {
		metadata.put(key, value);
		return this;
	}

	/**
	 * Unlike the SDK, which asks Branch's server for the link and answers later, this calls back
	 * before returning, never with an error, and ignores context; description, image, canonical
	 * URL, index mode and metadata never reach the link.
	 */
	public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
		callback.onLinkCreate(Branch.getInstance().makeUrl(this, linkProperties), null);
	}
}
