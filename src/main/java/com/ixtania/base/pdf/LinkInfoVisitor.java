/*
 * A visitor over three link kinds, internal, external and remote, with one abstract callback for
 * each.
 */
package com.ixtania.base.pdf;

public abstract class LinkInfoVisitor {
	public abstract void visitInternal(LinkInfoInternal li);
	public abstract void visitExternal(LinkInfoExternal li);
	public abstract void visitRemote(LinkInfoRemote li);
}
