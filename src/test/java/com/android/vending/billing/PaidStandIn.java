package com.android.vending.billing;

import java.security.PrivateKey;

/** Test-only switch of the billing stand-in to paid: the SKU is owned and its purchases signed with the key. */
public class PaidStandIn {

	public static void own(String sku, PrivateKey key) {
		InAppBillingService.owned.add(sku);
		InAppBillingService.signingKey = key;
	}

	public static void reset() {
		InAppBillingService.owned.clear();
		InAppBillingService.signingKey = null;
	}
}
