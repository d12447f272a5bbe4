/*
 * Plain holder for a points entry, filled and read only through setters and getters.
 */
package com.dm.xiche.bean;

public class PointBean {
	private String id;
	private String nickname;
	private String pic;
	private String integral;
	/**
	 * order is kept as an int, while integral and the other fields are kept as text.
	 */
	private int order;
	public void setId(String id) {
		this.id = id;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getId() {
		return id;
	}
	public String getPic() {
		return pic;
	}
	public String getNickname() {
		return nickname;
	}
	public String getIntegral() {
		return integral;
	}
	public int getOrder() {
		return order;
	}
}
