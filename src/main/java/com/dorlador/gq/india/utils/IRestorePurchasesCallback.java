/*
 * Told once purchase loading ends, with whether anything was restored.
 */
package com.dorlador.gq.india.utils;

public interface IRestorePurchasesCallback {

	public void purchasesLoadingFinished(boolean restored);
}
