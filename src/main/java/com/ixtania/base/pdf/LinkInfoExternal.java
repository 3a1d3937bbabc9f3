/*
 * A link area whose target is a URL string; visitors receive it through visitExternal.
 */
package com.ixtania.base.pdf;

/**
 * A link to a web address.
 */
public class LinkInfoExternal extends LinkInfo {
	public final String url;

	public LinkInfoExternal(float l, float t, float r, float b, String u) {
		super(l, t, r, b);
		url = u;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitExternal(this);
	}
}
