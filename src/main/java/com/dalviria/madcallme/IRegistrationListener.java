/*
 * Single-method callback, passed to the main activity's register call by NetworkStateReceiver.
 */
package com.dalviria.madcallme;

public interface IRegistrationListener{
    void successConfirm();
}
