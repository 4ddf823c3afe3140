/*
 * Stand-in for CyberLink's AV transport service (not served): the AVTransport:1 service of a media
 * renderer, its actions and state variables, and the media it was last given.
 */
package org.cybergarage.upnp.std.av.renderer;

import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.action;
import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.allowed;
import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.in;
import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.out;
import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.variables;

import org.cybergarage.upnp.Service;

public class AVTransport
{
	public final static String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";

	private final static String INSTANCE_ID = in("InstanceID", "A_ARG_TYPE_InstanceID");

	final static String SCPD = MediaRenderer.scpd(
			action("SetAVTransportURI", INSTANCE_ID, in("CurrentURI", "AVTransportURI"), in("CurrentURIMetaData", "AVTransportURIMetaData"))
			+ action("SetNextAVTransportURI", INSTANCE_ID, in("NextURI", "NextAVTransportURI"),
					in("NextURIMetaData", "NextAVTransportURIMetaData"))
			+ action("GetMediaInfo", INSTANCE_ID, out("NrTracks", "NumberOfTracks"), out("MediaDuration", "CurrentMediaDuration"),
					out("CurrentURI", "AVTransportURI"), out("CurrentURIMetaData", "AVTransportURIMetaData"),
					out("NextURI", "NextAVTransportURI"), out("NextURIMetaData", "NextAVTransportURIMetaData"),
					out("PlayMedium", "PlaybackStorageMedium"), out("RecordMedium", "RecordStorageMedium"),
					out("WriteStatus", "RecordMediumWriteStatus"))
			+ action("GetTransportInfo", INSTANCE_ID, out("CurrentTransportState", "TransportState"),
					out("CurrentTransportStatus", "TransportStatus"), out("CurrentSpeed", "TransportPlaySpeed"))
			+ action("GetPositionInfo", INSTANCE_ID, out("Track", "CurrentTrack"), out("TrackDuration", "CurrentTrackDuration"),
					out("TrackMetaData", "CurrentTrackMetaData"), out("TrackURI", "CurrentTrackURI"),
					out("RelTime", "RelativeTimePosition"), out("AbsTime", "AbsoluteTimePosition"),
					out("RelCount", "RelativeCounterPosition"), out("AbsCount", "AbsoluteCounterPosition"))
			+ action("GetDeviceCapabilities", INSTANCE_ID, out("PlayMedia", "PossiblePlaybackStorageMedia"),
					out("RecMedia", "PossibleRecordStorageMedia"), out("RecQualityModes", "PossibleRecordQualityModes"))
			+ action("GetTransportSettings", INSTANCE_ID, out("PlayMode", "CurrentPlayMode"),
					out("RecQualityMode", "CurrentRecordQualityMode"))
			+ action("Stop", INSTANCE_ID) + action("Play", INSTANCE_ID, in("Speed", "TransportPlaySpeed"))
			+ action("Pause", INSTANCE_ID) + action("Record", INSTANCE_ID)
			+ action("Seek", INSTANCE_ID, in("Unit", "A_ARG_TYPE_SeekMode"), in("Target", "A_ARG_TYPE_SeekTarget"))
			+ action("Next", INSTANCE_ID) + action("Previous", INSTANCE_ID)
			+ action("SetPlayMode", INSTANCE_ID, in("NewPlayMode", "CurrentPlayMode"))
			+ action("SetRecordQualityMode", INSTANCE_ID, in("NewRecordQualityMode", "CurrentRecordQualityMode"))
			+ action("GetCurrentTransportActions", INSTANCE_ID, out("Actions", "CurrentTransportActions")),
			variables("string", "TransportState", "TransportStatus", "PlaybackStorageMedium", "RecordStorageMedium",
					"PossiblePlaybackStorageMedia", "PossibleRecordStorageMedia", "TransportPlaySpeed", "CurrentSpeed",
					"RecordMediumWriteStatus", "CurrentRecordQualityMode", "PossibleRecordQualityModes",
					"CurrentTrackDuration", "CurrentMediaDuration", "CurrentTrackMetaData", "CurrentTrackURI", "AVTransportURI",
					"AVTransportURIMetaData", "NextAVTransportURI", "NextAVTransportURIMetaData", "RelativeTimePosition",
					"AbsoluteTimePosition", "CurrentTransportActions", "A_ARG_TYPE_SeekTarget")
			+ variables("ui4", "NumberOfTracks", "CurrentTrack", "A_ARG_TYPE_InstanceID")
			+ variables("i4", "RelativeCounterPosition", "AbsoluteCounterPosition")
			+ allowed("CurrentPlayMode", "NORMAL", "SHUFFLE", "REPEAT_ONE", "REPEAT_ALL")
			+ allowed("A_ARG_TYPE_SeekMode", "ABS_TIME", "REL_TIME")
			+ "<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>");

	private Service service;

	/**
	 * This stub is built on an existing Service, whereas CyberLink's AVTransport constructor takes
	 * the MediaRenderer itself.
	 */
	AVTransport(Service service)
	{
		this.service = service;
	}

	/** Keeps the media the renderer was given in AVTransportURI and AVTransportURIMetaData. */
	public void setCurrentAvTransInfo(AVTransportInfo info)
	{
		service.getStateVariable("AVTransportURI").setValue(info.getURI());
		service.getStateVariable("AVTransportURIMetaData").setValue(info.getURIMetaData());
	}
}
