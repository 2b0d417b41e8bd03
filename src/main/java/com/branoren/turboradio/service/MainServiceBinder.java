/*
 * Returned from MainService.onBind, it lets a bound client call getService to reach the service
 * through IMainService.
 */
package com.branoren.turboradio.service;

import android.os.Binder;

public class MainServiceBinder extends Binder {
	IMainService service;

	public MainServiceBinder(IMainService service) {
		this.service=service;
	}
	
	public IMainService getService(){ return service; };	
}
