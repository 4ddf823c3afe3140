package tcl.smart.connectapi;

/**
 * A peer found by the UDP discovery (NetThreadHelper), keyed there by its IP.
 */
public class Device {
	/**
	 * Only the IP and user name can be read back; the other fields have setters only.
	 */
	private String alias;
	private String userName;
	private String ip;
	private String hostName;
	private String mac;

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
