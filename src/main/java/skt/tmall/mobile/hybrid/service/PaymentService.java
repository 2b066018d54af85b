/*
 * Logs each lifecycle callback of an Android service and does no other work; it offers no binding
 * interface and leaves creation, unbinding and teardown to the base Service.
 */
package skt.tmall.mobile.hybrid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import skt.tmall.mobile.util.Trace;

public class PaymentService extends Service {
	  
    @Override
    public IBinder onBind(Intent intent) {
    	
    	Trace.e("Mall-PaymentService", "onBind " + intent.toString());
    	// Returning null means a client that binds gets no IBinder to call into.
    	return null;
    }
	
    
    @Override
    public boolean onUnbind(Intent intent){
    	
    	Trace.e("Mall-PaymentService", "onUnbind " + intent.toString());
    	
    	return super.onUnbind(intent);
    }
    
    
    @Override
    public void onCreate() {
    	Trace.e("Mall-PaymentService", "onCreate");
    	super.onCreate();
    }
    
    
    @Override
    public void onDestroy() {
    	Trace.e("Mall-PaymentService", "onDestroy");
    	super.onDestroy();
    }
    
}
