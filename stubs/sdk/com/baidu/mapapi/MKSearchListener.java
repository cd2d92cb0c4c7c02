/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

/** Receives MKSearch answers; iError 0 is success. */
public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo result, int iError);
}
