/*
 * A Contact that also carries a phone number, set once in the constructor and read back through
 * getNumber.
 */
package com.dalviria.madcallme.screens.contacts;

public class AndroidContact extends Contact {
    private String mNumber;
    private int mSelectedPos;

    public AndroidContact(String name, String number) {
        super(name);
        mNumber = number;
        mSelectedPos = 0;
    }

    public String getNumber() {
        return mNumber;
    }
}
