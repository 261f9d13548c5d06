/*
 * Starts the purchase of an in-app item through an external payment activity and checks its reply.
 * run validates the ids with the server, relaxing StrictMode for that request, then launches
 * INTENT_ACTION with the ids and an encrypted signature. handleResult maps the returned status
 * code and, for status 0, accepts the purchase only if the returned "signature" decrypts to the
 * app's own signature. The result then carries the user name and, when present, the decrypted
 * invoice id.
 */
package com.lannedor.cando.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class PurchaseService implements ICanDoService{

	/**
	 * Both timeouts are in milliseconds: 20 s to open a connection, 25 s waiting for data on the
	 * socket.
	 */
	final static int timeoutConnection = 20000;
    final static int timeoutSocket = 25000; 
		
    /**
     * Queried with GET by isAppItemValid; a trimmed body of "true" means the pair is valid.
     */
    final static String URL_IS_ITEM_VALID = 
    		ServiceConsts.URL_INAPP+"is-item-valid"; 

    /**
     * Action of the external payment activity; isServiceAvailableInCando checks that some activity
     * answers it.
     */
    final static String INTENT_ACTION = "com.lannedor.market.payment.PURCHASE";

	/**
	 * Values of the payment activity's "status-code" extra; ACTION_ERROR_UNKNOWN falls into the
	 * default branch of handleResult.
	 */
	final static int ACTION_OK=0;
	final static int ACTION_ERROR_INVALID_APPITEM_ID = 1;
	final static int ACTION_ERROR_INVALID_USER = 2;
	final static int ACTION_ERROR_INVALID_PASSWORD = 3;
	final static int ACTION_ERROR_UNKNOWN = 4;
	 
	String appid;
	String itemid;
	
	HttpClient client; 
	
	/**
	 * Applies the two timeouts and a fixed User-Agent header to this instance's client.
	 */
	public PurchaseService() {
		HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	     
        
        client = new DefaultHttpClient(httpParameters);
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "CanDoProLib-1.2");
		
	}
	
	@Override
	public String getAction() {
		return "com.lannedor.cando.PURCHASE";
	}

	/**
	 * A missing extra gives Invalid_AppItem_ID, and a failed isAppItemValid result is returned as
	 * is. OK only means the payment activity was started; the outcome arrives through
	 * handleResult.
	 */
	@Override
	public ServiceResult run(Activity activity, Intent data) {
		
		ServiceResult ret;
		if (!data.hasExtra("app-id") || !data.hasExtra("item-id")){
			ret = new ServiceResult(ServiceResult.Invalid_AppItem_ID);
			return ret;
		}
		appid = data.getStringExtra("app-id");
		itemid = data.getStringExtra("item-id");
		
		ret = isAppItemValid(appid, itemid);
		Log.i("test", "isAppItemValid="+ret.getStatusCode());
		if (ret.getStatusCode()==ServiceResult.OK){
			
			//start purchase
			final Intent intent = new Intent(INTENT_ACTION );							
			intent.putExtra("app-id", appid);
			intent.putExtra("item-id", itemid);
			// The text "appid-itemid" is passed to TEA.doEncrypt with the app signature from
			// TEA.getSignature.
			intent.putExtra("app-signature", 
					TEA.doEncrypt(appid+"-"+itemid,
							TEA.getSignature(activity)));
			
			// The host's onActivityResult should pass the reply for this request code on to
			// handleResult.
			activity.startActivityForResult(intent, 1331);
			ret = new ServiceResult(ServiceResult.OK);
			
		}
		
		return ret;		
	}

	/**
	 * requestCode is not examined; a non-OK result, a missing "status-code" (read as -1) or an
	 * unlisted code all give Error_Unknown.
	 */
	@Override
	public ServiceResult handleResult(Activity activity,int requestCode, int action,Intent data) {
		
		ServiceResult ret;
		if (action!=Activity.RESULT_OK){
			 ret = new ServiceResult(ServiceResult.Error_Unknown);
			 return ret;
		}		
		int statusCode = data.getIntExtra("status-code", -1);
		
		switch (statusCode) {
		case ACTION_OK:
			// check signature
			String rsign = data.getStringExtra("signature");
			if (rsign == null || rsign.length() == 0) {
				ret = new ServiceResult(ServiceResult.Error_Unknown);
				break;
			}
			// Decrypts with characters 16 to 31 of the app signature and compares the result with
			// the full signature, ignoring case. With no try block here, a signature shorter than
			// 32 characters throws out of handleResult.
			String sign = TEA.doDecrypt(TEA.getSignature(activity).substring(16,32), rsign);
			if (!sign.equalsIgnoreCase(TEA.getSignature(activity))) {
				ret = new ServiceResult(ServiceResult.Error_Unknown);
				break;
			}
			
			Intent dres = new Intent();
			// The "username" extra is copied as is, so "result" is null when the reply has none.
			dres.putExtra("result", data.getStringExtra("username"));
			// The invoice id is decrypted with the same key and left out entirely when the reply
			// lacks it.
			if (data.hasExtra("invoice-id"))
				dres.putExtra("invoice-id", 
						TEA.doDecrypt(TEA.getSignature(activity).substring(16,32), 
								data.getStringExtra("invoice-id")));
			 
			ret = new ServiceResult(ServiceResult.Purchased,dres);
			break;
		case ACTION_ERROR_INVALID_APPITEM_ID:
			ret = new ServiceResult(ServiceResult.Invalid_AppItem_ID);
			break;
		case ACTION_ERROR_INVALID_PASSWORD:
			ret = new ServiceResult(ServiceResult.Invalid_Pass);
			break;
		case ACTION_ERROR_INVALID_USER:
			ret = new ServiceResult(ServiceResult.Invalid_User);
			break;

		default:
			ret = new ServiceResult(ServiceResult.Error_Unknown);
			break;
		}
		
	return ret;
	}
	
	/**
	 * Applies the same rules as the check in CheckPurchaseService: empty ids give
	 * Invalid_AppItem_ID, "true" gives OK, other bodies Invalid_AppItem_ID, status 300 or more
	 * Error_Unknown, IOException Error_Network. It also relaxes StrictMode for the request and
	 * logs the HTTP status.
	 */
	public ServiceResult isAppItemValid(String _appid,String _itemid) {
		ServiceResult ret;
		
		if (_appid ==null || _appid.length()==0 ||
				_itemid ==null || _itemid.length()==0)
			return new ServiceResult(ServiceResult.Invalid_AppItem_ID);
		
		// Holds the caller's thread policy until finally; stays null on API level 9 and below,
		// where nothing is changed.
		ThreadPolicy gfgPolicy = null;
		HttpResponse resp; 
		// the request runs on the calling thread, so StrictMode is relaxed until it ends
		if (Build.VERSION.SDK_INT>9){
			gfgPolicy =StrictMode.getThreadPolicy();
		
			ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			String url = URL_IS_ITEM_VALID;
			url+="?app-id="+URLEncoder.encode(_appid, "UTF-8");
			url+="&item-id="+URLEncoder.encode(_itemid, "UTF-8");
			HttpGet req = new HttpGet(url);
			resp = client.execute(req);
			StatusLine status = resp.getStatusLine();
			int code = status.getStatusCode();
			Log.i("CandoService", "isAppItemValid SC="+code );
			if (code < 300) {
				HttpEntity entity = resp.getEntity();
				String res = EntityUtils.toString(entity, HTTP.UTF_8);
				entity.consumeContent();
				if (res.trim().equalsIgnoreCase("true"))
					ret = new ServiceResult(ServiceResult.OK);
				else{
					ret = new ServiceResult(ServiceResult.Invalid_AppItem_ID);
				}
			}else{
				ret = new ServiceResult(ServiceResult.Error_Unknown);	
			}
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return new ServiceResult(ServiceResult.Error_Network);
		}catch (Exception e) {
			e.printStackTrace();
			return new ServiceResult(ServiceResult.Error_Unknown);
		}finally {
			// Runs on every exit, including the returns inside try, so the caller's policy is
			// always put back.
			if (Build.VERSION.SDK_INT>9 && gfgPolicy !=null)
				StrictMode.setThreadPolicy(gfgPolicy);
		}
		
	}
	
	@Override
	public ICanDoService newInstance() {
		return new PurchaseService();
	}
	
	/**
	 * True only when some activity answers INTENT_ACTION; an empty list is routed through the
	 * thrown exception, and both failure paths print a stack trace and return false.
	 */
	@Override
	public boolean isServiceAvailableInCando(Context context) {
		
		boolean ret = false;
		try{
			final Intent buyIntent = new Intent(INTENT_ACTION );				 
			final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(buyIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size()>0)
				ret = true;
			else 
				throw new ActivityNotFoundException();
		}
		catch (ActivityNotFoundException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	
}
