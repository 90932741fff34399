package com.RaldaTo;

/**
 * A GPS position in degrees. The no-argument form is an invalid (not yet known) position.
 */
public class GPSMapUtil_LatLng {
	static final double EARTH_RADIUS = 6371000.0;

	public double latitude;
	public double longitude;
	boolean Invalid = false;

	public GPSMapUtil_LatLng() {
		Invalid = true;
	}

	public GPSMapUtil_LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Marked invalid, outside the degree ranges, or 0,0 (no fix).
	 */
	public boolean IsInvalid() {
		if (Invalid) return true;
		if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) return true;
		return latitude == 0 && longitude == 0;
	}

	public void SetInvalid() {
		Invalid = true;
	}

	/**
	 * Great-circle distance in metres (haversine).
	 */
	public static double distanceBetween(GPSMapUtil_LatLng a, GPSMapUtil_LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
