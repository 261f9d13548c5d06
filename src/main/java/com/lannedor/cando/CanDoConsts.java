/*
 * Keys for the Bundle passed to CanDo.sendRequest and for extras in ServiceProxy's result Intent.
 */
package com.lannedor.cando;

public class CanDoConsts {
	public static final String APPLICATION_ID = "app-id";
	public static final String ITEM_ID = "item-id";
	public static final String STATUS_CODE = "status-code";
	public static final String INVOICE_ID = "invoice-id";
	public static final String RESULT = "result";
}
