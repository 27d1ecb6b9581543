/*
 * Stand-in for the support library's MultiDexApplication, which is served only as an AAR.
 * On the JVM there is nothing to install: it is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
