/*
 * Global mutable switch that DebugLog checks before every message; logging starts enabled.
 */
package org.prirerel.mapyourtown.util;

public class DebugConfig {    
    public static boolean enabled = true;
}
