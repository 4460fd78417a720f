package cn.evnefen.dmbillsdk;

/**
 * What the game hears from the SDK: the end of init, a paid order, or an error.
 */
public interface BillingListener {
	void onError(String message);

	void onCompleteInit();

	void onComplete(PricingPoint pricingPoint);
}
