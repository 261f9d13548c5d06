/*
 * Entry point for apps calling the market app's services: a single shared instance maps each
 * CanDoService value to an action string and launches ServiceProxy for a result. ServiceProxy
 * reads that string from the "action" extra to pick a handler. init must run before requests so
 * ServiceManager is set up. isCanDoAvailable and isServiceAvailable let callers check ahead of
 * time, using the same enum-to-action mapping that sendRequest uses.
 */
package com.lannedor.cando;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.lannedor.cando.service.ServiceManager;

import java.util.List;

public class CanDo {
	private static final String ACTION_IS_PURCHASED = "com.lannedor.cando.CHECK_PURCHASE";
	private static final String ACTION_PURCHASE = "com.lannedor.cando.PURCHASE";
	private static final String ACTION_GET_USER_NAME = "com.lannedor.cando.GET_USER_NAME";
	private static final String ACTION_GET_USER_ID = "com.lannedor.cando.GET_USER_ID";

	static CanDo instance = new CanDo();

	public static CanDo getInstance() {
		return instance;
	}

	public void init() {
		Log.i(LOG_TAG, "Cando Protection v" + CANDO_PRO_LIB_VERSION + " ... Initializing");
		ServiceManager.getInstance().init();
	}

	/**
	 * Returns false without starting anything when activity or data is null or requestCode is zero
	 * or negative. A true result only means ServiceProxy was launched; the outcome arrives later
	 * in the caller's onActivityResult, with a CanDoStatusCode under the STATUS_CODE extra.
	 */
	public boolean sendRequest(CanDoService service, Activity activity, int requestCode, Bundle data) {
		if (activity == null || data == null || requestCode <= 0)
			return false;

		Intent i = new Intent(activity, ServiceProxy.class);
		switch (service) {
		case PURCHASE:
			i.putExtra("action", ACTION_PURCHASE);
			break;
		case CHECK_IS_PURCHASED:
			i.putExtra("action", ACTION_IS_PURCHASED);
			break;
		case GET_USER_ID:
			i.putExtra("action", ACTION_GET_USER_ID);
			break;
		case GET_USER_NAME:
			i.putExtra("action", ACTION_GET_USER_NAME);
			break;
		// Each enum constant has a case above; a new constant without one would send no "action"
		// extra, and ServiceProxy would answer ERROR_UNKNOWN.
		default:
			break;
		}

		// Bundle.getString returns null for a missing key, so an absent app-id or item-id is
		// passed on as a null extra rather than rejected here.
		i.putExtra(CanDoConsts.APPLICATION_ID, data.getString(CanDoConsts.APPLICATION_ID));
		i.putExtra(CanDoConsts.ITEM_ID, data.getString(CanDoConsts.ITEM_ID));
		activity.startActivityForResult(i, requestCode);
		return true;
	}

	public static final String CANDO_PRO_LIB_VERSION = "1.2";

	public static final String LOG_TAG = "CandoService";

	/**
	 * Availability means a package named "com.lannedor.market" is installed, matched
	 * case-insensitively; nothing else about it is checked.
	 */
	public boolean isCanDoAvailable(Context context) {
		// Flag 0 asks only for basic package info, which is enough to compare package names.
		@SuppressWarnings("deprecation")
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		if (packs != null) {
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo pi = packs.get(i);

				if (pi.packageName.equalsIgnoreCase("com.lannedor.market")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * An unmapped service leaves action as the empty string, which is still passed on to
	 * ServiceManager.
	 */
	public boolean isServiceAvailable(Context context, CanDoService service) {
		String action = "";
		switch (service) {
		case PURCHASE:
			action = ACTION_PURCHASE;
			break;
		case CHECK_IS_PURCHASED:
			action = ACTION_IS_PURCHASED;
			break;
		case GET_USER_NAME:
			action = ACTION_GET_USER_NAME;
			break;
		case GET_USER_ID:
			action = ACTION_GET_USER_ID;
			break;
		default:
			break;
		}

		return ServiceManager.getInstance().isServiceAvailable(context, action);
	}

}
