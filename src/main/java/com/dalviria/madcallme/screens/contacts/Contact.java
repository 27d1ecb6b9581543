/*
 * A named list entry that can be flagged as a section header. Instances sort by name, ignoring
 * case. dispose does nothing here, and subclasses override it to free their own resources.
 */
package com.dalviria.madcallme.screens.contacts;

public class Contact implements Comparable<Contact>{
    protected String mName;
    protected boolean mIsHeader;

    public Contact(String name) {
        mName = name;
        mIsHeader = false;
    }

    public String getName() {
        return mName;
    }

    public void setIsHeader(boolean isHeader) {
        mIsHeader = isHeader;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    @Override
    public int compareTo(Contact another) {
        // Both names must be non-null, because compareToIgnoreCase throws NullPointerException on
        // a null receiver or argument.
        return mName.compareToIgnoreCase(another.getName());
    }

    public void dispose() {
    }
}
