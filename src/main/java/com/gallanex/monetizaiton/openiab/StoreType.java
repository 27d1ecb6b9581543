/*
 * Stores the module can target; MonetizationSettings decides which one is active.
 */
package com.gallanex.monetizaiton.openiab;

public enum StoreType {
    GOOGLE,
    YANDEX
}
