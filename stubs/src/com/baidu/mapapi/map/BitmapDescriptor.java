// Stand-in for the Baidu map SDK's marker image (not served): only the type.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
