package cn.evnefen.dmbillsdk;

import java.util.HashMap;

/**
 * The decrypted config asset: the shop details and the pricing points by their key.
 */
public class AppConfig {
	String appId;
	String appName;
	String companyName;
	String servicePhone;
	String payWay;
	HashMap<String, PricingPoint> pricingPoints = new HashMap<String, PricingPoint>();

	public String getAppName() {
		return appName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public String getPayWay() {
		return payWay;
	}

	public HashMap<String, PricingPoint> getPricingPoints() {
		return pricingPoints;
	}

	public boolean matchesAppId(String appId) {
		return this.appId.equals(appId);
	}
}
