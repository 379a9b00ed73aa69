/*
 * Declares a permission name constant built from the push provider permission and this package.
 */
package com.draroto.com.ehr;

public final class Manifest{
    public static final class permission {
        public static final String ehr = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.draroto.com.ehr";
    }
}
