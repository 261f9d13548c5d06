/*
 * Runs the app's purchase flow and the SDK's store calls end to end, with the store app faked
 * through StoreApp and the stub server answering over the network. relay hands each request that
 * the proxy sends to a lambda, which plays the store, and returns the result the host received.
 * Sealed values travel as TEA hex under halves of the app's 32-character signature: the first half
 * keys the uuid, and the second half keys the access token and a paid purchase's signature.
 * Market's rows and the database are read back after each step to see what the answers changed.
 */
package com.lannedor.cando.service;

import static com.lannedor.cando.CanDoStatusCode.*;
import static com.lannedor.cando.StoreApp.relay;
import static com.lannedor.cando.StoreApp.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.lannedor.cando.CanDo;
import com.lannedor.cando.CanDoConsts;
import com.lannedor.cando.CanDoService;
import com.lannedor.cando.StoreApp;
import com.lannedor.cando.crash.CrashData;
import com.lannedor.cando.crash.CrashEventArgs;
import com.lannedor.cando.crash.CrashTestSupport;
import com.lannedor.cando.crash.ReportField;

import ir.zallario.cakebank_candoo.AppTest;
import ir.zallario.cakebank_candoo.Main;
import ir.zallario.cakebank_candoo.Market;
import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.myApp;
import ir.zallario.cakebank_candoo.ui.Market_Item;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's store calls: purchases, the purchase check and the user through the store app, which
 * a test installs and answers.
 */
public class StoreServicesTest extends AppTest {
	static final String APP = "ir.zallario.cakebank_candoo";

	private Market market;

