/*
 * Fetches one location fix and reports it once through a GpsCallback as a GpsStatusBO carrying
 * coordinates and a result code. A start picks the network provider, then GPS, and falls back to a
 * settings prompt when neither is enabled. It returns the last known location at once when there
 * is one; otherwise it listens for updates with a 10 second timeout. Results go through
 * processComplete, which calls the callback, clears it and stops listening, and the processing
 * flag makes new starts do nothing while one is running.
 */
package com.skplanet.renvadex.global.location;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class GpsManager implements LocationListener {

	/**
	 * Failure and timeout results carry 0, 0 coordinates, so callers must check code before using
	 * them.
	 */
	public class GpsStatusBO {
		public double latitude;
		public double longitude;
		public String code;
	}
	
	public interface GpsCallback {
		void onReceive(GpsStatusBO result);
	}
	
	static GpsManager instance = null;
	
	LocationManager lm;
	GpsCallback gpsCallback;

	String provider = null;
	boolean processing = false;
	Handler processingFinisher = null;
	Runnable processingFinisherRunnable = null;

	boolean shouldShowSettingAlert = false;
	/**
	 * When false, a missing provider opens the location settings directly instead of asking first.
	 * Only startWithoutConfirm clears it, and only for the length of its call.
	 */
	boolean isConfirmGoGPSSetup = true;
	
	public GpsManager() {
		lm = null;
		gpsCallback = null;
		provider = null;
		shouldShowSettingAlert = false;
		isConfirmGoGPSSetup = true;
		
		processingFinisher = new Handler();
		processingFinisherRunnable = new Runnable() {
			@Override
			public void run() {
				processComplete(0, 0, "LOCATION_GET_TIMEOUT");
			}
		};
	}
	
	public static GpsManager getInstance() {
		if(instance == null) {
			instance = new GpsManager();
		}
		return instance;
	}
	
	/**
	 * With no provider enabled, no alert is shown and the request ends at once with
	 * LOCATION_GET_FAILURE. The callback is stored before the processing check, so a call made
	 * while another request runs replaces that request's callback without starting a new one.
	 */
	public void start(GpsCallback callback) {
		try {
			gpsCallback = callback;
			start(false);
		} catch(Exception e) {
			processComplete(0, 0, "LOCATION_GET_FAILURE");
			Trace.e(e);
		}
	}
	
	/**
	 * Same as start, except that with no provider enabled the user is asked in a dialog whether to
	 * open the location settings.
	 */
	public void startWithConfirm(GpsCallback callback) {
		try {
			gpsCallback = callback;
			start(true);
		} catch(Exception e) {
			processComplete(0, 0, "LOCATION_GET_FAILURE");
			Trace.e(e);
		}
	}
	
	public void startWithoutConfirm(GpsCallback callback) {
		try {
			isConfirmGoGPSSetup = false;
			start(callback);
			// start(callback) catches its own exceptions, so the flag is always restored here.
			isConfirmGoGPSSetup = true;
		} catch(Exception e) {
			processComplete(0, 0, "LOCATION_GET_FAILURE");
			Trace.e(e);
		}
	}
	
	private void start(boolean showSettingGpsAlert) {
		if(processing == false) {
			processing = true;
			Trace.i("GpsManager", "GPS Start");
			
			shouldShowSettingAlert = showSettingGpsAlert;

			if(lm == null) {
				lm = (LocationManager)Intro.instance.getSystemService(Intro.instance.LOCATION_SERVICE);
			}
			
			if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				provider = LocationManager.NETWORK_PROVIDER;
			} else if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			} else {
				if(isConfirmGoGPSSetup == false){
					requestGpsEnableWithoutAlert();
				}else{
					requestGpsEnable();
				}
				return;
			}

			// A cached fix ends the request immediately with success, skipping updates and the
			// timeout.
			Location location = lm.getLastKnownLocation(provider);
			if(location != null) {
				processComplete(location.getLatitude(), location.getLongitude(), "LOCATION_GET_SUCCESS");
				return;
			}

			// Asks for updates at most every 500 ms or 1 m of movement; the first update completes
			// the request.
			lm.requestLocationUpdates(provider, 500, 1, this);

			processingFinisher.removeCallbacks(processingFinisherRunnable);
			// Replaces any earlier timeout. After 10 * 1000 = 10000 ms without a fix, the request
			// ends with LOCATION_GET_TIMEOUT.
			processingFinisher.postDelayed(processingFinisherRunnable, 10 * 1000);
		}
	}
	
	/**
	 * Exceptions are only logged, for example when no request has created lm yet.
	 */
	private void stop() {
		try {
			Trace.i("GpsManager", "GPS Released");
			
			processing = false;
			
			lm.removeUpdates(this);
			processingFinisher.removeCallbacks(processingFinisherRunnable);
		} catch(Exception e) {
			Trace.e("GpsManager", e);
		}
	}
	
	/**
	 * The callback runs before stop, so a start issued from inside the callback does nothing
	 * because processing is still true.
	 */
	private void processComplete(double latitude, double longitude, String code) {
		doCallback(code, latitude, longitude);
		instance.stop();
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			Trace.i("GpsManager", "onLocationChanged latitude="+latitude+", longitude="+longitude);
			processComplete(latitude, longitude, "LOCATION_GET_SUCCESS");

		} catch(Exception e) {
			Trace.e("GpsManager", e);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		try {
			Trace.i("GpsManager", "onProviderDisabled");
			// Losing the provider in the middle of a request ends it with failure.
			processComplete(0, 0, "LOCATION_GET_FAILURE");
		} catch(Exception e) {
			Trace.e("GpsManager", e);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		Trace.i("GpsManager", "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Trace.i("GpsManager", "onStatusChanged");
	}
	
	private void requestGpsEnable() {
		Trace.i("GpsManager", "requestGpsEnable");
		
		try {
			if(processing == true) {
				if(shouldShowSettingAlert == true) {
					AlertUtil alert = new AlertUtil(Intro.instance, "위치정보를 사용할 수 없습니다.\nGPS를 활성화 해주세요.");
					alert.setPositiveButton("설정", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				            Intro.instance.startActivityForResult(callGPSSettingIntent, 997);
				            // Opening the settings screen stops the request without calling the
				            // callback.
				            instance.stop();
						}
					});
					alert.setNegativeButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							processComplete(0, 0, "LOCATION_GET_FAILURE");
						}
					});
			        alert.show(Intro.instance);
				} else {
					processComplete(0, 0, "LOCATION_GET_FAILURE");
				}
			}
		} catch(Exception e) {
			Trace.e("GpsManager", e);
		}
	}
	
	private void requestGpsEnableWithoutAlert() {
		Trace.i("GpsManager", "requestGpsEnableWithoutAlert");
		
		try {
			if(processing == true) {
				 Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                 Intro.instance.startActivityForResult(callGPSSettingIntent, 997);
                 instance.stop();
			}
		} catch(Exception e) {
			Trace.e("GpsManager", e);
		}
	}
	
	/**
	 * The callback runs at most once per request because it is cleared afterwards. Exceptions it
	 * throws are logged and do not interrupt the clearing.
	 */
	private void doCallback(String code, double latitude, double longitude) {
		if(gpsCallback != null) {
			GpsStatusBO info = new GpsStatusBO();
			info.latitude = latitude;
			info.longitude = longitude;
			info.code = code;
			
			try {
				gpsCallback.onReceive(info);
			} catch(Exception e) {
				Trace.e("GpsManager", e);
			}
			
			gpsCallback = null;

			Trace.i("GpsManager", "GPS callback code="+code+", latitude="+latitude+", longitude="+longitude);
		}
	}
}
