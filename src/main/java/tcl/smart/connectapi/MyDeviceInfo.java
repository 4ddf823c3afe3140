package tcl.smart.connectapi;

/**
 * A TV in the device list: type 1 = DLNA renderer, 0 = private (UDP discovery) TV.
 */
public class MyDeviceInfo {
	/**
	 * A new instance reads as a private TV, since deviceType defaults to 0.
	 */
	private int deviceType;
	private String name;
	private String ip;
	private String uuid;

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
