/*
 * Lists the two build variants that Build.buildType can choose.
 */
package com.dalviria.madcallme;

public enum BuildTypes {

    IVIAR,
    SIP,

}
