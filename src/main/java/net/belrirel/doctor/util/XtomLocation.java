/*
 * Requests location updates from the AMap proxy and races them against an 8-second timeout on the
 * main thread. Whichever comes first calls stop, which cancels the timeout and removes the
 * updates, and then reports success or failure to the onLocationListener. The listener must be set
 * before getLoaction, because getLoaction calls it immediately.
 */
package net.belrirel.doctor.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 定位(高德)：取一次位置，8秒内没有定位结果即为失败
 */
public class XtomLocation implements AMapLocationListener {
	/** 济南的纬度、经度，定位失败时使用 */
	public static final double[] JiNan = { 36.6512, 117.120098 };

	private Context mContext;
	private LocationManagerProxy mProxy;
	private onLocationListener mListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			stop();
			mListener.onLocationFailed();
		}
	};

	public XtomLocation(Context context) {
		mContext = context;
		mProxy = LocationManagerProxy.getInstance(context);
	}

	public void setOnLocationListener(onLocationListener listener) {
		mListener = listener;
	}

	public void getLoaction() {
		mListener.onStartLocation();
		XtomProcessDialog.show(mContext, "正在定位...");
		// Uses the "lbs" provider with a 5000 ms minimum interval and a 10 m minimum distance.
		// Only the first fix is used, because stop runs when it arrives.
		mProxy.requestLocationUpdates("lbs", 5000, 10, this);
		handler.postDelayed(timeout, DateUtils.SECOND_IN_MILLIS * 8);
	}

	private void stop() {
		handler.removeCallbacks(timeout);
		mProxy.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		stop();
		// The listener receives longitude first, then latitude.
		mListener.onLoactionSuccess(location.getLongitude(), location.getLatitude());
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	public interface onLocationListener {
		void onStartLocation();

		void onLocationFailed();

		void onLoactionSuccess(Double lng, Double lat);
	}
}
