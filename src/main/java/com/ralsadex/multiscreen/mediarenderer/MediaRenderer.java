/*
 * Exposes a UPnP/DLNA media renderer device built on the org.cybergarage UPnP stack and forwards
 * the control actions it receives to a MediaPlayInterface player. The private constructor
 * configures the device description and installs one ActionListener; that listener dispatches on
 * the action name to helpers that either drive the player or fill in the response arguments, and
 * getInstance keeps a single instance. SetAVTransportURI parses the DIDL-Lite metadata into a
 * shared playlist and an extra-info map, and Play, Next and Previous then play from the stored URL
 * or from that playlist. Playback state lives mostly in static fields and reaches subscribers
 * through NotifyRequest's variable list and the AVTransport service's notify calls. startServer
 * and stopServer reset that state around starting or stopping the device.
 */
package com.ralsadex.multiscreen.mediarenderer;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.AllowedValueList;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.upnp.ServiceStateTable;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.event.NotifyRequest;
import org.cybergarage.upnp.std.av.renderer.AVTransportInfo;
import org.cybergarage.upnp.std.av.renderer.ConnectionInfo;
import org.cybergarage.upnp.std.av.renderer.ConnectionManager;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.xml.ServiceData;
import org.cybergarage.xml.Node;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements DeviceMannagerInterface through getDevice, which hands out the wrapped UPnP device.
 * Most playback state is static, so every instance shares it. mMpi, the play URLs and the metadata
 * belong to the one instance that getInstance returns.
 */
public class MediaRenderer implements DeviceMannagerInterface {


    private static final boolean dlnaCttFlag = false;

    /**
     * Answers used for GetCurrentConnectionInfo when the connection manager has no ConnectionInfo
     * for the requested ID. PrepareForConnection and GetCurrentConnectionIDs also hand out these
     * same fixed IDs.
     */
    private static final String DEFAULT_PEERCONNECTIONMANAGER = "";
    private static final String DEFAULT_AVTRANSPORTID = "0";
    private static final String DEFAULT_RCSID = "0";
    private static final String DEFAULT_CONNECTIONID = "0";
    private static final String DEFAULT_DIRECTION = "Output";
    private static final String DEFAULT_CONNECTIONSTATUS = "Unknown";
    
    private static final String DEFAULT_TRACK = "0";
    private static final String DEFAULT_CURRENTSPEED = "1";
    private static final String DEFAULT_RELCOUNT = "0";
    
    private static final int DEFAULT_CONNECTION_ID = 0;
    private static final int MINIUM_PLAY_SPEED = 1;
    private static final int MAXIUM_PLAY_SPEED = 1;
    private static final int DEFAULT_PLAY_SPEED = 1;

    /**
     * Prefixes of DIDL-Lite upnp:class values. getMediaType and transMediaType match them with
     * startsWith, so a subclass such as "object.item.videoItem.movie" still maps to the video
     * type.
     */
    private static final String VIDEO_TYPE = "object.item.videoItem";
    private static final String AUDIO_TYPE = "object.item.audioItem";
    private static final String IMAGE_TYPE = "object.item.imageItem";
    private static final String TCLVOD_TYPE = "object.item.tclvodurl";
    private static final String LIST_TYPE = "object.item.playlistItem";

    /**
     * Values sent as CurrentTransportActions. In the Java literal "\\," becomes a backslash
     * followed by a comma, so X_DLNA_PS=1\,2 stays one entry of the comma-separated list. NOSEEK
     * is chosen for an image that is playing, IMAGE for a paused image, NOPAUSE for other paused
     * media, and PAUSE for other playing media.
     */
    private static final String TRANSPORTACTION_NOSEEK = "Play,Stop,Pause,X_DLNA_PS=1\\,2";
    private static final String TRANSPORTACTION_IMAGE = "Play,Stop";
    private static final String TRANSPORTACTION_NOPAUSE = "Play,Stop,Seek,X_DLNA_SeekTime,X_DLNA_PS=1\\,2";
    private static final String TRANSPORTACTION_PAUSE = "Play,Stop,Pause,Seek,X_DLNA_SeekTime,X_DLNA_PS=1\\,2";

    /**
     * The wrapped UPnP device and the singleton are both set by the private constructor.
     * mConnectionManager and mProtocolInfo are read from the device and the player once, at
     * construction.
     */
    private static org.cybergarage.upnp.std.av.renderer.MediaRenderer mUPnPMediaRenderer = null;
    private static MediaRenderer mMediaRender = null;
    private static ConnectionManager mConnectionManager = null;
    private static String mProtocolInfo = null;
    
    private static String mCurrentMediaType = null;

    /**
     * mCurrentTrackURL holds the res URL of the item being played; setAVTransportURI and playItem
     * set it, and play sends it as CurrentTrackURI. mCurrentPalyState holds NO_MEDIA_PRESENT,
     * STOPPED, PLAYING, PAUSED_PLAYBACK or a PLAY_STATE name written by sentPlayStateEvent.
     */
    private static String mCurrentTrackURL = null;
    private static String mCurrentPalyState = "NO_MEDIA_PRESENT";
    /**
     * Empty until a URI or a list item is set, and emptied again by startServer and stopServer.
     */
    private static String mCurrentTransportAction = "";
    /**
     * Changed only by setPlayMode, and only to a value in the allowed list of the AVTransport
     * CurrentPlayMode variable. hasNextMedia and GetTransportSettings read it.
     */
    private static String mCurrentPlayMode = "NORMAL";
    private static String mCurrentNumberOfTracks = "0";
    private static String mCurrentTrack = "0";
    private static String mCurrentTransportPlaySpeed = "1";
    
    /**
     * protocolInfo attribute taken from the last parsed metadata and answered by
     * GetCurrentConnectionInfo. Stop and an empty SetAVTransportURI clear it.
     */
    private static String mCurrentProtocolInfo = "";
    
    /**
     * getMediaTypeFromMetaData replaces this list and next/prev move through it, and both paths
     * hold mPlayListLock while they do. startServer, stopServer, hasNextMedia and
     * setAVTransportURI use the list without taking the lock.
     */
    private static DidlPlayList mPlayList =  new DidlPlayList();
    
    private static final Lock mPlayListLock = new ReentrantLock();


    private String mMetaData = null;

    /**
     * mPlayUrl is the URL that Play starts. mLastPlayUrl keeps the last SetAVTransportURI value;
     * startServer and stopServer empty mPlayUrl but leave mLastPlayUrl, so a Play after a restart
     * falls back to the last URI.
     */
    protected String mPlayUrl = "";
    protected String mLastPlayUrl = null;

    protected MediaRenderer mMediaRenderer = null;

    /**
     * While mMpi is null the listener answers every action false, and startServer refuses to start
     * the device.
     */
    protected MediaPlayInterface mMpi = null;
    int mCurrentVolume = 0;
    /**
     * Either the DIDL duration attribute exactly as received, or the player's duration formatted
     * by transLongtoStringTime.
     */
    private String mCurrentMediaDuration = "00:00:00";

    /*
     * UUID
     */
    private final String UUID_TIME_LOW = "f81d4fae";
    private final String UUID_TIME_MID = "7dec";
    private final String UUID_TIME_HIGH_AND_VERSION = "11e1";
    private final String UUID_CLOCK_SEQ_AND_RESERVED = "b9da";

