// Stand-in for the AMap location source (not served): only the types that A0 declares.
package com.amap.api.maps;

public interface LocationSource {
    interface OnLocationChangedListener {
    }
}
