/*
 * Converts points between the WGS-84, GCJ-02 and BD-09 datums and draws on a Baidu MapView.
 * gps2Baidu and gcj2Gps both go through wgs2gcj, which shifts a point only inside a fixed
 * latitude/longitude box, using two polynomial-trigonometric offset functions. The map helpers fit
 * the view, draw a polyline and show an info window. getGPSStr2Double parses EXIF
 * degree/minute/second strings.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.view.View;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/**
 * 坐标转换 (WGS-84 / GCJ-02 / BD-09) 与地图辅助.
 */
public class LocationUtil {

	private static final double PI = Math.PI;
	private static final double X_PI = PI * 3000.0 / 180.0;
	/** 克拉索夫斯基椭球长半轴与偏心率平方 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** 轨迹线颜色 (ARGB) 与宽度 (像素) */
	private static final int LINE_COLOR = 0xAAFF6600;
	private static final int LINE_WIDTH = 6;
	/** 信息窗口相对标记点上移的高度 (dp) */
	private static final int MARKER_HEIGHT_DP = 40;

	/**
	 * GPS (WGS-84) 坐标转百度 (BD-09) 坐标.
	 */
	public static LatLng gps2Baidu(LatLng gps) {
		// Works in two stages: WGS-84 to GCJ-02, then the GCJ-02 point is perturbed in polar form
		// (radius z, angle theta) and offset to BD-09.
		double[] gcj = wgs2gcj(gps.latitude, gps.longitude);
		double x = gcj[1], y = gcj[0];
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/**
	 * 国测局 (GCJ-02) 坐标转 GPS (WGS-84) 坐标 (近似反算, 误差约 1-2 米). 纬度为 0 (未定位) 时原样返回.
	 */
	public static LatLng gcj2Gps(LatLng gcj) {
		if (gcj.latitude == 0) {
			return gcj;
		}
		double[] shifted = wgs2gcj(gcj.latitude, gcj.longitude);
		// Applies the forward shift at the GCJ point and reflects it: the result is gcj - (f(gcj)
		// - gcj), which gives the approximate inverse.
		return new LatLng(gcj.latitude * 2 - shifted[0], gcj.longitude * 2 - shifted[1]);
	}

	/** WGS-84 -> GCJ-02, 返回 {lat, lon}; 中国境外不偏移 */
	private static double[] wgs2gcj(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new double[] { lat, lon };
		}
		// The offset functions take coordinates relative to longitude 105, latitude 35 and return
		// offsets in metres, which the next lines turn into degrees.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Converts the metre offsets to degrees, using the meridian radius A(1-EE)/magic^1.5 for
		// latitude and the parallel radius A/sqrt(magic)·cos(lat) for longitude.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { lat + dLat, lon + dLon };
	}

	private static boolean outOfChina(double lat, double lon) {
		// A plain rectangle test on both coordinates; a point outside it is returned unshifted.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * 移动并缩放地图, 使所有点可见.
	 */
	public static void centerPoints(MapView mapView, List<LatLng> points) {
		if (points == null || points.isEmpty()) {
			return;
		}
		if (points.size() == 1) {
			// A single point cannot form bounds, so the map is only recentred and keeps its zoom.
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(points.get(0)));
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : points) {
			builder.include(p);
		}
		// The bounds include every point, so the view fits the rectangle around all of them.
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/**
	 * 按顺序连线 (至少两个点).
	 */
	public static void drawLines(MapView mapView, List<LatLng> points) {
		// Fewer than two points adds no overlay.
		if (points == null || points.size() < 2) {
			return;
		}
		mapView.getMap().addOverlay(new PolylineOptions().points(points).color(LINE_COLOR).width(LINE_WIDTH));
	}

	/**
	 * 在地图的 latLng 处以信息窗口显示 view (位于标记上方), 之后可用 mapView.removeView 移除.
	 */
	public static void addItemView(View view, LatLng latLng, MapView mapView) {
		// The negative offset moves the window up; at density 3, 40dp becomes -120 px.
		int yOffset = -(int) (MARKER_HEIGHT_DP * view.getResources().getDisplayMetrics().density);
		mapView.getMap().showInfoWindow(new InfoWindow(view, latLng, yOffset));
	}

	/**
	 * 解析 EXIF 经纬度 ("度/1,分/1,秒/100"), 返回 {经度, 纬度}; 缺失或格式错误时为 null.
	 */
	public static double[] getGPSStr2Double(String exifLon, String exifLat) {
		if (exifLon == null || exifLat == null) {
			return null;
		}
		try {
			// Values come back in argument order: longitude, then latitude.
			return new double[] { dms2Double(exifLon), dms2Double(exifLat) };
		} catch (RuntimeException e) {
			// Any parse error, such as a non-numeric part or an empty string, becomes null.
			return null;
		}
	}

	private static double dms2Double(String dms) {
		String[] parts = dms.split(",");
		double value = 0;
		double unit = 1;
		// Parts are degrees, minutes and seconds, divided by 1, 60 and 3600. A part with no slash
		// counts as a whole number, and parts after the third are ignored. For example,
		// "30/1,15/1,3000/100" gives 30 + 15/60 + 30/3600 ≈ 30.2583.
		for (int i = 0; i < parts.length && i < 3; i++) {
			String[] frac = parts[i].trim().split("/");
			double num = Double.parseDouble(frac[0].trim());
			double den = frac.length > 1 ? Double.parseDouble(frac[1].trim()) : 1;
			// A zero denominator drops that part, but unit still advances, so later parts keep
			// their place.
			if (den != 0) {
				value += num / den / unit;
			}
			unit *= 60;
		}
		return value;
	}
}
