package com.ralsadex.multiscreen.devicemanager;

import org.cybergarage.upnp.Device;

/**
 * A part of the app that stands on the network as a UPnP device: the media server, the media
 * renderer and the controlled server.
 */
public interface DeviceMannagerInterface {
	/**
	 * The CyberGarage UPnP device that stands for this part on the network.
	 */
	Device getDevice();
}
