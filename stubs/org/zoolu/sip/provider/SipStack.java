/*
 * Stand-in for the MjSIP stack's settings: only the default SIP port is used.
 */
package org.zoolu.sip.provider;

public class SipStack {
	public static int default_port = 5060;
}
