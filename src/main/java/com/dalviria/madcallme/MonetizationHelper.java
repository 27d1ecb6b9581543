/*
 * An empty class with no fields or methods.
 */
package com.dalviria.madcallme;

public class MonetizationHelper {
}
