/*
 * Holds one nearby shop. The string fields start as "" instead of null, so they can be read before
 * anything is parsed. Other is created with the shop and never replaced, so AroundMeHandler fills
 * it through getOther(). The setters accept null as given, replacing the "" defaults.
 */
package com.lanmebex.pingan.around.bean;

/**
 * 周边商家：id 商家ID，gold_content 优淘币；是否优惠、距离（米）、电话在 getOther() 里
 */
public class AroundMe {

	private String id = "";
	private String name = "";
	private String address = "";
	private String gold_content = "";
	private Other other = new Other();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGold_content() {
		return gold_content;
	}

	public void setGold_content(String gold_content) {
		this.gold_content = gold_content;
	}

	public Other getOther() {
		return other;
	}

	public static class Other {

		/**
		 * Defaults to false until AroundMeHandler sets it.
		 */
		private boolean promotion;
		/**
		 * Kept as the string received, with no unit conversion.
		 */
		private String distance = "";
		private String phone = "";

		public boolean isPromotion() {
			return promotion;
		}

		public void setPromotion(boolean promotion) {
			this.promotion = promotion;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

}
