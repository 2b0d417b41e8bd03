/*
 * Bind result that carries the IMainService it was built with; getService returns that same
 * instance.
 */
package com.bravodex.turboradio.service;

import android.os.Binder;

public class MainServiceBinder extends Binder {
	IMainService service;
	public MainServiceBinder(IMainService service) {
		this.service = service; 
	}
	public IMainService getService() {
		return this.service;
	}
}
