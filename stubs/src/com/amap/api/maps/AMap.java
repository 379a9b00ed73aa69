// Stand-in for the AMap map controller (not served): only the type that A0 declares.
package com.amap.api.maps;

public class AMap {
}
