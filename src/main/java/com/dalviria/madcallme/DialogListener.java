/*
 * A Runnable base for dialog actions, with one static Dialog shared by all subclasses.
 */
package com.dalviria.madcallme;

import android.app.Dialog;

public abstract class DialogListener implements Runnable {
    public static Dialog dialog;
    public abstract void run();
}
