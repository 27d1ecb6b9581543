/*
 * Fixes the build variant at compile time to BuildTypes.SIP.
 */
package com.dalviria.madcallme;

public class Build {

    public static final BuildTypes buildType = BuildTypes.SIP;

}
