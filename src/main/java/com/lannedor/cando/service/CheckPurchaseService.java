/*
 * Checks whether the current user has bought an in-app item, in two steps joined by an activity
 * result. run validates the app and item ids against the server, then launches an external
 * activity for INTENT_ACTION with the ids and an encrypted signature. handleResult later reads
 * that activity's status code and, on success, calls checkPurchase, which decrypts the returned
 * uuid and access token and posts them to the check-purchase endpoint. The appid and itemid fields
 * carry the ids from run to checkPurchase, so handleResult must be called on the same instance
 * whose run stored them. Requests run on the calling thread through one HttpClient per instance.
 */
package com.lannedor.cando.service;

import android.annotation.SuppressLint;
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
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class CheckPurchaseService implements ICanDoService{

	/**
	 * Both timeouts are in milliseconds: 20 s to open a connection, 25 s waiting for data on the
	 * socket.
	 */
	final static int timeoutConnection = 20000;
    final static int timeoutSocket = 25000; 
		
    /**
     * Queried with GET by isAppItemValid; a trimmed body of "true" means the app/item pair is
     * valid.
     */
    final static String URL_IS_ITEM_VALID = 
    		ServiceConsts.URL_INAPP+"is-item-valid"; 

    /**
     * Posted to by checkPurchase with the decrypted access token sent as a session cookie.
     */
    final static String URL_CHECK_PURCHASE = 
    		ServiceConsts.URL_INAPP+"check-purchase";
    
	/**
	 * Action of the external activity that returns the access token; isServiceAvailableInCando
	 * checks that some activity answers it.
	 */
	final static String INTENT_ACTION = "com.lannedor.market.account.GET_ACCESS_TOKEN";

	/**
	 * Values of the external activity's "status-code" extra; ACTION_ERROR_UNKNOWN has no case of
	 * its own in handleResult and lands in the default branch like any unlisted value.
	 */
	final static int ACTION_OK=0;
	final static int ACTION_ERROR_INVALID_APPITEM_ID = 1;
	final static int ACTION_ERROR_INVALID_USER = 2;
	final static int ACTION_ERROR_INVALID_PASSWORD = 3;
	final static int ACTION_ERROR_UNKNOWN = 4;
	 
	/**
	 * Set by run once both extras are present, then read by checkPurchase; null before run.
	 */
	String appid;
	String itemid;
	
	HttpClient client; 
	
	/**
	 * Applies the two timeouts and a fixed User-Agent header to this instance's client.
	 */
	public CheckPurchaseService() {
		HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	     
        
        client = new DefaultHttpClient(httpParameters);
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "CanDoProLib-1.2");
		
	}
	
	@Override
	public String getAction() {
		return "com.lannedor.cando.CHECK_PURCHASE";
	}

	/**
	 * Returns Invalid_AppItem_ID if either extra is missing, else whatever isAppItemValid returns
	 * when it is not OK. OK here only means the activity was launched; the purchase outcome comes
	 * later through handleResult.
	 */
	@Override
	public ServiceResult run(Activity activity, Intent data) {
		
		ServiceResult ret;
		// hasExtra checks presence only; an extra that is present but empty passes here and is
		// rejected by the empty check in isAppItemValid.
		if (!data.hasExtra("app-id") || !data.hasExtra("item-id")){
			ret = new ServiceResult(ServiceResult.Invalid_AppItem_ID);
			return ret;
		}
		appid = data.getStringExtra("app-id");
		itemid = data.getStringExtra("item-id");
		
		ret = isAppItemValid(appid, itemid);
		if (ret.getStatusCode()==ServiceResult.OK){
			
			// ask the market app for an access token
			final Intent intent = new Intent(INTENT_ACTION );							
			intent.putExtra("app-id", appid);
			intent.putExtra("item-id", itemid);
			// The text "appid-itemid", for example "a1-i7", is passed to TEA.doEncrypt together
			// with the app signature from TEA.getSignature.
			intent.putExtra("app-signature", 
					TEA.doEncrypt(appid+"-"+itemid,
							TEA.getSignature(activity)));
			
			// The host's onActivityResult receives this request code and should pass the result on
			// to handleResult.
			activity.startActivityForResult(intent, 1331);
			ret = new ServiceResult(ServiceResult.OK);
			
		}
		
		return ret;		
	}
	/**
	 * requestCode is not examined; any activity result other than RESULT_OK becomes Error_Unknown,
	 * and only status 0 leads to the network check.
	 */
	@Override
	public ServiceResult handleResult(Activity activity,int requestCode, int action,Intent data) {
		
		ServiceResult ret;
		if (action!=Activity.RESULT_OK){
			 ret = new ServiceResult(ServiceResult.Error_Unknown);
			 return ret;
		}		
		// data is read without a null check, so a RESULT_OK reply must carry an Intent; a missing
		// "status-code" gives -1, which maps to Error_Unknown.
		int statusCode = data.getIntExtra("status-code", -1);
		Log.i("test", "GetAccessToken status-code="+statusCode);
		switch (statusCode) {
		case ACTION_OK:
			// Both values arrive encrypted; checkPurchase decrypts them before use.
			ret = checkPurchase(activity,
					data.getStringExtra("uuid"),
					data.getStringExtra("access-token"));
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
	 * Null or empty ids return Invalid_AppItem_ID with no request. Status below 300 with body
	 * "true" (trimmed, any case) gives OK, any other body Invalid_AppItem_ID, status 300 or more
	 * Error_Unknown, IOException Error_Network, other exceptions Error_Unknown.
	 */
	public ServiceResult isAppItemValid(String _appid,String _itemid) {
		ServiceResult ret;
		
		if (_appid ==null || _appid.length()==0 ||
				_itemid ==null || _itemid.length()==0)
			return new ServiceResult(ServiceResult.Invalid_AppItem_ID);		
		HttpResponse resp;
		try {
			String url = URL_IS_ITEM_VALID;
			// Ids are URL-encoded as UTF-8, so "my app" is sent as "my+app".
			url+="?app-id="+URLEncoder.encode(_appid, "UTF-8");
			url+="&item-id="+URLEncoder.encode(_itemid, "UTF-8");
			HttpGet req = new HttpGet(url);
			resp = client.execute(req);
			StatusLine status = resp.getStatusLine();
			int code = status.getStatusCode();
			if (code < 300) {
				HttpEntity entity = resp.getEntity();
				// The whole body is read as UTF-8 before the entity is released.
				String res = EntityUtils.toString(entity, HTTP.UTF_8);
				entity.consumeContent();
				if (res.trim().equalsIgnoreCase("true"))
					ret = new ServiceResult(ServiceResult.OK);
				else
					ret = new ServiceResult(ServiceResult.Invalid_AppItem_ID);
			}else
				ret = new ServiceResult(ServiceResult.Error_Unknown);	
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return new ServiceResult(ServiceResult.Error_Network);
		}catch (Exception e) {
			return new ServiceResult(ServiceResult.Error_Unknown);
		} 
		
	}
	
	/**
	 * Decrypts the uuid with the first 16 characters of the app signature and the token with
	 * characters 16 to 31, so a signature shorter than 32 characters makes substring throw, which
	 * becomes Error_Unknown. An empty body gives Not_Purchased, "false" gives Invalid_AppItem_ID,
	 * any other body gives Purchased, and status 300 or more gives Error_Network.
	 */
	@SuppressLint("NewApi")
	public ServiceResult checkPurchase(Activity activity,
			String _uuid,String _access_token) {
		
		// Holds the caller's policy for the finally block; stays null on API level 9 and below,
		// where nothing is changed.
		ThreadPolicy gfgPolicy = null;
		// the request runs on the calling thread, so StrictMode is relaxed until it ends
		if (Build.VERSION.SDK_INT>9){
			gfgPolicy =StrictMode.getThreadPolicy();
		
			ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String uuid,access_token;
		try {
			uuid = TEA.doDecrypt(TEA.getSignature(activity).substring(0,16), _uuid);
			access_token = TEA.doDecrypt(TEA.getSignature(activity).substring(16,32), _access_token);
			
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			// Concatenating with "" turns a null value into the text "null" instead of dropping
			// the parameter.
			params.add(new BasicNameValuePair("uuid", uuid+""));
			params.add(new BasicNameValuePair("app-id", appid+""));
			params.add(new BasicNameValuePair("item-id", itemid+""));
			
			
			HttpPost req = new HttpPost(URL_CHECK_PURCHASE);
			// The decrypted token is sent as the JSESSIONID cookie value.
			req.setHeader("Cookie", "JSESSIONID="+access_token+";");
			
			req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse resp = client.execute(req);
			StatusLine status = resp.getStatusLine();
			int code = status.getStatusCode();
			if (code < 300) {
				
				HttpEntity entity = resp.getEntity();
				String res = EntityUtils.toString(entity, HTTP.UTF_8);
				if (res !=null && res.trim().length()!=0){
					if (res.trim().equalsIgnoreCase("false")){
						return new ServiceResult(ServiceResult.Invalid_AppItem_ID);
					}else{
						Intent data = new Intent();
						// The untrimmed body becomes the invoice id, so surrounding whitespace
						// from the server is kept.
						data.putExtra("invoice-id", res);
						return new ServiceResult(ServiceResult.Purchased,data);
					}
				}
				return new ServiceResult(ServiceResult.Not_Purchased);
			}else
				return new ServiceResult(ServiceResult.Error_Network);
					
		} catch (IOException e) {
			return new ServiceResult(ServiceResult.Error_Network);
		}catch (Exception e) {
			return new ServiceResult(ServiceResult.Error_Unknown);
		}finally{
			// Runs on every exit, including the returns inside try, so the caller's policy is
			// always put back.
			if (Build.VERSION.SDK_INT>9 && gfgPolicy !=null)
				StrictMode.setThreadPolicy(gfgPolicy);
		}
	}

	@Override
	public ICanDoService newInstance() {
		return new CheckPurchaseService();
	}
	
	/**
	 * True only when at least one activity resolves INTENT_ACTION with MATCH_DEFAULT_ONLY; an
	 * empty list or any exception gives false.
	 */
	@Override
	public boolean isServiceAvailableInCando(Context context) {
		
		boolean ret = false;
		try{
			final Intent buyIntent = new Intent(INTENT_ACTION );				 
			final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(buyIntent, PackageManager.MATCH_DEFAULT_ONLY);
			// The thrown exception is caught just below, so the empty-list case simply leaves ret
			// false.
			if (list.size()>0)
				ret = true;
			else 
				throw new ActivityNotFoundException();
		}
		catch (ActivityNotFoundException e){
		}catch (Exception e){
		}
		return ret;
	}
	
	
}
