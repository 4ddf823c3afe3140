/*
 * One packet is parsed by the String constructor, or built by the no-argument constructor plus the
 * setters and written out by getProtocolString.
 */
package tcl.smart.connectapi;

/**
 * The UDP discovery packet text, IP-Messenger style:
 * version:packetNo:senderName:senderType:commandNo:additionalSection
 */
public class IpMessageProtocol {
	private String version = "";
	private String packetNo = "";
	private String senderName = "";
	private String senderType = "";
	private int commandNo = 0;
	private String additionalSection = "";

	public IpMessageProtocol() {
		// Whole seconds since the epoch, so two packets built in the same second share a number.
		packetNo = String.valueOf(System.currentTimeMillis() / 1000);
	}

	// a packet with too few fields or a bad command number keeps the empty values
	public IpMessageProtocol(String protocolString) {
		// The limit of 6 keeps colons inside the last field: "1:2:a:b:32:x:y" gives
		// additionalSection "x:y".
		String[] args = protocolString.split(":", 6);
		// Fewer than five colons leaves every field at its starting value, so packetNo is "" and
		// commandNo 0.
		if (args.length < 6) {
			return;
		}
		version = args[0];
		packetNo = args[1];
		senderName = args[2];
		senderType = args[3];
		try {
			// Spaces around the number are allowed; anything else not numeric gives 0, the same as
			// a short packet.
			commandNo = Integer.parseInt(args[4].trim());
		} catch (NumberFormatException e) {
			commandNo = 0;
		}
		additionalSection = args[5];
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderType() {
		return senderType;
	}

	public void setSenderType(String senderType) {
		this.senderType = senderType;
	}

	public int getCommandNo() {
		return commandNo;
	}

	public void setCommandNo(int commandNo) {
		this.commandNo = commandNo;
	}

	public String getAdditionalSection() {
		return additionalSection;
	}

	public void setAdditionalSection(String additionalSection) {
		this.additionalSection = additionalSection;
	}

	public String getProtocolString() {
		// A colon inside any field but the last would shift the fields when this text is parsed
		// again.
		return version + ":" + packetNo + ":" + senderName + ":" + senderType
				+ ":" + commandNo + ":" + additionalSection;
	}
}
