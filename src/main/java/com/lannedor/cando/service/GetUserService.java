/*
 * Asks an external account activity for the user name and returns it in a ServiceResult. run only
 * launches the activity with request code 1331; handleResult later checks that code and the
 * result, then copies a non-blank "username" extra into a new Intent under "result". The class
 * keeps no state, so any instance can handle the reply.
 */
package com.lannedor.cando.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

class GetUserService implements ICanDoService{

	final static String INTENT_ACTION = "com.lannedor.market.account.GET_USER_NAME";
	 
	@Override
	public ICanDoService newInstance() {
		return new GetUserService();
	}
	@Override
	public String getAction() {
		return "com.lannedor.cando.GET_USER_NAME";
	}

	@Override
	public ServiceResult run(Activity activity, Intent data) {
		
		// ask the market app for the user name
		final Intent intent = new Intent(INTENT_ACTION );							
		// handleResult rejects any other request code, so the host must forward exactly this
		// value.
		activity.startActivityForResult(intent, 1331);
		
		return new ServiceResult(ServiceResult.OK);		
	}

	/**
	 * A wrong request code or non-OK result gives Error_Unknown, a null or blank "username" gives
	 * Invalid_User, otherwise OK with the name stored untrimmed under "result".
	 */
	@Override
	public ServiceResult handleResult(Activity activity,int requestCode, int action,Intent data) {
		
		ServiceResult ret;
		if (requestCode!=1331 ||
				action!=Activity.RESULT_OK){
			 ret = new ServiceResult(ServiceResult.Error_Unknown);
			 return ret;
		}
		
		String user = data.getStringExtra("username");
		if (user == null || user.trim().length()==0)
			ret = new ServiceResult(ServiceResult.Invalid_User);
		else{
			Intent dres = new Intent();
			dres.putExtra("result", user);
			ret = new ServiceResult(ServiceResult.OK, dres);
		}
		
		return ret;
	}
	 
	/**
	 * True only when some activity answers INTENT_ACTION; the empty case and any exception both
	 * leave ret false.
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
		}catch (Exception e){
		}
		return ret;
	}
	
	
}
