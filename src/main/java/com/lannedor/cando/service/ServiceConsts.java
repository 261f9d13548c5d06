/*
 * Holds the base address that the in-app endpoint paths are appended to.
 */
package com.lannedor.cando.service;

class ServiceConsts {

	
	final static public String URL_INAPP =
			"http://store.example/CanDo/service/in-app/";
	
}
