/*
 * Receives the outcome of a purchase: one method for success, one for failure.
 */
package com.dorlador.gq.india.utils;

public interface IPurchaseCallback {
	
	public void handlePurchaseSuccess();
    public void handlePurchaseFailure();

}
