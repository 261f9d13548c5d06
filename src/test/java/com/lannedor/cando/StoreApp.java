package com.lannedor.cando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The store app (com.lannedor.market) as a test installs and answers it, and the host's part of
 * the relay through ServiceProxy.
 */
public final class StoreApp {
	public static final String PACKAGE = "com.lannedor.market";
	public static final String PURCHASE = "com.lannedor.market.payment.PURCHASE";
	public static final String ACCESS_TOKEN = "com.lannedor.market.account.GET_ACCESS_TOKEN";
	public static final String USER_NAME = "com.lannedor.market.account.GET_USER_NAME";
	public static final String USER_ID = "com.lannedor.market.account.GET_USER_ID";

	static ShadowPackageManager pm() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/** Installs the store package with an activity for each action, and signs the app. */
	public static void install(String... actions) {
		PackageInfo store = new PackageInfo();
		store.packageName = PACKAGE;
		pm().installPackage(store);
		for (String action : actions) {
			// Each action gets its own activity, named after it, whose filter matches only that
			// action.
			ComponentName c = new ComponentName(PACKAGE, action);
			pm().addActivityIfNotPresent(c);
			IntentFilter f = new IntentFilter(action);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			pm().addIntentFilterForActivity(c, f);
		}
		// Gives the host app itself a certificate, so TEA.getSignature returns 32 digits instead
		// of an empty string.
		pm().getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
				new Signature[] { new Signature("30820102a003020102") };
	}

	public static void uninstall() {
		pm().removePackage(PACKAGE);
	}

	/**
	 * Builds ServiceProxy from what host started, lets the store answer the proxy's request (null:
	 * cancelled) and hands the proxy's result back to host, as Android would; returns that result.
	 */
	public static Intent relay(Activity host, Function<Intent, Intent> store) {
		// Consumes the host's next started activity, so call relay once for each request.
		Intent request = shadowOf(host).getNextStartedActivity();
		assertEquals(ServiceProxy.class.getName(), request.getComponent().getClassName());
		ServiceProxy proxy = Robolectric.buildActivity(ServiceProxy.class, request).setup().get();
		// A proxy that already finished in onCreate asked the store nothing.
		if (!proxy.isFinishing()) {
			Intent ask = shadowOf(proxy).getNextStartedActivity();
			Intent answer = store.apply(ask);
			shadowOf(proxy).receiveResult(ask, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
		}
		assertTrue(proxy.isFinishing());
		Intent result = shadowOf(proxy).getResultIntent();
		// The result goes back under the original request, so it reaches the host as its own
		// answer.
		shadowOf(host).receiveResult(request, shadowOf(proxy).getResultCode(), result);
		return result;
	}

	public static int status(Intent result) {
		// 99 matches no status code, so a missing status fails any status assertion.
		return result.getIntExtra(CanDoConsts.STATUS_CODE, 99);
	}
}
