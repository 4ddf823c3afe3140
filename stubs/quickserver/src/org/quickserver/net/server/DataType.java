// Stand-in for QuickServer's DataType (QuickServer is not served by a registry; see README).
package org.quickserver.net.server;

/**
 * Which way a DataMode applies: data from the client (IN) or to it (OUT).
 */
public enum DataType {
	IN, OUT
}
