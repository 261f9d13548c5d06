/*
 * The four requests a caller can pass to CanDo.sendRequest.
 */
package com.lannedor.cando;

public enum CanDoService {
	GET_USER_NAME, GET_USER_ID, CHECK_IS_PURCHASED, PURCHASE
}
