// Stand-in for the Baidu map SDK's location layer configuration (not served): only the mode type.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }
}
