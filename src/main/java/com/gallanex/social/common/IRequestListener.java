/*
 * Callback pair that a request helper calls on success or on failure, with no payload.
 */
package com.gallanex.social.common;

public interface IRequestListener {
    public void success();
    public void error();
}
