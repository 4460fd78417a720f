package cn.evnefen.dmbillsdk;

import java.io.Serializable;

/**
 * One item for sale: the id sent in the order SMS, its price in yuan and its name.
 */
public class PricingPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private String billingId;
	private String price;
	private String propName;

	public String getBillingId() {
		return billingId;
	}

	public void setBillingId(String billingId) {
		this.billingId = billingId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}
}
