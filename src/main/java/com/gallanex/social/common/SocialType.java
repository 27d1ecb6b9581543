/*
 * Networks the module can select; NONE is the default when no network is stored.
 */
package com.gallanex.social.common;

public enum SocialType {
    NONE, VK, FACEBOOK, ODNOKLASSNIKI
}