	/** Market after its update button brought the stub's index: the priced cat_breads row. */
	private Market_Item breadsRow() throws Exception {
		startStubServer();
		// Making the activity visible lets the ListView lay out its rows, and the scan below reads
		// those laid-out children.
		market = Robolectric.buildActivity(Market.class).setup().visible().get();
		market.findViewById(R.id.btn_update).performClick();
		ListView list = (ListView) market.findViewById(R.id.list);
		Market_Item[] row = new Market_Item[1];
		// Rows appear only after the update's background work posts back to the main looper, so
		// the scan repeats inside waitFor. Rows without dataContent are skipped.
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				Market_Item item = (Market_Item) list.getChildAt(i);
				if (item.item.dataContent != null && "cat_breads".equals(item.item.dataContent.Code))
					row[0] = item;
			}
			return row[0] != null;
		});
		return row[0];
	}

	/**
	 * Reads the category from the app's database on each call, so assertions see what the purchase
	 * or download wrote. Returns null if no cat_breads row exists.
	 */
	private static Category breads() {
		for (Category c : myApp.database.tblCategory.List())
			if ("cat_breads".equals(c.Code))
				return c;
		return null;
	}

	/**
	 * The lock image is identified by the resource it was created from: purchase before buying,
	 * download after.
	 */
	private static int lockImage(Market_Item row) {
		return shadowOf(row.marketitem_extra_lock.getDrawable()).getCreatedFromResId();
	}

	/** The store's purchase answer: paid, with the signature sealed under the given key. */
	private static Intent paid(String signature, String key) {
		// status-code 0 marks the answer as paid. The signature only verifies when it is sealed
		// under the key the SDK expects, which the bad-signature case relies on.
		return new Intent().putExtra("status-code", 0).putExtra("username", "sara")
				.putExtra("signature", TEA.doEncrypt(signature, key));
	}

	@Test
	public void tappingAPricedItemBuysItThroughTheStoreThenDownloadsIt() throws Exception {
		Market_Item row = breadsRow();
		assertEquals(R.drawable.purchase, lockImage(row));
		row.performClick(); // before the store app is installed: the item is not left busy
		assertEquals("The store app is not installed", ShadowToast.getTextOfLatestToast());
		StoreApp.install(StoreApp.PURCHASE);
		row.performClick();
		Intent result = relay(market, ask -> {
			String sign = TEA.getSignature(market);
			// The hex MD5 of the certificate that StoreApp.install gave the app, as 32 hex
			// characters.
			assertEquals(32, sign.length());
			assertEquals("cb_breads", ask.getStringExtra("item-id"));
			// toKey keeps only the first 16 bytes of the 32-character signature. The app-signature
			// is therefore the app id and item id joined by "-", sealed under the signature's
			// first half.
			assertEquals(TEA.doEncrypt(APP + "-cb_breads", sign), ask.getStringExtra("app-signature"));
			// The second half of the signature is the key the SDK checks a paid answer with.
			return paid(sign, sign.substring(16, 32));
		});
		assertEquals(PURCHASED, status(result));
		assertEquals(1, (int) breads().isBuyed);
		assertEquals(R.drawable.download, lockImage(row));

		// On a bought item, the next tap starts the download, which finishes in the background.
		// waitFor idles the looper until the database marks the item downloaded.
		row.performClick();
		waitFor(() -> breads().getIsDownloaded());
	}

	@Test
	public void noStoreBadSignatureAndEachStoreErrorToastAndLeaveTheItemUnpaid() throws Exception {
		Market_Item row = breadsRow();
		StoreApp.install(StoreApp.PURCHASE);
		String sign = TEA.getSignature(market);
		// Each store answer is paired with the toast it must produce. A paid answer sealed under a
		// wrong key fails the signature check, status codes 1 to 4 each map to their own message,
		// and null makes relay return a cancelled result.
		Object[][] answers = { { paid(sign, "0123456789abcdef"), "Purchase failed" },
				{ new Intent().putExtra("status-code", 1), "Item not found" },
				{ new Intent().putExtra("status-code", 2), "Please sign in to the store" },
				{ new Intent().putExtra("status-code", 3), "Wrong password" },
				{ new Intent().putExtra("status-code", 4), "Purchase failed" }, { null, "Purchase failed" } };
		for (Object[] answer : answers) {
			row.performClick();
			relay(market, ask -> (Intent) answer[0]);
			assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
		}
		// After uninstalling, a tap only toasts and starts no activity. None of the earlier failed
		// answers may have marked the item bought or changed its lock.
		StoreApp.uninstall();
		row.performClick();
		assertEquals("The store app is not installed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(market).getNextStartedActivity());
		assertEquals(0, (int) breads().isBuyed);
		assertEquals(R.drawable.purchase, lockImage(row));
	}

	/** CHECK_IS_PURCHASED from host for item, the store handing out a sealed access token. */
	private static Intent checkPurchase(Activity host, String item) {
		Bundle data = new Bundle();
		data.putString(CanDoConsts.APPLICATION_ID, APP);
		data.putString(CanDoConsts.ITEM_ID, item);
		// init comes before sendRequest. Request code 7 is then carried through relay back to the
		// host.
		CanDo.getInstance().init();
		assertTrue(CanDo.getInstance().sendRequest(CanDoService.CHECK_IS_PURCHASED, host, 7, data));
		return relay(host, ask -> {
			assertEquals(StoreApp.ACCESS_TOKEN, ask.getAction());
			String sign = TEA.getSignature(host);
			// The uuid is sealed under the signature's first half and the token under its second
			// half, the split the SDK decrypts them with.
			return new Intent().putExtra("status-code", 0).putExtra("uuid", TEA.doEncrypt("u-1", sign.substring(0, 16)))
					.putExtra("access-token", TEA.doEncrypt("token", sign.substring(16, 32)));
		});
	}

	@Test
	public void checkIsPurchasedIsUnpaidUntilATestSetsAnInvoice() throws Exception {
		startStubServer();
		StoreApp.install(StoreApp.ACCESS_TOKEN);
		Main host = Robolectric.buildActivity(Main.class).setup().get();
		// The item name is unique per run, so the stub holds no invoice for it and the first check
		// must say NOT_PURCHASED.
		String item = "check-" + System.nanoTime();
		assertEquals(NOT_PURCHASED, status(checkPurchase(host, item)));

		// The stub's test endpoint records an invoice for the item. The next check then reports
		// PURCHASED and returns that invoice id.
		URL setPaid = new URL("http://store.example/CanDo/service/in-app/test/set-paid?app-id=" + APP + "&item-id="
				+ item + "&invoice-id=INV-" + item);
		HttpURLConnection post = (HttpURLConnection) setPaid.openConnection();
		post.setRequestMethod("POST");
		assertEquals(200, post.getResponseCode());
		Intent paid = checkPurchase(host, item);
		assertEquals(PURCHASED, status(paid));
		assertEquals("INV-" + item, paid.getStringExtra(CanDoConsts.INVOICE_ID));
	}

	/** GET_USER_ID or GET_USER_NAME from host, the store answering answer. */
	private static Intent user(Activity host, CanDoService service, Intent answer) {
		assertTrue(CanDo.getInstance().sendRequest(service, host, 8, new Bundle()));
		// relay returns the given answer whatever the request held, so each call tests only how
		// the SDK reads the store's reply.
		return relay(host, ask -> answer);
	}

	@Test
	public void userIdComesBackAsResultAndAnEmptyUserIsInvalid() {
		Main host = Robolectric.buildActivity(Main.class).setup().get();
		StoreApp.install(StoreApp.USER_ID, StoreApp.USER_NAME);
		CanDo.getInstance().init();
		Intent id = user(host, CanDoService.GET_USER_ID, new Intent().putExtra("user-id", "u-42"));
		assertEquals(OK, status(id));
		assertEquals("u-42", id.getStringExtra(CanDoConsts.RESULT));
		// A blank user id counts as no user, and so does a user-name answer with no name at all.
		assertEquals(ERROR_INVALID_USER, status(user(host, CanDoService.GET_USER_ID, new Intent().putExtra("user-id", " "))));
		assertEquals(ERROR_INVALID_USER, status(user(host, CanDoService.GET_USER_NAME, new Intent())));
	}

	@Test
	public void mainAsksTheStoreForTheUserNameWhichThenGoesIntoCrashReports() throws Exception {
		myApp.userId = null;
		// Clearing the user id and replacing the ServiceManager singleton makes Main start as it
		// would on first launch.
		ServiceManager.instance = new ServiceManager();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// With no store installed, Main starts no request for the user name.
		assertNull(shadowOf(main).getNextStartedActivity());

		StoreApp.install(StoreApp.USER_NAME);
		main = Robolectric.buildActivity(Main.class).setup().get();
		relay(main, ask -> {
			assertEquals(StoreApp.USER_NAME, ask.getAction());
			return new Intent().putExtra("username", "sara");
		});
		// Main toasts the name it received. The crash listener then writes that same name into the
		// USER field of a report as it is sent.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": sara"));
		CrashData report = new CrashData(new Bundle());
		CrashTestSupport.listener().onSending(new CrashEventArgs(report));
		assertEquals("sara", report.getField(ReportField.USER));

		// Once the name is known, a later Main asks the store for nothing.
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
