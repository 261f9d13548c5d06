/*
 * Drives ServiceProxy directly through Robolectric, giving it intents and reading back the status
 * code it leaves in its result intent. One test walks its checks in order: with no store package
 * the SDK refuses, and the proxy answers CANDO_NOT_AVAILABLE; with the store installed holding
 * only the user-id action, a missing or unknown action gives ERROR_UNKNOWN and a purchase gives
 * SERVICE_NOT_AVAILABLE. The other test feeds returnResult each service status from 0 to 9 and
 * checks that each maps to its SDK code and keeps its RESULT extra.
 */
package com.lannedor.cando;

import static com.lannedor.cando.CanDoStatusCode.*;
import static com.lannedor.cando.StoreApp.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.lannedor.cando.service.ServiceResult;

import ir.zallario.cakebank_candoo.AppTest;
import ir.zallario.cakebank_candoo.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ServiceProxy's own answers: store, action, service, and the service statuses it translates. */
public class ServiceProxyTest extends AppTest {

	/**
	 * Building and setting up the activity runs onCreate's checks on the given intent. status
	 * returns 99 when the result has no STATUS_CODE extra, so a missing code cannot pass as a real
	 * one.
	 */
	private static int proxy(Intent request) {
		return status(shadowOf(Robolectric.buildActivity(ServiceProxy.class, request).setup().get()).getResultIntent());
	}

	@Test
	public void checksTheStoreThenTheActionThenTheService() {
		Main host = Robolectric.buildActivity(Main.class).setup().get();
		CanDo cando = CanDo.getInstance();
		cando.init();
		// With no store package, both the request and the availability check fail before any
		// activity is started.
		assertFalse(cando.sendRequest(CanDoService.PURCHASE, host, 0, new Bundle()));
		assertFalse(cando.isCanDoAvailable(host));

		Intent purchase = new Intent().putExtra("action", "com.lannedor.cando.PURCHASE");
		assertEquals(CANDO_NOT_AVAILABLE, proxy(purchase));
		// The store then lacks the PURCHASE action, which is what separates SERVICE_NOT_AVAILABLE
		// from CANDO_NOT_AVAILABLE.
		StoreApp.install(StoreApp.USER_ID);
		assertEquals(ERROR_UNKNOWN, proxy(new Intent()));
		assertEquals(ERROR_UNKNOWN, proxy(new Intent().putExtra("action", "com.lannedor.cando.REFUND")));
		assertFalse(cando.isServiceAvailable(host, CanDoService.PURCHASE));
		assertEquals(SERVICE_NOT_AVAILABLE, proxy(purchase));
	}

	@Test
	public void translatesEachServiceStatusAndKeepsItsData() {
		ServiceProxy proxy = Robolectric.buildActivity(ServiceProxy.class).setup().get();
		int[] expected = { OK, ERROR_UNKNOWN, ERROR_NETWORK, ERROR_INVALID_PARAMS, ERROR_INVALID_APPITEM_ID,
				ERROR_INVALID_USER, ERROR_INVALID_PASSWORD, NOT_PURCHASED, PURCHASED, ERROR_UNKNOWN };
		// The index is the service's own status. For example, status 7 must come back as
		// NOT_PURCHASED, and 9, beyond the known statuses, as ERROR_UNKNOWN.
		for (int code = 0; code < expected.length; code++) {
			proxy.returnResult(new ServiceResult(code, new Intent().putExtra(CanDoConsts.RESULT, "r" + code)));
			Intent result = shadowOf(proxy).getResultIntent();
			assertEquals("service status " + code, expected[code], status(result));
			assertEquals("r" + code, result.getStringExtra(CanDoConsts.RESULT));
		}
	}
}
