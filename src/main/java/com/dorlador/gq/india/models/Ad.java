/*
 * Holds two strings, leftMenu and rightMenu, each with a plain getter and setter and no checks.
 */
package com.dorlador.gq.india.models;

public class Ad {

	private String leftMenu;
	private String rightMenu;

	public String getLeftMenu() {
		return leftMenu;
	}

	public void setLeftMenu(String leftMenu) {
		this.leftMenu = leftMenu;
	}

	public String getRightMenu() {
		return rightMenu;
	}

	public void setRightMenu(String rightMenu) {
		this.rightMenu = rightMenu;
	}
}
