/*
 * Contract for the services ServiceManager looks up by action string: run starts the work,
 * handleResult finishes it from an activity result, and newInstance gives a fresh copy.
 */
package com.lannedor.cando.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ICanDoService {
	
	public String getAction();
	public ICanDoService newInstance();
	public ServiceResult run(Activity activity,Intent data);
	public ServiceResult handleResult(Activity activity,int requestCode, int action,Intent data);
	public boolean isServiceAvailableInCando(Context context);
	
}
