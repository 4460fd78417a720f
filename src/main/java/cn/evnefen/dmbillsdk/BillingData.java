/*
 * Carries one order as a Serializable intent extra, which DialogActivity reads back with
 * getSerializableExtra("BillingData"). It pairs the config's shop details and the channel id with
 * the chosen PricingPoint. All fields are final and set once in the constructor.
 */
package cn.evnefen.dmbillsdk;

import java.io.Serializable;

/**
 * What Billing.Order hands to DialogActivity: the config's shop details and the item ordered.
 */
public class BillingData implements Serializable {
	/**
	 * Fixed, so a serialized instance reads back as this class; the PricingPoint field has to be
	 * Serializable as well, and it is.
	 */
	private static final long serialVersionUID = 1L;
	private final String appName;
	private final String channelId;
	private final String servicePhone;
	private final String companyName;
	private final String payWay;
	private final PricingPoint pricingPoint;

	public BillingData(String appName, String channelId, String servicePhone, String companyName,
			String payWay, PricingPoint pricingPoint) {
		this.appName = appName;
		this.channelId = channelId;
		this.servicePhone = servicePhone;
		this.companyName = companyName;
		this.payWay = payWay;
		this.pricingPoint = pricingPoint;
	}

	public String getAppName() {
		return appName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public String getCompanyName() {
		return companyName;
	}

	/** The number that the order SMS goes to. */
	public String getPayWay() {
		return payWay;
	}

	/**
	 * Reads through to the PricingPoint on each call rather than keeping its own copy of the id,
	 * price or name.
	 */
	public String getBillingId() {
		return pricingPoint.getBillingId();
	}

	public String getPrice() {
		return pricingPoint.getPrice();
	}

	public String getPropName() {
		return pricingPoint.getPropName();
	}
}
