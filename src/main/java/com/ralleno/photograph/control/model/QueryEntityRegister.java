/*
 * Holds mobile, token, password, registractionid and apptype; token comes second and
 * registractionid fourth, unlike QueryEntityLogin's order.
 */
package com.ralleno.photograph.control.model;

public class QueryEntityRegister {
	String mobile;
	String token;
	String password;
	String registractionid;
	int apptype;

	public QueryEntityRegister(String mobile, String token, String password, String registractionid, int apptype) {
		this.mobile = mobile;
		this.token = token;
		this.password = password;
		this.registractionid = registractionid;
		this.apptype = apptype;
	}
}
