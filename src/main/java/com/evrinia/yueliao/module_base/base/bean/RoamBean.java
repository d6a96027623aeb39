/*
 * Holds a roaming time both as a double and as a string. The two setters are independent, so
 * nothing here keeps the two values consistent.
 */
package com.evrinia.yueliao.module_base.base.bean;

public class RoamBean {

	private double roamingTime;
	private String roamingTimeStr;

	public double getRoamingTime() {
		return roamingTime;
	}

	public void setRoamingTime(double roamingTime) {
		this.roamingTime = roamingTime;
	}

	public String getRoamingTimeStr() {
		return roamingTimeStr;
	}

	public void setRoamingTimeStr(String roamingTimeStr) {
		this.roamingTimeStr = roamingTimeStr;
	}
}
