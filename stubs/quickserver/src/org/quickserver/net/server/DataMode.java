// Stand-in for QuickServer's DataMode (QuickServer is not served by a registry; see README).
package org.quickserver.net.server;

/**
 * How a client's data goes: as text (STRING) or as the bytes that come (BYTE).
 */
public enum DataMode {
	STRING, BYTE
}
