/*
 * Stand-in for Google Maps v2's PolylineOptions: points, width and colour of a line on the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Start at 0; the library's defaults are width 10 and opaque black.
	 */
	private float width;
	private int color;

	public PolylineOptions addAll(Iterable<LatLng> nuevos) {
		for (LatLng p : nuevos)
			points.add(p);
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