    /**
     * Current render status
     */
    private boolean mCurrentMute = true;
    /**
     * Information from didl
     */
    private HashMap<String, String> mCurrentExtraInfo = new HashMap<String, String>();
    /**
     * mMpi is assigned first because getProtocolInfo, called a few lines later, returns null while
     * mMpi is null. The UDN starts out as a random UUID, and generateUDNbyMac can replace it
     * afterwards.
     */
    private MediaRenderer(MediaPlayInterface mpi) {

        this.mMpi = mpi;
        // Setting multiscreen.upnp.interface: when set, UPnP binds and announces on this address only.
        if (System.getProperty("multiscreen.upnp.interface") != null)
            HostInterface.setInterface(System.getProperty("multiscreen.upnp.interface"));
        mUPnPMediaRenderer = new org.cybergarage.upnp.std.av.renderer.MediaRenderer();
        mConnectionManager = mUPnPMediaRenderer.getConnectionManager();
        
        mProtocolInfo = getProtocolInfo();

        /*
         * Create UUID
         */
        String udn = createUDN();
        // If the device reports the UDN back without the "uuid:" prefix, it is set again with the
        // prefix added, so the description carries the identifier in "uuid:" form.
        if (udn != null) {
            mUPnPMediaRenderer.setUDN(udn);
            String read_udn = mUPnPMediaRenderer.getUDN();
            if (read_udn != null && !read_udn.startsWith("uuid:")) {
                mUPnPMediaRenderer.setUDN("uuid:" + udn);
            }
        }
        mUPnPMediaRenderer.setWirelessMode(true);
        
        mUPnPMediaRenderer.setNMPRMode(true);
        
        mUPnPMediaRenderer.setLeaseTime(300);
        
        // Declares the dlna namespace on the root node and adds X_DLNADOC with the value DMR-1.50,
        // the DLNA device class element that controllers read from the description.
        mUPnPMediaRenderer.getRootNode().setNameSpace("dlna", "urn:schemas-dlna-org:device-1-0");
        Node devNode = mUPnPMediaRenderer.getDeviceNode();
        devNode.setNode("dlna:X_DLNADOC", "DMR-1.50");
        devNode.getNode("dlna:X_DLNADOC").setNameSpace("dlna", "urn:schemas-dlna-org:device-1-0");

        // namespace declaration for the service and SCPD nodes
        ServiceList serviceList = mUPnPMediaRenderer.getServiceList();
        // Puts the UPnP service namespace as xmlns on each service node and on the SCPD node kept
        // in its ServiceData. A null service, node, user data or SCPD node is simply skipped.
        if (serviceList != null) {
            for (int i = 0; i < serviceList.size(); i++) {
                Service service = (Service) serviceList.get(i);
                if (service != null) {
                    Node serviceNode = service.getServiceNode();
                    if (serviceNode != null) {
                        serviceNode.setAttribute("xmlns", "urn:schemas-upnp-org:service-1-0");
                        Node node = service.getServiceNode();
                        if (node != null) {
                            ServiceData userData = (ServiceData) node.getUserData();
                            if (userData != null) {
                                Node scpdNode = userData.getSCPDNode();
                                if (scpdNode != null) {
                                    scpdNode.setAttribute("xmlns", "urn:schemas-upnp-org:service-1-0");
                                }
                            }
                        }
                    }
                }
            }
        }
        // This one listener handles the AVTransport, RenderingControl and ConnectionManager
        // actions, matched by action name only. Its return value becomes the action's success, and
        // an action name not listed here is logged and answered true.
        mUPnPMediaRenderer.setActionListener(new ActionListener() {
            @Override
            public boolean actionControlReceived(Action action) {
                String actionName = action.getName();
                System.out.println("+++++++++++++== MediaRenderer ==+++++++++++ actionControlReceived | actionName = " + actionName);
                boolean bActionSuccess = false;
                // Without a player every action, unknown names included, falls through to return
                // false.
                if (mMpi != null) {

                    if ("SetAVTransportURI".equals(actionName)) {
                        // Writes the transport actions held before the new URI is parsed;
                        // setAVTransportURI writes the new value itself only for images. Only an
                        // exception thrown from setAVTransportURI makes this branch answer false,
                        // because its boolean result is not used.
                        NotifyRequest.writeVarList("CurrentTransportActions", mCurrentTransportAction);
                        try {
							setAVTransportURI(action);
							bActionSuccess = true;
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
                    } else if ("GetMediaInfo".equals(actionName)) {
                        getMediaInfo(action);
                        bActionSuccess = true;
                    } else if ("GetTransportInfo".equals(actionName)) {
                        updateTransportInfoResponse(action);
                        bActionSuccess = true;
                    } else if ("GetPositionInfo".equals(actionName)) {
                        updatePositionInfoResponse(action);
                        bActionSuccess = true;
                    } else if ("Play".equals(actionName)) {
                        // The state becomes PLAYING whenever play returns true, and that includes
                        // the cases where play starts nothing: no URL stored at all, or no
                        // AVTransport service.
                        NotifyRequest.writeVarList("CurrentTransportActions", mCurrentTransportAction);
                        bActionSuccess = play(action);
                        if(bActionSuccess){
                            mCurrentPalyState = "PLAYING";
                            transLongtoStringTime(mMpi.getCurPlayPosition());
                        }
                    } else if ("Previous".equals(actionName)) {
                        bActionSuccess = prev(action);
                        if(bActionSuccess){
                            mCurrentPalyState = "PLAYING";
                        }
                    } else if ("Next".equals(actionName)) {
                        bActionSuccess = next(action);
                        if(bActionSuccess){
                            mCurrentPalyState = "PLAYING";
                        }
                    } else if ("Pause".equals(actionName)) {
                        // The player is paused before anything is checked; success then depends
                        // only on the AVTransport service and its TransportState variable being
                        // present.
                        mMpi.pause();
                        mCurrentPalyState = "PAUSED_PLAYBACK";
                        mCurrentTransportAction = TRANSPORTACTION_NOPAUSE;
                        // mCurrentMediaType is set only by SetAVTransportURI, next or prev; a
                        // Pause that arrives before any of them is answered as for media that is
                        // not an image.
                        if (mCurrentMediaType != null && mCurrentMediaType.toLowerCase().contains("image")) {
                            mCurrentTransportAction = TRANSPORTACTION_IMAGE;
                        }
                        NotifyRequest.writeVarList("CurrentTransportActions", mCurrentTransportAction);
                        Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
                        if (service == null) {
                            return false;
                        }
                        StateVariable stateVariable = service.getStateVariable("TransportState");
                        if (stateVariable == null) {
                            return false;
                        } else {
                            bActionSuccess = true;
                        }
                    } else if ("Record".equals(actionName)) {
                        // Record is handled as a stop and pushes every AVTransport state variable
                        // to subscribers with notifyAllStateVariables.
                        mMpi.stop();
                        mCurrentPalyState = "STOPPED";
                        Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
                        if (service == null) {
                            return false;
                        }
                        StateVariable stateVariable = service.getStateVariable("TransportState");
                        if (stateVariable == null) {
                            return false;
                        } else {
                            bActionSuccess = true;
                            service.notifyAllStateVariables();
                        }
                    } else if ("Stop".equals(actionName)) {
                        // Stop resets the track to "1", clears mCurrentProtocolInfo and writes
                        // STOPPED to the NotifyRequest list. The CurrentMediaDuration "0" is
                        // written only when the service declares a CurrentTrack variable.
                        mCurrentTrack = "1";
                        mMpi.stop();
                        mCurrentPalyState = "STOPPED";
                        mCurrentProtocolInfo = "";
                        Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
                        if (service == null) {
                            return false;
                        }
                        StateVariable stateVariable = service.getStateVariable("TransportState");
                        if (stateVariable == null) {
                            return false;
                        }
                        NotifyRequest.writeVarList("TransportState", "STOPPED");
                        StateVariable stateCurrentDuration = service.getStateVariable("CurrentTrack");
                        if (stateCurrentDuration != null) {
                            NotifyRequest.writeVarList("CurrentMediaDuration", "0");
                        }
                        
                        bActionSuccess = true;
                    } else if ("Seek".equals(actionName)) {
                        // The Unit must be in the allowed list of A_ARG_TYPE_SeekMode; a missing
                        // or refused unit gets error status 710 and the answer false. seek then
                        // reads Target as a clock time whatever the unit is.
                        String unit = action.getArgumentValue("Unit");
                        System.out.println("=========== SetAVTransport =========== SEEK uint = "+unit);
                        if (unit == null || !isAllowedValue("A_ARG_TYPE_SeekMode", unit)) {
                            action.setStatus(710);
                            bActionSuccess = false;
                        } else {
                            bActionSuccess = seek(action);
                        }
                    } else if ("SetNextAVTransportURI".equals(actionName)) {
                        // setNextAVTransportURI returns false, so SetNextAVTransportURI is
                        // answered as failed.
                        bActionSuccess = setNextAVTransportURI(action);
                    } else if ("SetRecordQualityMode".equals(actionName)) {
                        // do nothing
                        System.out.println("============== SETRECORDQUALITYMODE ===========");
                        bActionSuccess = true;
                    } else if ("GetTransportSettings".equals(actionName)) {
                        updateTransportSettingsResponse(action);
                        bActionSuccess = true;
                    } else if ("GetDeviceCapabilities".equals(actionName)) {
                        updateDeviceCapabilitiesResponse(action);
                        bActionSuccess = true;
                    } else if ("GetCurrentTransportActions".equals(actionName)) {
                        // The actions answered here come from the player's
                        // getCurrentTransportActions, not from mCurrentTransportAction, which is
                        // used only in events.
                        action.setArgumentValue("InstanceID", DEFAULT_AVTRANSPORTID);
                        action.setArgumentValue("Actions", mMpi.getCurrentTransportActions());
                        bActionSuccess = true;
                    } else if ("SetPlayMode".equals(actionName)) {
                        bActionSuccess = setPlayMode(action);
                    } else if ("SetMute".equals(actionName)) {
                        setMute(action);
                        bActionSuccess = true;
                    } else if ("ListPresets".equals(actionName)) {
                        listPresets(action);
                        bActionSuccess = true;
                    } else if ("SelectPreset".equals(actionName)) {

                        // presets are not supported, the request is simply accepted
                        bActionSuccess = true;

                    } else if ("GetMute".equals(actionName)) {
                        getMute(action);
                        bActionSuccess = true;
                    } else if ("SetVolume".equals(actionName)) {
                        setVolume(action);
                        bActionSuccess = true;
                    } else if ("GetVolume".equals(actionName)) {
                        getVolume(action);
                        bActionSuccess = true;
                    } else if ("ZoomIn".equals(actionName)) {
                        picZoomIn(action);
                        bActionSuccess = true;
                    } else if ("ZoomOut".equals(actionName)) {
                        picZoomOut(action);
                        bActionSuccess = true;
                    } else if ("RotateLeft".equals(actionName)) {
                        picRotateLeft(action);
                        bActionSuccess = true;
                    } else if ("RotateRight".equals(actionName)) {
                        picRotateRight(action);
                        bActionSuccess = true;
                    } else if ("GetProtocolInfo".equals(actionName)) {
                        updateProtocolInfoResponse(action);
                        bActionSuccess = true;
                    } else if ("GetCurrentConnectionIDs".equals(actionName)) {
                        // Connection IDs are fixed at "0"; PrepareForConnection returns the same
                        // three IDs for every request, whatever it asks for.
                        action.setArgumentValue("ConnectionIDs", DEFAULT_CONNECTIONID);
                        bActionSuccess = true;
                    } else if ("PrepareForConnection".equals(actionName)) {
                        action.setArgumentValue("ConnectionID", DEFAULT_CONNECTIONID);
                        action.setArgumentValue("AVTransportID", DEFAULT_AVTRANSPORTID);
                        action.setArgumentValue("RcsID", DEFAULT_RCSID);
                        bActionSuccess = true;
                    } else if ("ConnectionComplete".equals(actionName)) {
                        // nothing to do
                        bActionSuccess = true;
                    } else if ("GetCurrentConnectionInfo".equals(actionName)) {
                        updateCurrentConnectionInfoResponse(action);
                        bActionSuccess = true;
                    } else {
                    	System.out.println("+++++++++++++====== not spuuort actionName = "+actionName);
                        bActionSuccess = true;
                    }
                }
                return bActionSuccess;
            }
        });
    }

    /**
     * Creates the renderer on the first call. Later calls return that same instance and ignore
     * mpi, so setMediaPlayerCallBack is the way to swap the player; the protocol info stays the
     * one built from the first player.
     */
    public static MediaRenderer getInstance(MediaPlayInterface mpi) {
        if (mMediaRender == null) {
            mMediaRender = new MediaRenderer(mpi);
        }
        return mMediaRender;
    }


    /**
     * This setter and the description setters below write a child element into the device node of
     * the description; setDeviceDescriptionInfo accepts any element name.
     */
    public synchronized void setEquipmentID(String containerName) {
        mUPnPMediaRenderer.getDeviceNode().setNode("equipmentID", containerName);
    }
    
    public synchronized String getEquipmentID() {
        return mUPnPMediaRenderer.getDeviceNode().getNodeValue("equipmentID"); 
    }
    
    public synchronized void setDeviceDescriptionID(String descriptionID) {
        mUPnPMediaRenderer.getDeviceNode().setNode("deviceDescriptionID", descriptionID);
    }
    
    public synchronized void setDeviceDescriptionInfo(String name, String value) {
        mUPnPMediaRenderer.getDeviceNode().setNode(name, value);
    }
    
    public synchronized String getDeviceDescriptionID() {
        return mUPnPMediaRenderer.getDeviceNode().getNodeValue("deviceDescriptionID"); 
    }
    
    
    public synchronized void setFunCode(String value) {
        mUPnPMediaRenderer.setFunCode(value);
    }
    
    public synchronized String getFunCode() {
        return mUPnPMediaRenderer.getFunCode();
    }
    
    public synchronized void setClientType(String value) {
        mUPnPMediaRenderer.setClientType(value);
    }
    
    public synchronized String getClientType() {
        return mUPnPMediaRenderer.getClientType();
    }

    /**
     * A null name leaves the friendly name unchanged and returns false.
     */
    public synchronized boolean setRenderName(String name) {
        boolean ret = false;
        if (name != null) {
            mUPnPMediaRenderer.setFriendlyName(name);
            ret = true;
        }
        return ret;
    }
    
    /**
     * For the MAC "00:1A:2B:3C:4D:5E" the colons are removed and the UDN becomes
     * "uuid:f81d4fae-7dec-11e1-b9da-001A2B3C4D5E". A MAC that isValidMac refuses leaves the UDN
     * unchanged and returns false.
     */
    public synchronized boolean generateUDNbyMac(String mac) {
        boolean ret = false;
        if (mac != null && isValidMac(mac)) {
            String udn = "uuid:" + UUID_TIME_LOW + "-" + UUID_TIME_MID + "-" + UUID_TIME_HIGH_AND_VERSION + "-"
                    + UUID_CLOCK_SEQ_AND_RESERVED + "-" + mac.trim().replaceAll(":", "");
            mUPnPMediaRenderer.setUDN(udn);
            ret = true;
        }
        return ret;
    }
    
    public String getUDN() {
        return mUPnPMediaRenderer.getUDN();
    }

    /**
     * After trimming, the string must be 12 to 17 characters long and contain only hexadecimal
     * digits and colons, so both "001A2B3C4D5E" and "00:1A:2B:3C:4D:5E" pass. The positions of the
     * colons are not checked.
     */
    private boolean isValidMac(String mac) {
        boolean ret = false;
        if (mac != null) {
            String s = mac.trim();
            if (s.length() >= 12 && s.length() <= 17) {
                ret = true;
                char tmp;
                for (int i = 0; i < s.length(); i++) {
                    tmp = s.charAt(i);
                    if ((tmp >= 'a' && tmp <= 'f') || (tmp >= 'A' && tmp <= 'F') || (tmp >= '0' && tmp <= '9'))
                        continue;
                    else if (tmp == ':')
                        continue;
                    else {
                        ret = false;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Clears the playlist and the transport state before starting. The device starts only if it is
     * not already running and a player is set; otherwise the method returns false without starting
     * it.
     */
    public synchronized boolean startServer() {
        if (mPlayList == null) {
            mPlayList = new DidlPlayList();
        } else {
            mPlayList.clear();
        }
        mCurrentTransportAction = "";
        mCurrentPalyState = "NO_MEDIA_PRESENT";
        mPlayUrl = "";
        mCurrentTrack = "0";
        return !isRunning()&& mMpi != null ? mUPnPMediaRenderer.start() : false;
    }
    
    /**
     * Resets the same state as startServer, then stops the device only if it is running; otherwise
     * it returns false.
     */
    public synchronized boolean stopServer() {
        if (mPlayList == null) {
            mPlayList = new DidlPlayList();
        } else {
            mPlayList.clear();
        }
        mCurrentTransportAction = "";
        mCurrentPalyState = "NO_MEDIA_PRESENT";
        mPlayUrl = "";
        mCurrentTrack = "0";
        return isRunning() ? mUPnPMediaRenderer.stop() : false;
    }

    public boolean isRunning() {
        return mUPnPMediaRenderer.isRunning();
    }

    public void setMediaPlayerCallBack(MediaPlayInterface mpi) {
        this.mMpi = mpi;
    }

    /**
     * Looks up TransportState in the AVTransport state table, writes the state name to the
     * NotifyRequest list and to mCurrentPalyState, sets the variable's value and notifies all
     * variables. A null state changes nothing.
     */
    public static synchronized void sentPlayStateEvent(MediaPlayInterface.PLAY_STATE state) {
        Service avTransportService = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
        ServiceStateTable table = avTransportService.getServiceStateTable();
        if (state != null) {
            for (int i = 0; i < table.size(); i++) {
                StateVariable stateVar = table.getStateVariable(i);
                if (stateVar.getName().equals("TransportState")) {
                	System.out.println("==================== sentPlayStateEvent ====== "+state.toString());
                	String CurrentPalyState = null;
                	if(state == null){
                 	   CurrentPalyState = "STOPPED";
                    }else{
                 	   CurrentPalyState = state.toString();
                    }
                	NotifyRequest.writeVarList("TransportState", CurrentPalyState);
            	    mCurrentPalyState = CurrentPalyState;
                    stateVar.setValue(state.toString());
                    avTransportService.notifyAllStateVariables();
                }
            }
        }
    }

    /**
     * A missing AVTransport service refuses every value. A variable that is not declared, or has
     * no allowed-value list, accepts any value.
     */
    private boolean isAllowedValue(String varName, String value) {
        Service avTransportService = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (avTransportService == null) {
            return false;
        }
        StateVariable sv = avTransportService.getStateVariable(varName);
        if (sv != null) {
            AllowedValueList avl = sv.getAllowedValueList();
            if (avl != null) {
                return avl.isAllowed(value);
            }
        }
        return true;
    }

    /**
     *
     * @return Global Unique Identifier
     */
    private String createUDN() {

        UUID id = UUID.randomUUID();
        return id != null ? id.toString() : null;
    }

    /**
     * Plays the current url through mMpi and notifies the AVTransport state variables.
     *
     * @param action
     *            the Play action
     */
    private boolean play(Action action) {
    	boolean bActionSuccess = false;
    	// The track is set to "1" before the speed check, so a refused speed also leaves
    	// CurrentTrack at "1".
    	mCurrentTrack = "1";
    	mCurrentTransportPlaySpeed = action.getArgumentValue("Speed");
    	
    	// only the normal play speed is supported
    	if (mCurrentTransportPlaySpeed != null && mCurrentTransportPlaySpeed.equals("1")) {
    		// A dlna-playcontainer or dlna-playsingle URL is not played here; the method returns
    		// false without setting an error status.
    		if (!isDLNAContainerURL(mPlayUrl)) {
    			HashMap<String, String> stateMap = new HashMap<String, String>();
    			// An empty URL falls back to the last SetAVTransportURI value. When that is empty
    			// too, the method returns true without starting anything.
    			if(mPlayUrl == null || mPlayUrl.trim().length() < 1){
    				if(mLastPlayUrl == null || mLastPlayUrl.trim().length() < 1){
    					return true;
    				}
    				mPlayUrl = mLastPlayUrl;
    			}
    			System.out.println("================= play  mPlayUrl 1 = "+mPlayUrl);
    			Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
    			// Without an AVTransport service the method reports success but never calls the
    			// player.
    			if (service == null) {
    				bActionSuccess = true;
    			} else {
    				// The player is started first; the events that follow announce one track at
    				// the requested speed, together with the durations held in
    				// mCurrentMediaDuration.
    				mMpi.play(mPlayUrl,DEFAULT_PLAY_SPEED);
    				mCurrentTrack = "1";
    				mCurrentNumberOfTracks = "1";
    				// The static NotifyRequest copy of the track count is updated as well, so
    				// events built from it report one track.
    				NotifyRequest.mCurrentNumberOfTracks = mCurrentNumberOfTracks;
    				NotifyRequest.writeVarList("NumberOfTracks", mCurrentNumberOfTracks);
    				StateVariable stateNrTracks = service.getStateVariable("NumberOfTracks");
    				if (stateNrTracks != null) {
    					NotifyRequest.writeVarList("NumberOfTracks", mCurrentNumberOfTracks);
    				}
    				StateVariable stateCurSpeed = service.getStateVariable("CurrentSpeed");
    				if (stateCurSpeed != null) {
    					NotifyRequest.writeVarList("TransportPlaySpeed", mCurrentTransportPlaySpeed);
    				}
    				NotifyRequest.writeVarList("CurrentTrack", mCurrentTrack);
    				NotifyRequest.writeVarList("Track", mCurrentTrack);
    				StateVariable stateTransportState = service.getStateVariable("TransportState");
    				if (stateTransportState != null) {
    					NotifyRequest.writeVarList("TransportState", "PLAYING");
    				}
    				
    				StateVariable stateCurrentTrackURI = service.getStateVariable("CurrentTrackURI");
    				if (stateCurrentTrackURI != null) {
    					stateMap.put("CurrentTrackURI", mPlayUrl);
    					NotifyRequest.writeVarList("CurrentTrackURI", mCurrentTrackURL);
    				}
    				StateVariable stateAVTransportURI = service.getStateVariable("AVTransportURI");
    				if (stateAVTransportURI != null) {
    					stateMap.put("AVTransportURI", mPlayUrl);
    					NotifyRequest.writeVarList("AVTransportURI", mPlayUrl);
    				}
    				
    				StateVariable stateCurrentTrackDuration = service.getStateVariable("CurrentTrackDuration");
    				if (stateCurrentTrackDuration != null) {
    					stateMap.put("CurrentTrackDuration", mCurrentMediaDuration);
    					NotifyRequest.writeVarList("CurrentTrackDuration", mCurrentMediaDuration);
    				}
    				
    				StateVariable stateMediaDuration = service.getStateVariable("CurrentMediaDuration");
    				if (stateMediaDuration != null) {
    					stateMap.put("CurrentMediaDuration", mCurrentMediaDuration);
    					NotifyRequest.writeVarList("CurrentMediaDuration", mCurrentMediaDuration);
    				}
    				
    				// stateMap collects only the variables the service declares, then
    				// TransportState PLAYING is added in every case and service.notify sends the
    				// whole map as one event.
    				stateMap.put("TransportState", "PLAYING");
    				service.notify(stateMap);
    				bActionSuccess = true;
    			}
    		} 
    	}else {
    		// Any Speed other than the exact string "1", including null, "2" or "1.0", gets
    		// PLAY_SPEED_NOT_SUPPORTED and makes play return false.
    		action.setStatus(MediaControl.UPnPErrorCode.PLAY_SPEED_NOT_SUPPORTED);
    		mCurrentTransportPlaySpeed = "0";
		}
    	return bActionSuccess;
    }

    /**
     * The action argument is not read. Under mPlayListLock it takes the next list item, records
     * its upnp:class, picks the transport actions (NOSEEK for images) and plays the item; it
     * returns false when the list yields no item.
     */
    private boolean next(Action action) {
        DidlItemInfo itemInfo = null;
        mPlayListLock.lock();  
        try {
            itemInfo = mPlayList.next();
            if (itemInfo != null) {
                mCurrentMediaType = itemInfo.getUpnpClass();
                mCurrentTransportAction = TRANSPORTACTION_PAUSE;
                if (mCurrentMediaType.toLowerCase().contains("image")) {
                    mCurrentTransportAction = TRANSPORTACTION_NOSEEK;
                }
                playItem(itemInfo);
            }
        } finally {
            mPlayListLock.unlock();
        }
        return itemInfo != null;
    }

    /**
     * Mirror of next that steps backwards through the list with mPlayList.prev.
     */
    private boolean prev(Action action) {
        DidlItemInfo itemInfo = null;
        mPlayListLock.lock();
        try {
            itemInfo = mPlayList.prev();
            if (itemInfo != null) {
                mCurrentMediaType = itemInfo.getUpnpClass();
                mCurrentTransportAction = TRANSPORTACTION_PAUSE;
                if (mCurrentMediaType.toLowerCase().contains("image")) {
                    mCurrentTransportAction = TRANSPORTACTION_NOSEEK;
                }
                playItem(itemInfo);
            }
        } finally {
            mPlayListLock.unlock();
        }
        return itemInfo != null;
    }

    /**
     * Plays a list item chosen by next or prev: its res becomes the current URL.
     */
    private void playItem(DidlItemInfo itemInfo) {
        // mCurrentMediaType must hold the item's upnp:class here so that transMediaType can map
        // it; next and prev set it just before calling this method.
        mPlayUrl = itemInfo.getRes();
        mCurrentTrackURL = mPlayUrl;
        mMpi.preparePlay(transMediaType(mCurrentMediaType));
        mMpi.play(mPlayUrl, DEFAULT_PLAY_SPEED);
    }

    /**
     * Deprecated entry points that pass a null action, which next(Action) and prev(Action) never
     * read.
     */
    @Deprecated
    public void next() {
        next(null);
    }

    @Deprecated
    public void prev() {
        prev(null);
    }

    /**
     * Any mode other than NORMAL is treated as having a next item at the last index. With three
     * items at index 2, NORMAL returns false while SHUFFLE or a repeat mode returns true.
     */
    public boolean hasNextMedia() {
        boolean result = false;
        // An empty list, a single entry in NORMAL or SHUFFLE mode and a list at its last index in
        // NORMAL mode return false.
        if (mPlayList.size() < 1) {
            result = false;
        } else if (mPlayList.size() == 1) {
            if (mCurrentPlayMode.equals("NORMAL") || mCurrentPlayMode.equals("SHUFFLE")) {
                result = false;
            } else {
                result = true;
            }
        } else if (mPlayList.size() == (mPlayList.index() + 1) && mCurrentPlayMode.equals("NORMAL")) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Judge the type of media
     *
     * @param metadata
     *            The MetaData which can influence the judgment of media type
     * @return Media type
     */

    private String getMediaType(String metadata) {
        String media_type = getMediaTypeFromMetaData(metadata);
        if (media_type != null) {
            if (media_type.startsWith(AUDIO_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_AUDIO;
            } else if (media_type.startsWith(VIDEO_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_VIDEO;
            } else if (media_type.startsWith(IMAGE_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_IMAGE;
            } else if (media_type.startsWith(TCLVOD_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_TCLVOD;
            } else if (media_type.startsWith(LIST_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_LIST;
            } else {
                return MediaPlayInterface.MEDIA_TYPE_UNKNOW;
            }
        } else {
            return MediaPlayInterface.MEDIA_TYPE_UNKNOW;
        }
    }

    /**
     * Get the type of media from MetaData.
     *
     * @param metadata
     *            The type of media is included in the MetaData
     * @return media type
     */
    protected String getMediaTypeFromMetaData(String metadata) {
        // Returns the text of the last upnp:class element found, across all items, or null on null
        // metadata or a parse failure. Along the way it fills mCurrentExtraInfo, replaces
        // mPlayList and sets mCurrentProtocolInfo.
        String upnpClass = null;
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        // The factory gets secure processing, no external entities, no external DTD loading, no
        // XInclude and no entity expansion; an unsupported feature is only logged, and parsing
        // goes ahead with the others.
        setParserFeature(dfactory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        setParserFeature(dfactory, "http://xml.org/sax/features/external-general-entities", false);
        setParserFeature(dfactory, "http://xml.org/sax/features/external-parameter-entities", false);
        setParserFeature(dfactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dfactory.setXIncludeAware(false);
        dfactory.setExpandEntityReferences(false);
        // The extra info is cleared before the null check, so a null metadata also erases the
        // previous item's fields. It is cleared again for each item, so afterwards the map holds
        // the attributes and child text of the last parsed item.
        mCurrentExtraInfo.clear();
        if (metadata == null) {
            return upnpClass;
        } else {
            try {
                DocumentBuilder documentBuilder = dfactory.newDocumentBuilder();
                InputStream is = new ByteArrayInputStream(metadata.getBytes("UTF-8"));
                Document doc = documentBuilder.parse(is);
                if (doc == null) {
                    return null;
                }
                // Every element named "item", wherever it sits in the document, becomes one
                // DidlItemInfo in list order.
                NodeList itemNodes = doc.getElementsByTagName("item");
                if (itemNodes == null) {
                    return null;
                }
                ArrayList<DidlItemInfo> itemInfoList = new ArrayList<DidlItemInfo>();
                for (int i = 0; i < itemNodes.getLength(); i++) {
                    org.w3c.dom.Node itemNode = itemNodes.item(i);
                    if (itemNode == null) {
                        return null;
                    }
                    mCurrentExtraInfo.clear();
                    parseAttributeNode(itemNode);
                    NodeList childrenList = itemNode.getChildNodes();
                    // Each child's first text and its attributes share the one map, so a later key
                    // overwrites an earlier one. For <res protocolInfo="http-get:*:video/mp4:*"
                    // duration="0:10:00">url</res> the map gains res=url, protocolInfo and
                    // duration=0:10:00.
                    for (int j = 0; j < childrenList.getLength(); j++) {
                        org.w3c.dom.Node childNode = childrenList.item(j);
                        org.w3c.dom.Node tagNode = childNode.getFirstChild();
                        if (tagNode != null) {
                            String key = childNode.getNodeName();
                            String value = tagNode.getNodeValue();
                            mCurrentExtraInfo.put(key, value);
                        } else {
                            System.out.println("childNode.getFirstChild().getNodeValue == null");
                        }
                        parseAttributeNode(childNode);
                        if (childNode.getNodeName().equals("upnp:class")) {
                            // An empty upnp:class element has no first child, so the exception it
                            // raises ends in the generic catch below and the result becomes null.
                            upnpClass = childNode.getFirstChild().getNodeValue();
                        }
                    }
                    // Each DidlItemInfo copies this item's fields from the map.
                    DidlItemInfo didlItemInfo = new DidlItemInfo(mCurrentExtraInfo);
                    didlItemInfo.toDebugString();
                    itemInfoList.add(didlItemInfo);
                }
                // The list is replaced even when no item element was found, which leaves an empty
                // playlist.
                mPlayListLock.lock();
                try {
                    mPlayList = new DidlPlayList(itemInfoList);
                    mPlayList.printList();
                } finally {
                    mPlayListLock.unlock();
                }
            } catch (ParserConfigurationException e) {
                upnpClass = null;
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                upnpClass = null;
                e.printStackTrace();
            } catch (SAXException e) {
                upnpClass = null;
                e.printStackTrace();
            } catch (IOException e) {
                upnpClass = null;
                e.printStackTrace();
            } catch (Exception e) {
                upnpClass = null;
                e.printStackTrace();
            }
            // Reads the protocolInfo attribute, normally from res, of the last item parsed;
            // without one it becomes null.
            mCurrentProtocolInfo = mCurrentExtraInfo.get("protocolInfo");
        }
        return upnpClass;
    }

    /**
     * Applies one parser feature and logs, instead of throwing, when the parser does not support
     * it.
     */
    private static void setParserFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
            System.out.println("XML parser feature not supported: " + feature);
        }
    }

    /**
     * Called for the item and for each child node; text nodes have no attributes, so only the
     * duration step below does any work for them. Any attribute whose name contains "duration" is
     * also copied straight into NotifyRequest.mCurrentTrackDuration.
     */
    private void parseAttributeNode(org.w3c.dom.Node itemNode) {
        NamedNodeMap map = itemNode.getAttributes();
        if (map != null) {
            for (int k = 0; k < map.getLength(); k++) {
                org.w3c.dom.Node subNode = map.item(k);
                if (subNode != null) {
                    String key = subNode.getNodeName();
                    String value = subNode.getNodeValue();
                    if (key.contains("duration")) {
                        NotifyRequest.mCurrentTrackDuration = value;
                    }
                    mCurrentExtraInfo.put(key, value);
                }
            }
        }
        
        // Runs after each node, so until a duration attribute has been seen the player is asked
        // for its duration. A negative value gives "00:00:00", and the final value overrides the
        // attribute copy made above.
        mCurrentMediaDuration = mCurrentExtraInfo.get("duration");
        if (mCurrentMediaDuration == null || mCurrentMediaDuration.length() < 1) {
            long duration = mMpi.getMediaDuration();
            if (duration < 0) {
                mCurrentMediaDuration = "00:00:00";
            } else {
                // 转换成字符串
                mCurrentMediaDuration = transLongtoStringTime(duration);
            }
        }
        NotifyRequest.mCurrentTrackDuration = mCurrentMediaDuration;
    }

    /**
     * Whether the url is a DLNA play container or play single url.
     */
    
    private boolean isDLNAContainerURL(String url) {
        // Plain prefix test; a null url throws NullPointerException.
        return url.startsWith("dlna-playcontainer") || url.startsWith("dlna-playsingle");
    }

    /**
     * Stores the URI for Play and mLastPlayUrl, then parses the metadata. The dispatcher ignores
     * the returned flag, so a container URL is still answered true; only an exception thrown here
     * fails the action.
     */
    private boolean setAVTransportURI(Action action) {
    	boolean bActionSuccess = true;
        mPlayUrl = action.getArgument("CurrentURI").getValue();
        mLastPlayUrl = mPlayUrl;
        // An empty or blank URI clears the media: NO_MEDIA_PRESENT, zero tracks and empty URL and
        // protocol info.
        if (mPlayUrl == null || mPlayUrl.trim().length() < 1) {
            mCurrentPalyState = "NO_MEDIA_PRESENT";
            mCurrentNumberOfTracks = "0";
            mPlayUrl = "";
            mCurrentTrackURL = "";
            mCurrentProtocolInfo = "";
            NotifyRequest.mCurrentNumberOfTracks = mCurrentNumberOfTracks;
        } else {
            mCurrentPalyState = "STOPPED";
            // Container URLs only move the state to STOPPED; no metadata is parsed and the player
            // is not prepared.
            if (isDLNAContainerURL(mPlayUrl)) {
                bActionSuccess = false;
            } else {
                System.out.println("====================================== setAVTransportURI mPlayUrl = " + mPlayUrl);
                AVTransportInfo avTransInfo = new AVTransportInfo();
                avTransInfo.setInstanceID(action.getArgument("InstanceID").getIntegerValue());
                avTransInfo.setURI(mPlayUrl);

                System.out.println("-------------------CURRENTURIMETADATA B--------------------");
                mMetaData = (action.getArgument("CurrentURIMetaData").getValue());
                NotifyRequest.mCurrentMetaData = mMetaData;
                System.out.println(mMetaData);
                System.out.println("-------------------CURRENTURIMETADATA E--------------------");

                // Parsing here rebuilds mPlayList from the metadata's items before the branch
                // below uses it.
                mCurrentMediaType = getMediaType(mMetaData);
                String media_type = mCurrentMediaType;
                mCurrentNumberOfTracks = "1";
                // For a playlist, the list is given the metadata and the URL, and the current
                // entry supplies the media type and track URL; NumberOfTracks is "0" in this case.
                if (mCurrentMediaType.equalsIgnoreCase(MediaPlayInterface.MEDIA_TYPE_LIST)) {
                    mPlayList.setMetaData(mMetaData);
                    mPlayList.setCurrentURL(mPlayUrl);
                    DidlItemInfo itemInfo = mPlayList.get();
                    mCurrentMediaType = itemInfo.getUpnpClass();
                    mCurrentMediaType = transMediaType(mCurrentMediaType);
                    mCurrentTrackURL = itemInfo.getRes();
                    mCurrentNumberOfTracks = "0";
                } else {
                    mPlayList.setCurrentURL(mPlayUrl);
                    mCurrentTrackURL = mPlayUrl;
                }

                // Only the image case writes the new transport actions to the NotifyRequest list
                // at once.
                mCurrentTransportAction = TRANSPORTACTION_PAUSE;
                if (mCurrentMediaType.equalsIgnoreCase(MediaPlayInterface.MEDIA_TYPE_IMAGE)) {
                    mCurrentTransportAction = TRANSPORTACTION_NOSEEK;
                    NotifyRequest.writeVarList("CurrentTransportActions", mCurrentTransportAction);
                }
                avTransInfo.setURIMetaData(mMetaData);
                mUPnPMediaRenderer.getAVTransport().setCurrentAvTransInfo(avTransInfo);
                // media_type was captured before the playlist branch, so a playlist prepares the
                // player with MEDIA_TYPE_LIST rather than the entry's type.
                mMpi.preparePlay(media_type);
            }
        }
        return bActionSuccess;
    }

    private boolean setNextAVTransportURI(Action action) {
        return false;
    }

    /**
     * send related information of mpi mMpi in the AVTransport service mUPnPMediaRenderer
     *
     */
    private void updateTransportInfoResponse(Action action) {
        // A null state from the player is answered as STOPPED and a null status as OK.
        MediaPlayInterface.PLAY_STATE state = mMpi.getPlayState();
        MediaPlayInterface.PLAY_STATUS status = mMpi.getPlayStatus();
        if (state == null) {
            state = MediaPlayInterface.PLAY_STATE.STOPPED;
        }
        if (status == null) {
            status = MediaPlayInterface.PLAY_STATUS.OK;
        }
        action.setArgumentValue("CurrentTransportState", state.toString());
        action.setArgumentValue("CurrentTransportStatus", status.toString());
        action.setArgumentValue("CurrentSpeed", DEFAULT_CURRENTSPEED); // forbid speed control
    }

    /**
     * send time information of mpi mMpi in the AVTransport service mUPnPMediaRenderer .
     */
    private void updatePositionInfoResponse(Action action) {
        // Track is always "0". RelCount and AbsCount carry the raw position number, and RelTime
        // and AbsTime the same number formatted, so a position of 65000 gives RelCount 65000 and
        // RelTime "00:01:05".
        action.setArgumentValue("TrackDuration", transLongtoStringTime(mMpi.getMediaDuration()));
        action.setArgumentValue("RelTime", transLongtoStringTime(mMpi.getCurPlayPosition()));
        action.setArgumentValue("Track", DEFAULT_TRACK);
        action.setArgumentValue("TrackURI", mPlayUrl);
        action.setArgumentValue("RelCount", Long.toString(mMpi.getCurPlayPosition()));
        action.setArgumentValue("AbsTime", transLongtoStringTime(mMpi.getCurPlayPosition()));
        action.setArgumentValue("AbsCount", Long.toString(mMpi.getCurPlayPosition()));
        action.setArgumentValue("TrackMetaData", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
    }

    /**
     * to change long mpi mMpi to string time format
     *
     * @param the
     *            long parameter time
     * @return return string time
     */
    private String transLongtoStringTime(long time) {
        // The formatter works in GMT, so an elapsed time in milliseconds formats without a local
        // offset. For example, 3723000 ms becomes "01:02:03".
        // "HH" wraps at 24 hours, so 90000000 ms also prints as "01:00:00".
        SimpleDateFormat sp = new SimpleDateFormat(MediaPlayInterface.DEFAULT_TIME_FORMAT);
        sp.setTimeZone(TimeZone.getTimeZone(MediaPlayInterface.DEFAULT_TIME_ZONE));
        Date date = new Date();
        date.setTime(time);
        return sp.format(date);
    }

    /**
     * to change string mpi mMpi to long time format
     *
     * @param the
     *            string parameter time
     * @return return long time
     */
    private long transStringTimetoLong(String stime) {
        // Parses with the same format and GMT zone that transLongtoStringTime uses, so under 24
        // hours a formatted value reads back to the same milliseconds. Null or unparseable input
        // returns 0.
        long l = 0;
        if (stime != null) {
            SimpleDateFormat sp = new SimpleDateFormat(MediaPlayInterface.DEFAULT_TIME_FORMAT);
            sp.setTimeZone(TimeZone.getTimeZone(MediaPlayInterface.DEFAULT_TIME_ZONE));
            Date date = null;
            try {
                date = sp.parse(stime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                l = date.getTime();
            }
        }
        return l;
    }

    private void updateTransportSettingsResponse(Action action) {
        action.setArgumentValue("PlayMode", mCurrentPlayMode);
        action.setArgumentValue("RecQualityMode", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
    }

    private void updateDeviceCapabilitiesResponse(Action action) {
        action.setArgumentValue("PlayMedia", "NONE,NETWORK");
        action.setArgumentValue("RecMedia", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
        action.setArgumentValue("RecQualityModes", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
    }

    /**
     * "1" or "true" in any case mutes; every other value, "0", "false" or "yes", unmutes. A
     * missing DesiredMute changes nothing.
     */
    private void setMute(Action action) {
        String mute = action.getArgumentValue("DesiredMute");
        if (mute != null) {
            boolean sMute = false;
            if (mute.equals("1") || mute.toLowerCase().equals("true"))
                sMute = true;
            else if (mute.equals("0") || mute.toLowerCase().equals("false"))
                sMute = false;
            mCurrentMute = sMute;
            mMpi.setMute(mCurrentMute);
            Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:RenderingControl:1");
            if (service != null) {
                service.getStateVariable("Mute");
            }
        }
    }

    private void listPresets(Action action) {
        action.setArgumentValue("CurrentPresetNameList", "FactoryDefaults");
    }

    private void getMediaInfo(Action action) {
    	// The DIDL duration wins. Only when it is absent is the player asked, and a negative
    	// answer from the player gives "00:00:00".
    	mCurrentMediaDuration = mCurrentExtraInfo.get("duration");
        long duration = 0;
		if (mCurrentMediaDuration == null || mCurrentMediaDuration.length() < 1) {
			duration = mMpi.getMediaDuration();
			if(duration < 0){
				mCurrentMediaDuration = "00:00:00";
			}else{
				mCurrentMediaDuration = transLongtoStringTime(duration);
			}
		}
        NotifyRequest.mCurrentTrackDuration = mCurrentMediaDuration;
        NotifyRequest.mCurrentNumberOfTracks = mCurrentNumberOfTracks;
        action.setArgumentValue("NrTracks", mCurrentNumberOfTracks);
        action.setArgumentValue("MediaDuration", mCurrentMediaDuration);
        // CurrentURI is empty only when the player reported a negative duration; when the metadata
        // supplied a duration, duration stays 0 and mPlayUrl is answered.
        if(duration < 0){
        	action.setArgumentValue("CurrentURI", "");
        }else{
        	action.setArgumentValue("CurrentURI", mPlayUrl);
        }
        action.setArgumentValue("CurrentURIMetaData", mMetaData);
        action.setArgumentValue("NextURI", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
        action.setArgumentValue("NextURIMetaData", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
        action.setArgumentValue("PlayMedia", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
        action.setArgumentValue("RecordMedium", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
        action.setArgumentValue("WriteStatus", MediaPlayInterface.UPNP_NOT_IMPLEMENTED);
    }

    /**
     * A missing Target seeks nowhere, and an unparseable one seeks to 0; the method reports
     * success in every case.
     */
    private boolean seek(Action action) {
        String time = action.getArgumentValue("Target");
        if (time != null) {
            long ltime = transStringTimetoLong(time);
            mMpi.seek(ltime);
        }
        return true;
    }

    private boolean getMute(Action action) {
        boolean mute = mMpi.getMute();
        // Mute is answered as 1 or 0 rather than as a boolean string.
        action.setArgumentValue("CurrentMute", mute ? 1 : 0);
        return mute;
    }

    private void setVolume(Action action) {
        // A value outside the range accepted by isValidVolumeValue is replaced by
        // PLAY_VOLUME_DEFAULT_VALUE before it reaches the player.
        mCurrentVolume = action.getArgumentIntegerValue("DesiredVolume");
        /** fall back to 20 when the requested volume is out of range */
        mCurrentVolume = isValidVolumeValue(mCurrentVolume) ? mCurrentVolume : MediaPlayInterface.PLAY_VOLUME_DEFAULT_VALUE;
        mMpi.setVolume(mCurrentVolume);

        Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (service != null) {
            StateVariable stateVariable = service.getStateVariable("Volume");
            if (stateVariable != null) {
                System.out.println("============= SetVolume mCurrentVolume = " + mCurrentVolume);
            }
        }

    }

    private int getVolume(Action action) {
        // An out-of-range volume from the player is answered as PLAY_VOLUME_DEFAULT_VALUE.
        int iVolume = mMpi.getVolume();
        if (!isValidVolumeValue(iVolume)) {
            iVolume = MediaPlayInterface.PLAY_VOLUME_DEFAULT_VALUE;
        }
        action.setArgumentValue("CurrentVolume", iVolume);
        return iVolume;
    }

    private void picZoomIn(Action action) {
        mMpi.picZoomIn();
    }

    private void picZoomOut(Action action) {
        mMpi.picZoomOut();
    }

    private void picRotateLeft(Action action) {
        mMpi.picRotateLeft();
    }

    private void picRotateRight(Action action) {
        mMpi.picRotateRight();
    }

    /**
     * Both bounds are inclusive, so the minimum and the maximum values themselves are accepted.
     */
    private boolean isValidVolumeValue(int value) {
        return !(value < MediaPlayInterface.PLAY_VOLUME_MIN_VALUE || value > MediaPlayInterface.PLAY_VOLUME_MAX_VALUE);
    }

    /**
     * Source stays empty while Sink lists the formats the renderer accepts, built once at
     * construction.
     */
    private void updateProtocolInfoResponse(Action action) {
        action.setArgumentValue("Source", "");
        action.setArgumentValue("Sink", mProtocolInfo);
    }
    
    /**
     * Without a player the result is null. When the player lists MIME types they replace the
     * built-in list completely; a null list keeps the built-in one.
     */
    private String getProtocolInfo() {
        if (mMpi == null) {
            return null;
        }

        List<String> mimeType = mMpi.getSupportedMediaType();
        String ret = "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM;DLNA.ORG_FLAGS=8cf00000000000000000000000000000,"
                  + "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_PS_NTSC;DLNA.ORG_FLAGS=8d700000000000000000000000000000,"
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_NA;DLNA.ORG_FLAGS=8d700000000000000000000000000000,"
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_NA_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," 
                 + "http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_TS_SD_NA_ISO;DLNA.ORG_FLAGS=8d700000000000000000000000000000," 
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_EU;DLNA.ORG_FLAGS=8d700000000000000000000000000000,"
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_EU_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000,"
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_KO;DLNA.ORG_FLAGS=8d700000000000000000000000000000,"
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_KO_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000,"

                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_JP_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," 
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_JP_AAC_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," 

                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_JP_MPEG1_L2_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000,"

                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_HD_60_AC3_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," 
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_HD_50_AC3_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000," 
                 + "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=AVC_TS_HD_24_AC3_T;DLNA.ORG_FLAGS=8d700000000000000000000000000000,"
                 + "http-get:*:image/jpeg:VENDORTCL.COM_TCL=tcl";
        // ["video/mp4", "audio/mpeg"] gives "http-get:*:video/mp4:*,http-get:*:audio/mpeg:*". An
        // empty list gives an empty string.
        if (mimeType != null) {
            ret = "";
            for (int i = 0; i < mimeType.size(); i++) {
                ret += "http-get:*:" + mimeType.get(i) + ":*" + (mimeType.size() - 1 == i ? "" : ",");
            }

        }
        return ret;
    }

    private void updateCurrentConnectionInfoResponse(Action action) {
        // IDs of zero or below are looked up as connection 0. Each field without a ConnectionInfo
        // falls back to its DEFAULT_ value, while ProtocolInfo always comes from the last parsed
        // metadata.
        int iD = action.getArgumentIntegerValue("ConnectionID");
        iD = iD <= 0 ? DEFAULT_CONNECTION_ID : iD;
        ConnectionInfo info = mConnectionManager.getConnectionInfo(iD);
        action.setArgumentValue("RcsID", info != null ? Integer.toString(info.getRcsID()) : DEFAULT_RCSID);
        action.setArgumentValue("AVTransportID",
                info != null ? Integer.toString(info.getAVTransportID()) : DEFAULT_AVTRANSPORTID);
        action.setArgumentValue("ProtocolInfo", mCurrentProtocolInfo);
        action.setArgumentValue("PeerConnectionManager",
                info != null ? info.getPeerConnectionManager() : DEFAULT_PEERCONNECTIONMANAGER);
        action.setArgumentValue("PeerConnectionID",
                info != null ? Integer.toString(info.getPeerConnectionID()) : DEFAULT_CONNECTIONID);
        action.setArgumentValue("Direction", info != null ? info.getDirection() : DEFAULT_DIRECTION);
        action.setArgumentValue("Status", info != null ? info.getStatus() : DEFAULT_CONNECTIONSTATUS);
    }

    /**
     * @return true if Play mode is valid will change the state variable and send event.
     */
    private boolean setPlayMode(Action action) {
        // An invalid mode gets status 712 and returns false. A missing NewPlayMode argument
        // returns false without setting any status.
        boolean result = false;
        if (action != null) {
            Argument arg = action.getArgument("NewPlayMode");
            if (arg != null) {
                String newPlayMode = arg.getValue();
                if (!isValidPlayMode(newPlayMode)) {// 非法的播放模式
                    action.setStatus(712);
                } else {
                    mCurrentPlayMode = newPlayMode;
                    result = true;
                }
            }
        }
        return result;
    }

    private boolean isValidPlayMode(String playMode) {
        return playMode != null && isAllowedValue("CurrentPlayMode", playMode);
    }

    @Override
    public Device getDevice() {
        return mUPnPMediaRenderer;
    }

    /**
     * Returns the live map, not a copy, so the next parse clears and refills what the caller
     * holds.
     */
    public HashMap<String, String> getCurrentExtraInfo() {
        return mCurrentExtraInfo;
    }

    /**
     * Maps a upnp:class by prefix to a MediaPlayInterface type. Unlike getMediaType it has no
     * playlist case, so a playlistItem maps to MEDIA_TYPE_UNKNOW.
     */
    public static String transMediaType(String media_type) {
        if (media_type != null) {
            if (media_type.startsWith(AUDIO_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_AUDIO;
            } else if (media_type.startsWith(VIDEO_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_VIDEO;
            } else if (media_type.startsWith(IMAGE_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_IMAGE;
            } else if (media_type.startsWith(TCLVOD_TYPE)) {
                return MediaPlayInterface.MEDIA_TYPE_TCLVOD;
            } else {
                return MediaPlayInterface.MEDIA_TYPE_UNKNOW;
            }
        } else {
            return MediaPlayInterface.MEDIA_TYPE_UNKNOW;
        }
    }

    /**
     * In a thread to parse PlayContainer
     *
     */
    @Deprecated
    public class ParseDLNASingleURL implements Runnable {
        private MediaControl mMediaControl = new MediaControl(null);
        @Override
        public void run() {
            // Acts only when the current URL is a DLNA container or single URL.
            if (isDLNAContainerURL(mPlayUrl)) {
                ItemNode itemNode = transPlayContainerUrl(mPlayUrl);
                if (itemNode != null) {
                    String mm_item = itemNode.toString();
                    String mediaType = getMediaTypeFromMetaData(mm_item);
                    if (mediaType != null && MediaRenderer.this.mMpi != null) {

                        MediaRenderer.this.mMpi.preparePlay(mediaType);

                        // The item's importUri is played after a one-second pause that follows
                        // preparePlay.
                        String importUri = mCurrentExtraInfo.get("importUri");
                        if (importUri != null) {
                            try {
                                Thread.currentThread().sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            MediaRenderer.this.mMpi.play(importUri,DEFAULT_PLAY_SPEED);
                            Service service = mUPnPMediaRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
                            if (service != null) {
                                HashMap<String, String> stateMap = new HashMap<String, String>();
                                StateVariable stateCurrentTrackDuration = service.getStateVariable("CurrentTrackDuration");
                                // Images get a zero track duration; other media use the same
                                // fallback as getMediaInfo, with the DIDL duration first, then the
                                // player, then "00:00:00".
                                if (mCurrentMediaType.contains(MediaPlayInterface.MEDIA_TYPE_IMAGE)) {
                                    if (stateCurrentTrackDuration != null) {
                                        stateMap.put("CurrentTrackDuration", "00:00:00");
                                    }
                                } else {
                                    if (stateCurrentTrackDuration != null) {
                                        mCurrentMediaDuration = mCurrentExtraInfo.get("duration");
                                        if (mCurrentMediaDuration == null || mCurrentMediaDuration.length() < 1) {
                                            long duration = mMpi.getMediaDuration();
                                            if (duration < 0) {
                                                mCurrentMediaDuration = "00:00:00";
                                            } else {
                                                mCurrentMediaDuration = transLongtoStringTime(duration);
                                            }
                                        }
                                        NotifyRequest.mCurrentTrackDuration = mCurrentMediaDuration;
                                        stateMap.put("CurrentTrackDuration", mCurrentMediaDuration);
                                    }
                                }
                                stateMap.put("TransportState", "PLAYING");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only dlna-playcontainer URLs are handled. It starts a fresh control point, parses the
         * uuid and fid, searches 60 times at two-second intervals, about two minutes in all, stops
         * the controller and returns null.
         */
        private ItemNode transPlayContainerUrl(String url) {
            if (url != null && url.startsWith("dlna-playcontainer")) {
                mMediaControl = new MediaControl(null);
                mMediaControl.startController();
                HashMap<String, String> hash = parsePlayContainerUrl(url);
                if (hash != null) {
                    // 得到控制点需要用到的信息
                    String udn = hash.get("uuid");
                    String objID = hash.get("fid");
                    for (int i = 0; i < 60; i++) {
                        mMediaControl.search();
                        try {
                            Thread.currentThread().sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mMediaControl.stopController();
                }
            }
            return null;
        }

        /**
         * This replacement runs in table order, so "&amp;lt;" becomes "<" after two passes.
         */
        private String escDlnaUrl(String orig) {
            // "%3A;" is matched only with its semicolon; a plain "%3A" is left for
            // parsePlayContainerUrl to replace in the uuid.
            String[][] esccodes = { { "&amp;", "&" }, { "&lt;", "<" }, { "&gt;", ">" }, { "&quot;", "\"" },
                    { "&nbsp;", " " }, { "%3A;", ":" } };
            if (orig != null) {
                for (int i = 0; i < esccodes.length; i++) {
                    orig = orig.replace(esccodes[i][0], esccodes[i][1]);
                }
            }
            return orig;
        }

        /**
         * Parse the id of item and container from url
         *
         * @param orig
         *            the url contains UUID, cids, sid, fid, fii
         * @return hash hash map which include the information of url
         */
        HashMap<String, String> parsePlayContainerUrl(String orig) {
            // Fields are cut from the end backwards: fii runs to the end, fid ends at "fii=", cid
            // at "fid=" and sid at "cid=", so they must appear in the order sid, cid, fid, fii.
            // For a tail "sid=1&cid=2&fid=3&fii=0" the map gets 1, 2, 3 and 0 once "&" is removed.
            HashMap<String, String> hash = new HashMap<String, String>();
            orig = escDlnaUrl(orig);
            int idx = 0;
            if (orig != null) {
                idx = orig.indexOf("://");
                if (idx >= 0) {
                    // 解析UUID
                    String uuid = orig.substring(idx + 3, idx + 46);
                    if (uuid != null && orig.indexOf(uuid) >= 0) {
                        // 获取fii
                        idx = orig.indexOf("fii=");
                        String fii = orig.substring(idx + 4);
                        if (fii != null) {
                            // 获取fid
                            int juniorIdx = idx;
                            idx = orig.indexOf("fid=");
                            String fid = orig.substring(idx + 4, juniorIdx);
                            if (fid != null) {
                                // 获取cid
                                juniorIdx = idx;
                                idx = orig.indexOf("cid=");
                                String cid = orig.substring(idx + 4, juniorIdx);
                                if (cid != null) {
                                    // 获取sid
                                    juniorIdx = idx;
                                    idx = orig.indexOf("sid=");
                                    String sid = orig.substring(idx + 4, juniorIdx);
                                    if (sid != null) {
                                        hash.put("uuid", uuid.replace("%3A", ":").replace("%3A", ":"));
                                        hash.put("sid", sid.replace("&", ""));
                                        hash.put("cid", cid.replace("&", ""));
                                        hash.put("fid", fid.replace("&", "").replace("%26", ""));
                                        hash.put("fii", fii.replace("&", ""));
                                        return hash;
                                    }
                                }

                            }

                        }
                    }
                }
            }
            return null;
        }
    }
}
