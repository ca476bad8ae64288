/*
 * Stand-in for Google Maps v2's SupportMapFragment (Play services is not served here): a plain
 * view in place of the rendered map, and getMap() giving the GoogleMap stand-in that keeps what
 * the app puts on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mapa = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * Never null here; the library returns null before the map is ready.
	 */
	public GoogleMap getMap() {
		return mapa;
	}
}
