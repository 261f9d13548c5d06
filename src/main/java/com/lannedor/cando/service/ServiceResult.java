/*
 * Every service returns this value: an integer status from the constants below and an Intent
 * carrying extra data such as "result" or "invoice-id".
 */
package com.lannedor.cando.service;

import android.content.Intent;

public class ServiceResult {

	final static public int OK = 0;
	final public static int Error_Unknown = 1;
	final public static int Error_Network = 2;
	final public static int Invalid_Params = 3;
	final public static int Invalid_AppItem_ID = 4;
	final public static int Invalid_User = 5;
	final public static int Invalid_Pass = 6;
	final static public int Not_Purchased = 7;
	final static public int Purchased = 8;
	
	
	/**
	 * -1 matches no constant and marks a result built with the no-argument constructor whose
	 * status was never set.
	 */
	int statusCode=-1;
	/**
	 * Starts as an empty Intent, so getData is non-null unless null is passed through the
	 * two-argument constructor or setData.
	 */
	Intent  data = new Intent();
	
	
	
	public ServiceResult() {
		super();
	}
	public ServiceResult(int statusCode) {
		super();
		this.statusCode = statusCode;
	}
	public ServiceResult(int statusCode,Intent data) {
		super();
		this.statusCode = statusCode;
		this.data = data;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public Intent getData() {
		return data;
	}
	public void setData(Intent data) {
		this.data = data;
	}	
	
}
