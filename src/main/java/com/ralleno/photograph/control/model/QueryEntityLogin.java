/*
 * Holds mobile, registractionid, password and apptype values, assigned once in the constructor in
 * that order.
 */
package com.ralleno.photograph.control.model;

public class QueryEntityLogin {
	String mobile;
	String registractionid;
	String password;
	int apptype;

	public QueryEntityLogin(String mobile, String registractionid, String password, int apptype) {
		this.mobile = mobile;
		this.registractionid = registractionid;
		this.password = password;
		this.apptype = apptype;
	}
}
