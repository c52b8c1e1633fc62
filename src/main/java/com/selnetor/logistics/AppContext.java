/*
 * Application subclass that adds nothing to startup beyond the platform's own onCreate.
 */
package com.selnetor.logistics;

import android.app.Application;

public class AppContext extends Application {
	@Override   
    public void onCreate() {
        super.onCreate();   
    }
	
}
