// Stand-in for the Baidu geocoding forward result (not served): only the type.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
