/*
 * Models a purchasable product as delivered in JSON, with Jackson filling the fields and
 * snake_case keys mapped through annotations. Most fields are read-only to callers; only skuId,
 * name and the featured flag have setters.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PurchaseProduct extends Entity {

	private static final long serialVersionUID = -8476871915454450534L;

	@JsonProperty("app_id")
	private String appId;

	@JsonProperty("active")
	private boolean isActive;

	private String id;

	@JsonProperty("sku_id")
	private String skuId;

	private String platform;
	private String name;
	private String subtext;
	/**
	 * Kept as a double, so values such as 0.99 are held in binary floating point and may not be
	 * exact.
	 */
	private double price;

	@JsonProperty("is_featured")
	private boolean isFeatured;

	@JsonProperty("subscription_set")
	private List<String> subscriptionSet;

	@JsonProperty("one_time_purchase_set")
	private List<String> oneTimePurchaseSet;

	public String getAppId() {
		return appId;
	}

	public boolean isActive() {
		return isActive;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId( String skuId ) {
		this.skuId = skuId;
	}

	public String getPlatform() {
		return platform;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getSubtext() {
		return subtext;
	}

	public double getPrice() {
		return price;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public void setFeatured( boolean featured ) {
		this.isFeatured = featured;
	}

	public List<String> getSubscriptionSet() {
		// Returns the stored list reference itself, so changes made by the caller show up in this
		// object.
		return subscriptionSet;
	}

	public List<String> getOneTimePurchaseSet() {
		return oneTimePurchaseSet;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PurchaseProduct{");
		sb.append("appId='").append(appId).append('\'');
		sb.append(", isActive=").append(isActive);
		sb.append(", skuId='").append(skuId).append('\'');
		sb.append(", platform='").append(platform).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", subtext='").append(subtext).append('\'');
		sb.append(", price=").append(price);
		sb.append(", isFeatured=").append(isFeatured);
		sb.append(", subscriptionSet=").append(subscriptionSet);
		sb.append(", oneTimePurchaseSet=").append(oneTimePurchaseSet);
		sb.append('}');
		return sb.toString();
	}
}
