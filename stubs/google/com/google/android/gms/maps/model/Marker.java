/*
 * Stand-in for Google Maps v2's Marker: a marker on the GoogleMap stand-in. showInfoWindow asks
 * the map's InfoWindowAdapter for getInfoWindow, then getInfoContents, as a map does before it
 * draws the window, and keeps the view it gets.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private static int siguienteId = 0;

	private final GoogleMap map;
	private final MarkerOptions options;
	private final String id;
	private String snippet;
	private boolean infoWindowShown;
	private View infoWindowView;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		this.id = "m" + (siguienteId++);
		this.snippet = options.getSnippet();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		infoWindowView = null;
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null) {
			infoWindowView = adapter.getInfoWindow(this);
			if (infoWindowView == null)
				infoWindowView = adapter.getInfoContents(this);
		}
	}

	/**
	 * Never reset here, even when another marker opens its window; the library shows one info
	 * window at a time.
	 */
	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** The adapter's view of the window last shown, or null for the map's default window. */
	public View getInfoWindowView() {
		return infoWindowView;
	}
}
