/*
 * Exposes the app's custom JPush message permission name as a compile-time constant string.
 */
package com.calverex.htcc;

public final class Manifest { 
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.calverex.htcc.permission.JPUSH_MESSAGE";
    }
}
