/*
 * Pairs a crash's fields, stored as strings under ReportField names, with its database row id. The
 * id stays -1 for a record built at crash time.
 */
package com.lannedor.cando.crash;

import android.os.Bundle;

/**
 * Holds all information collected at crash time as a Bundle object.
 * 
 */
public class CrashData {
	public CrashData(long id, Bundle data) {
		this.id = id;
		this.data = data;
	}

	public CrashData(Bundle data) {
		this.id = -1;
		this.data = data;
	}

	long id;
	Bundle data;

	/**
	 * A missing or null field reads as "", so callers can store or send the value without null
	 * checks.
	 */
	public String getField(ReportField field) {
		String res = data.getString(field.toString());
		if (res == null)
			res = "";

		return res;
	}

	public long getId() {
		return id;
	}
	
	public void setUser(String user){
		data.putString(ReportField.USER.toString(), user);
	}
}
