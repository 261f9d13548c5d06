/*
 * Activity started by CanDo.sendRequest that runs one service request and reports back to the
 * caller. onCreate checks in turn for the market package, the "action" extra, a matching handler
 * from ServiceManager and that service's availability, then runs the handler. Any failed check, or
 * a non-zero immediate result, finishes at once with a STATUS_CODE extra. Otherwise the activity
 * stays open until onActivityResult passes the handler's final result on. The serviceHandler field
 * carries the handler from onCreate to onActivityResult.
 */
package com.lannedor.cando;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lannedor.cando.service.ICanDoService;
import com.lannedor.cando.service.ServiceManager;
import com.lannedor.cando.service.ServiceResult;

public class ServiceProxy extends Activity {

	ICanDoService serviceHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(CanDo.LOG_TAG, "Cando is available");
		if (!CanDo.getInstance().isCanDoAvailable(this)) {
			Log.e(CanDo.LOG_TAG, "Cando is not available!");
			returnResult(CanDoStatusCode.CANDO_NOT_AVAILABLE);
		} else {
			Log.i(CanDo.LOG_TAG, "Cando is available");
			if (!getIntent().hasExtra("action")) {
				returnResult(CanDoStatusCode.ERROR_UNKNOWN);
			} else {
				String action = getIntent().getStringExtra("action");
				serviceHandler = ServiceManager.getInstance().findServiceHandler(action);

				if (serviceHandler == null) {
					Log.e(CanDo.LOG_TAG, "Invalid Service!");
					returnResult(CanDoStatusCode.ERROR_UNKNOWN);
				} else {
					if (!serviceHandler.isServiceAvailableInCando(this)) {
						Log.e(CanDo.LOG_TAG, "Service is not available!");
						returnResult(CanDoStatusCode.SERVICE_NOT_AVAILABLE);
					} else {
						Log.i(CanDo.LOG_TAG, "Service is available");
						Log.i(CanDo.LOG_TAG, "Calling Service...");
						// The launching Intent, with its action, app-id and item-id extras, is
						// handed to the handler unchanged.
						ServiceResult res = serviceHandler.run(this, getIntent());
						// a zero status means the service started its own activity and answers later
						if (!(res.getStatusCode() == 0)) {
							returnResult(res);
						}
					}
				}
			}
		}
	}

	/**
	 * The handler turns the returned activity result into a ServiceResult; with no handler kept
	 * from onCreate, the caller gets ERROR_UNKNOWN.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(CanDo.LOG_TAG, "Handling Service Result...");
		if (serviceHandler != null)
			returnResult(serviceHandler.handleResult(this, requestCode, resultCode, data));
		else
			returnResult(CanDoStatusCode.ERROR_UNKNOWN);
	}

	/**
	 * The result code is always RESULT_OK, so callers must read the STATUS_CODE extra to tell
	 * success from failure.
	 */
	void returnResult(int statusCode) {
		Intent i = new Intent();
		i.putExtra(CanDoConsts.STATUS_CODE, statusCode);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Copying the service's result Intent keeps every extra the service set; only STATUS_CODE is
	 * added or overwritten.
	 */
	void returnResult(ServiceResult result) {
		Intent i = new Intent(result.getData());
		// translate the service's result code into the public status code
		switch (result.getStatusCode()) {
		case 0:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.OK);
			break;
		case 4:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.ERROR_INVALID_APPITEM_ID);
			break;
		case 6:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.ERROR_INVALID_PASSWORD);
			break;
		case 3:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.ERROR_INVALID_PARAMS);
			break;
		case 5:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.ERROR_INVALID_USER);
			break;
		case 2:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.ERROR_NETWORK);
			break;
		case 7:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.NOT_PURCHASED);
			break;
		// The numbers do not line up: service code 8 becomes PURCHASED (1), and service code 7
		// becomes NOT_PURCHASED (2).
		case 8:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.PURCHASED);
			break;
		// Any code not listed, such as 1 or a negative code, becomes ERROR_UNKNOWN (8).
		default:
			i.putExtra(CanDoConsts.STATUS_CODE, CanDoStatusCode.ERROR_UNKNOWN);
			break;

		}

		setResult(RESULT_OK, i);
		finish();
	}
}
