/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

/** A reverse-geocode answer: the point and its address. */
public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
}
