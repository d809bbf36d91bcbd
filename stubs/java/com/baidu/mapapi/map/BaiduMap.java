// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BaiduMap: keeps the overlays added, the
// map status and the marker click listener; an info window is shown as a child view of the MapView.
// Nothing is drawn. Tests click a marker with performMarkerClick.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mMapView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapStatus mStatus = new MapStatus(null);
	private OnMarkerClickListener mMarkerClickListener;
	private View mInfoView;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlays.clear();
		hideInfoWindow();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = new MapStatus(update.mTarget);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		if (window.mView.getParent() instanceof ViewGroup) {
			((ViewGroup) window.mView.getParent()).removeView(window.mView);
		}
		mInfoView = window.mView;
		mMapView.addView(mInfoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	private void hideInfoWindow() {
		if (mInfoView != null) {
			mMapView.removeView(mInfoView);
			mInfoView = null;
		}
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : mOverlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	/** A tap on marker: hands it to the click listener; false when none is set. */
	public boolean performMarkerClick(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}
}
