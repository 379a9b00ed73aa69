// Stand-in for the AMap location SDK's manager (not served): only the type that A0 declares.
package com.amap.api.location;

public class LocationManagerProxy {
}
