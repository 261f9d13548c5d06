/*
 * Maps action strings to service implementations. The constructor leaves the list empty, so init
 * must run before lookups. Each lookup scans the list in order and the first match wins.
 * findServiceHandler returns a new instance on every call, so the caller must keep that instance
 * to pass the activity result back to it.
 */
package com.lannedor.cando.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ServiceManager {

	/**
	 * Shared instance created when the class loads; the public constructor still allows separate
	 * managers.
	 */
	static ServiceManager instance = new ServiceManager();	
	List<ICanDoService> services;
	
	public ServiceManager() {
		services = new ArrayList<ICanDoService>();
 	}
	
	public static ServiceManager getInstance(){
		return instance;
	}
	
	public void init(){
		// Clearing first means repeated init calls do not duplicate entries.
		services.clear();
		services.add(new CheckPurchaseService());
		services.add(new PurchaseService());
		services.add(new GetUserService());
		services.add(new GetUserIDService());
	}
	
	public ICanDoService findServiceHandler(String action){
		if (services == null)
			return null;
		
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).getAction().equals(action))
				return services.get(i).newInstance();
		}
		
		return null;
	}

	/**
	 * Asks the registered object itself, not a new instance; an unknown action gives false.
	 */
	public boolean isServiceAvailable(Context context,String action){
		if (services == null)
			return false;
		
		for (int i = 0; i < services.size(); i++) {
			if (services.get(i).getAction().equals(action))
				return services.get(i).isServiceAvailableInCando(context);
		}
		
		return false;
	}
	
}
