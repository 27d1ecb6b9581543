/*
 * Application class with no members of its own; multidex support comes from its superclass.
 */
package com.dalviria.madcallme;

import android.support.multidex.MultiDexApplication;

public class MadcallmeApplication extends MultiDexApplication {

} // class MadcallmeApplication
