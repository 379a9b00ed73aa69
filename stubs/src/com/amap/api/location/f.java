// Stand-in for an AMap location SDK internal listener (not served), as d.java builds it: the same
// as e, for the updates d asks for at its own interval.
package com.amap.api.location;

class f extends e {
    f(d owner) {
        super(owner);
    }
}
