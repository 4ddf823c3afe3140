/*
 * Wraps a UPnP AV media controller to discover media servers and renderers, browse server content
 * and drive renderers through AVTransport, RenderingControl and ConnectionManager actions. The
 * constructor builds the controller and hooks its callbacks: device additions and removals go
 * straight to the ControlListener, and LastChange events are parsed down to a TransportState value
 * before being forwarded. Devices are found by UDN through findDeviceByUDN over the controller's
 * current device list, and most control methods post one action with InstanceID "0", returning
 * OPERATION_OK or the action's UPnP status code. The server and renderer lists and the
 * protocol-info cache are static, so every instance shares them; getAllDeviceByDeviceType rebuilds
 * the two lists on each call.
 */
package com.ralsadex.multiscreen.mediacontrol;

import com.ralsadex.multiscreen.mediarenderer.DidlItemInfo;
import com.ralsadex.multiscreen.util.DlnaDebug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.format.DefaultFormat;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MediaControl
{  
    /**
     * Used with DEFAULT_TIME_FORMAT by both time converters, so "HH:mm:ss" strings map to and from
     * elapsed milliseconds with no zone offset.
     */
    private final static String DEFAULT_TIME_ZONE = "GMT+0:00";
    
    private final static String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    
    /**
     * Channel argument sent with every RenderingControl mute and volume action in this class.
     */
    private final static String DEFAULT_VOLUME_CHANNEL = "Master";
    
    /**
     * Every action this class builds itself addresses InstanceID "0", so only the renderer's first
     * transport instance is controlled.
     */
    private final static String DEFAULT_INSTANCEID = "0";
    
	private final static String TAG = "MediaControl  ";
	/**
	 * Compared with equals against a device's exact type string, so a device announcing a
	 * different version of the type does not match.
	 */
	public final static String DEVICETYPE_MEDIASERVER = "urn:schemas-upnp-org:device:MediaServer:1";
	public final static String DEVICETYPE_MEDIARENDER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	
	/**
	 * play(String, URL, String) checks whether its media_type contains one of these class strings
	 * to choose a protocolInfo for the resource.
	 */
	public static final String IMAGE_TYPE = "object.item.imageItem";
	public static final String AUDIO_TYPE = "object.item.audioItem";
	public static final String VIDEO_TYPE = "object.item.videoItem";
	public static final String TCLVOD_TYPE = "object.item.tclvodurl";
	
	/**
	 * Local results are 0 or negative, while failed actions return the positive UPnP status code
	 * read from the response, so callers must handle both ranges.
	 */
	public static final int OPERATION_OK = 0;
	public static final int OPERATION_UUID_ERROR = -3;
	public static final int OPERATION_URL_ERROR = -6;
    public static final int OPERATION_UPNP_ERROR = -4;
    public static final int OPERATION_ITEMID_ERROR = -5;
    public static final int OPERATION_STATUS_ERROR = -7;
	/**
	 * OPERATION_STATUS_OK has the same value as OPERATION_OK; getPlayStatus returns the status
	 * values and getTransportInfo failures share one error code.
	 */
	public static final int OPERATION_STATUS_OK = 0;
	public static final int OPERATION_STATUS_BUSY = 5;
    public static final int OPERATION_SUBSCRIBE_ERROR = -8;
    public static final int OPERATION_UNKNOW_ERROR = -11;
    
    // 参数错误，检查参数
    public final static int OPERATION_INPUT_ARG_ERROR = -3001;
    
    // upnp错误
    public final static int OPERATION_UPNP_NO_DEVICE = -1001;
    public final static int OPERATION_UPNP_NO_SERVICE = -1002;
    public final static int OPERATION_UPNP_NO_ACTION = -1003;
	
	// 指定媒体有误
    public final static int OPERATION_MEDIA_ITEM_ERROR = -4001;
    
    // 指定媒体不包含mime，无法确定媒体格式
    public final static int OPERATION_MEDIA_ITEM_NOMIME = -4002;
    
    // 指定媒体渲染器不支持
    public final static int OPERATION_MEDIA_ITEM_NOTSUPPORT = -4003;
    
    
    // 操作错误码
    public static final int OPERATION_PLAY_ERROR = -2010;
    
    /**
     * OPERATION_ACTION_PLAY_ERROR equals OPERATION_PLAY_ERROR and OPERATION_STOP_ERROR equals
     * OPERATION_ACTION_STOP_ERROR, so these pairs cannot be told apart by value.
     */
    public static final int OPERATION_ACTION_PLAY_ERROR = -2010;
	public static final int OPERATION_ACTION_STOP_ERROR = -2020;
	public static final int OPERATION_ACTION_SETAVTRANSPORT_ERROR = -2030;
	public static final int OPERATION_ACTION_PAUSE_ERROR = -2040;
	public static final int OPERATION_ACTION_SEEK_ERROR = -2050;
	public static final int OPERATION_ACTION_SETMUTE_ERROR = -2060;
	public static final int OPERATION_ACTION_GETMUTE_ERROR = -2070;
	public static final int OPERATION_ACTION_SETVOLUME_ERROR = -2080;
	public static final int OPERATION_ACTION_GETVOLUME_ERROR = -2090;
	public static final int OPERATION_ACTION_GETPOSITIONINFO_ERROR = -2100;
	public static final int OPERATION_ACTION_GETTRANSPORTINFO_ERROR = -2110;
	public static final int OPERATION_STOP_ERROR = -2020;
	
	
	// 播放状态
	public static final int OPERATION_STATE_PLAYING = 1;
	public static final int OPERATION_STATE_STOPPED = 2;
	public static final int OPERATION_STATE_TRANSITIONING = 3;
	public static final int OPERATION_STATE_PAUSED_PLAYBACK = 4;
	
	
	//音量范围定义
	public static final int VOLUME_MIN_VALUE = 0;
	public static final int VOLUME_MAX_VALUE = 100;
	public static final int VOLUME_DEFAULT_VALUE = 20;
	
	//播放速度
	public static final int PLAY_SPEED_MAX = 10;
	public static final int PLAY_SPEED_DEFAULT = 1;
	
	/**
     * 设备列表获取方式
     */
    public static enum DEVICE_GET_MODE
    {
        /**
         * LIST makes getAllDeviceByDeviceType return the flat server or renderer list; TREE, or a
         * null mode, returns the nested device tree.
         */
        LIST, TREE
    }
	
    /**
     * Created once in the constructor; every discovery, browse and stop call goes through it.
     */
    private MediaController mMediaController = null;
	
	/**
	 * Static, so the most recently constructed instance's listener is stored here for all
	 * instances; the anonymous callbacks use the constructor parameter directly.
	 */
	protected static ControlListener mControlListener = null;
	
	/**
	 * Off by default; when set, both playItem overloads check the item's MIME type against the
	 * renderer's sink protocol info before sending SetAVTransportURI.
	 */
	private boolean mIsCheckRendererSupportMimeFlag = false;
	
	/**
	 * Filled as a side effect of getChildDeviceList and replaced by the constructor and by each
	 * getAllDeviceByDeviceType call, so a list from an earlier call may no longer be the current
	 * one.
	 */
	private static ArrayList<MediaDevice> mCurrentServerList = null;
	private static ArrayList<MediaDevice> mCurrentRendererList = null;
	
	/**
	 * Maps a renderer UDN to its sink protocol info, filled lazily by
	 * isRendererSupporttedMediaType. A null result is stored too, but get returns null for it, so
	 * the next check queries the renderer again.
	 */
	private static HashMap<String, String> protocolInfoMap = new HashMap<String, String>();

	/**
     * 定义upnp动作错误码
     */
    public static class UPnPErrorCode
    {
        public static final int TRANSITION_NOT_AVAILABLE = 701;
        public static final int NO_CONTENTS = 702;
        public static final int READ_ERROR = 703;
        public static final int FORMAT_NOT_SUPPORTED_FOR_PLAYBACK = 704;
        public static final int TRANSPORT_IS_LOCKED = 705;
        
        public static final int ILLEGAL_MIME_TYPE = 714;
        public static final int CONTENT_BUSY = 715;
        
        /**
         * <Resource not found>
         */
        public static final int RESOURCE_NOT_FOUND = 716;

        /**
         * <Play speed not supported>
         */
        public static final int PLAY_SPEED_NOT_SUPPORTED = 717;

        /**
         * <Invalid InstanceID>
         */
        public static final int INVALID_INSTANCEID = 718;

        /**
         * <DRM error>
         */
        public static final int DRM_ERROR = 719;

        /**
         * <Expired content>
         */
        public static final int EXPIRED_CONTENT = 720;

        /**
         * <Non-allowed use>
         */
        public static final int NON_ALLOWED_USE = 721;

        /**
         * <Can't determine allowed uses>
         */
        public static final int CANT_DETERMINE_ALLOWED_USES = 722;

        /**
         * <Exhausted allowed use>
         */
        public static final int EXHAUSTED_ALLOWED_USE = 723;

        /**
         * <Device authentication failure>
         */
        public static final int DEVICE_AUTHENTICATION_FAILURE = 724;

        /**
         * <Device revocation>
         */
        public static final int DEVICE_REVOCATION = 725;

        /**
         * 错误码转换为描述字符串
         * @param code
         * @return
         */
        public static final String code2String(final int code)
        {
            // Unlisted codes, such as 706 or a negative local code, yield an empty string rather
            // than null.
            String errStr = "";
            switch (code)
            {
                case TRANSITION_NOT_AVAILABLE:
                    errStr = "Transition not available";
                    break;
                case NO_CONTENTS:
                    errStr = "No contents";
                    break;
                case READ_ERROR:
                    errStr = "Read error";
                    break;
                case FORMAT_NOT_SUPPORTED_FOR_PLAYBACK:
                    errStr = "Format not supported for playback";
                    break;
                case TRANSPORT_IS_LOCKED:
                    errStr = "Transport is locked";
                    break;
                case ILLEGAL_MIME_TYPE:
                    errStr = "Illegal MIME-type";
                    break;
                case CONTENT_BUSY:
                    errStr = "Content 'BUSY'";
                    break;
                case RESOURCE_NOT_FOUND:
                    errStr = "Resource not found";
                    break;
                case PLAY_SPEED_NOT_SUPPORTED:
                    errStr = "Play speed not supported";
                    break;
                case INVALID_INSTANCEID:
                    errStr = "Invalid InstanceID";
                    break;
                case DRM_ERROR:
                    errStr = "DRM error";
                    break;
                case EXPIRED_CONTENT:
                    errStr = "Expired content";
                    break;
                case NON_ALLOWED_USE:
                    errStr = "Non-allowed use";
                    break;
                case CANT_DETERMINE_ALLOWED_USES:
                    errStr = "Can't determine allowed uses";
                    break;
                case EXHAUSTED_ALLOWED_USE:
                    errStr = "Exhausted allowed use";
                    break;
                case DEVICE_AUTHENTICATION_FAILURE:
                    errStr = "Device authentication failure";
                    break;
                case DEVICE_REVOCATION:
                    errStr = "Device revocation";
                    break;
                default:
                    errStr = "";
                    break;
            }
            return errStr;
        }
    }

    /**
     * Receives what the control point learns: LastChange events (as "TransportState"), devices
     * added and removed, and, from RemoteController, a lost control connection.
     */
    public interface ControlListener
    {
        /**
         * svcUdn and seq are passed through from the UPnP event unchanged; value is the val
         * attribute of TransportState, for example "PLAYING".
         */
        void onEventNotifyReceived(String svcUdn, long seq, String varName, String value);

        void onDeviceRemoved(Device dev);

        void onDeviceAdded(Device dev);

        void onDeviceDisconnected(String udn);
    }
    

	/**
	 * The lists are static, so constructing a second instance empties the server and renderer
	 * lists seen by the first.
	 */
	public MediaControl(ControlListener listener) 
	{
		mCurrentServerList = new ArrayList<MediaDevice>();
		mCurrentRendererList = new ArrayList<MediaDevice>();

		mControlListener = listener;
		// Setting multiscreen.upnp.interface: when set, UPnP binds and searches on this address only.
		if (System.getProperty("multiscreen.upnp.interface") != null)
			HostInterface.setInterface(System.getProperty("multiscreen.upnp.interface"));
		mMediaController = new MediaController();
		// The notify and search-response hooks only log; discovery results reach callers through
		// the device-change hook below.
		mMediaController.addNotifyListener(new NotifyListener() {    
            public void deviceNotifyReceived(SSDPPacket ssdpPacket) {
            	DlnaDebug.debugMessage(TAG, "deviceNotifyReceived === ssdpPacket = " + ssdpPacket);
            }
        });
		mMediaController.addSearchResponseListener(new SearchResponseListener() {             
            public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {    
            	DlnaDebug.debugMessage(TAG, "deviceSearchResponseReceived === ssdpPacket = " + ssdpPacket);
            }
        });
		// Events arrive only after subscribeRenderer has subscribed to a renderer's AVTransport
		// service.
		mMediaController.addEventListener(new EventListener() { 
            public void eventNotifyReceived(String svcudn, long seq, String varName, String value)
            {   
            	DlnaDebug.debugMessage(TAG, "eventNotifyReceived === [" + seq + "]" + svcudn + "|" + varName + "=" + value);
            	
            	// Only LastChange is forwarded; other variables are logged and dropped, and a
            	// LastChange without a TransportState parses to null and is not forwarded either.
            	if (varName.equals("LastChange"))
            	{
            		String state = getTransportState(value);
            		System.out.println("TransportState = " + state);
            		
            		// Renames the variable to "TransportState" so listeners receive one state
            		// value instead of the whole LastChange XML.
            		if (listener != null && state != null)
            		{
            			listener.onEventNotifyReceived(svcudn, seq, "TransportState", state);
            		}
            	}
            }  
        });
		// The listener is called before logging, so it sees each device as soon as the controller
		// reports it.
		mMediaController.addDeviceChangeListener(new DeviceChangeListener() { 
            public void deviceRemoved(Device dev) {
                if (listener != null)
                {
                    listener.onDeviceRemoved(dev);
                }
                DlnaDebug.debugMessage(TAG, "deviceRemoved === dev = " + dev.getUDN());
            } 
            
            public void deviceAdded(Device dev) {
                if (listener != null)
                {
                    listener.onDeviceAdded(dev);
                }  
                DlnaDebug.debugMessage(TAG, "deviceAdded === dev = " + dev.getUDN());
            }                
        });	
	}
	
    /**
     * Parses a LastChange XML value and returns the val attribute of a TransportState element
     * under InstanceID. For example, an Event holding InstanceID val="0" with TransportState
     * val="PLAYING" returns "PLAYING". Any parse failure or other exception gives null.
     */
    protected String getTransportState(String lastChangeValue)
    {
    	DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE及外部实体，防止XXE
        try {
            dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时沿用默认配置
        }
        // Entity references stay as nodes in the tree instead of being replaced by their text.
        dfactory.setExpandEntityReferences(false);
        //获取DocumentBuilder对象
        DocumentBuilder documentBuilder = null;
        //定义文档模型对象
        Document doc = null;
        // 打开输入流
        InputStream is = null;
        Node node = null;
        NodeList variables = null;
        NodeList childNodes = null;
        
        String transpoerState = null;
        
        // Checked before parsing so a null value never reaches getBytes.
        if (lastChangeValue == null)
        {
        	return null;
        }
        
        try {
            //根据DocumentBuilderFactory创建DocumentBuilder
        	documentBuilder = dfactory.newDocumentBuilder();

            is = new ByteArrayInputStream(lastChangeValue.getBytes("UTF-8"));

            // 解析文档
            doc = documentBuilder.parse(is);
            
            if (doc == null)
            {
            	return null;
            }
            // Matches InstanceID elements at any depth, so one call finds every instance in the
            // event.
            variables = doc.getElementsByTagName("InstanceID");
            if (variables != null)
            {
            	for (int i=0; i<variables.getLength(); i++)
            	{
            		node = variables.item(i);
            		if (node == null)
            		{
            			return null;
            		}
            		
            		childNodes = node.getChildNodes();
            		// Only direct children of each InstanceID are examined.
            		for (int j=0; j< childNodes.getLength(); j++)
            		{
            			node = childNodes.item(j);
                		// getNodeName returns the qualified name, so a prefixed element such as
                		// one written with a namespace prefix would not match.
                		if (node.getNodeName().equals("TransportState"))
                		{
                			Node val = node.getAttributes().getNamedItem("val");
                			// Each match overwrites the previous one, so with several instances
                			// the last TransportState in document order wins; a TransportState
                			// with no val attribute raises an exception that ends as null.
                			transpoerState = val.getNodeValue();
                		}
            		}
            	}
            }
        } catch (ParserConfigurationException e1) {
            transpoerState = null;
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            transpoerState = null;
            e.printStackTrace();
        } catch (SAXException e) {
            transpoerState = null;
            e.printStackTrace();
        } catch (IOException e) {
            transpoerState = null;
            e.printStackTrace();
        } catch (Exception e) {
            transpoerState = null;
			e.printStackTrace();
		} 

        return transpoerState;
    }

    /**
	 * 启动control服务
	 * @return
	 */
	synchronized public boolean startController()
	{   
	    // Synchronized with stopController so start and stop cannot interleave on the shared
	    // controller.
	    DlnaDebug.debugMessage(TAG, "startController === ");
		boolean ret = false;
		if (mMediaController != null)
		{
			// Returns whatever the controller's start reports; false only otherwise if the
			// controller were null.
			ret = mMediaController.start();
		}
		return ret;
	}
	
	/**
	 * 停止control服务
	 * @return
	 */
	synchronized public boolean stopController()
	{
	    DlnaDebug.debugMessage(TAG, "stopController === ");
		boolean ret = false;
		if (mMediaController != null)
		{
			ret = mMediaController.stop();
		}
		return ret;
	}
	
    /**
     * Prints the tree depth-first; each level adds two spaces to blank, so a renderer embedded in
     * a root device is printed with its lines indented two spaces further than the root's.
     */
    public void printDeviceList(ArrayList<MediaDevice> list, String blank)
    {
        if (list != null)
        {
            MediaDevice mdev = null;
            if (blank == null)
            {
                blank = "";
            }
            for (int i=0; i<list.size(); i++)
            {
                mdev = list.get(i);
                if (mdev != null)
                {
                    System.out.println(blank + "|--");
                    System.out.println(blank + "  | name = " + mdev.getName());
                    System.out.println(blank + "  | type = " + mdev.getType());
                    System.out.println(blank + "  | udn  = " + mdev.getUdn());
                    printDeviceList(mdev.getChildList(), blank + "  ");
                }
            }
        }
    }
	
	/**
	 * get current device list
	 * find the media render as the default render device
	 * 
	 * @return 
	 */
	public ArrayList<MediaDevice> getAllDeviceByDeviceType(String device_type, DEVICE_GET_MODE mode)
	{
	    DlnaDebug.debugMessage(TAG, "getAllDeviceByDeviceType === device_type = " + device_type);
        
	    // Fresh lists are made before the walk because getChildDeviceList only appends to them.
	    mCurrentServerList = new ArrayList<MediaDevice>();
	    mCurrentRendererList = new ArrayList<MediaDevice>();
	    // The walk must run before the LIST branch, since getAllServerList and getAllRendererList
	    // read what it collected.
	    ArrayList<MediaDevice> list = getChildDeviceList(null, mMediaController.getDeviceList(), device_type);
	    
	    if (device_type == null)
	    {
	        DlnaDebug.debugMessage(TAG, "getAllDeviceByDeviceType === device_type == null");
	        return list;
	    }
	    if (mode == null || DEVICE_GET_MODE.LIST != mode)
	    {
	        return list;
	    }
	    if (device_type.equals(DEVICETYPE_MEDIASERVER))
	    {
	    	list = getAllServerList();
	    }
	    else if (device_type.equals(DEVICETYPE_MEDIARENDER))
	    {
	    	list = getAllRendererList();
	    }
	    
	    return list;
	}
	
	public DeviceList getDeviceList()
	{
	    // Returns the controller's live list, not a copy made here.
	    return mMediaController != null ? mMediaController.getDeviceList() : null;
	}
	
	private ArrayList<MediaDevice> getAllServerList()
	{
	    // An empty list is returned as null, so callers test for null only.
	    return mCurrentServerList != null && mCurrentServerList.size() > 0 ? mCurrentServerList : null;
	}
	
	private ArrayList<MediaDevice> getAllRendererList()
	{
	    return mCurrentRendererList != null && mCurrentRendererList.size() > 0 ? mCurrentRendererList : null;
	}
	
	/**
	 * 递归获取子节点的树形数据
	 * 
	 * @param father_dev
	 * @param dev_list: 当前层级的成员数据
	 * @return
	 */
	private ArrayList<MediaDevice> getChildDeviceList(MediaDevice father_dev, DeviceList dev_list, String device_type)
	{
	    Device       child_dev   = null;
        MediaDevice  mdev        = null;

        DeviceList    device_list = null;
        
        ArrayList<MediaDevice> list = null;
	    ArrayList<MediaDevice> child_list = null;
        
        // A null device list ends this branch with null, which the caller stores as an empty child
        // list.
        if (dev_list == null)
        {
            return list;
        }
        else
        {
            device_list = dev_list;
        }
        if (device_list == null)
        {
            return list;
        }

        child_list = new ArrayList<MediaDevice>();        
        for (int i=0; i<device_list.size(); i++)
        {
            child_dev = device_list.getDevice(i);
            if (child_dev == null)
            {
                continue;
            }
            
            String type = child_dev.getDeviceType();
                // The MediaDevice is built before any filtering, so servers and renderers anywhere
                // in the tree are added to the static lists even when the filter asks for another
                // type.
                mdev = new MediaDevice();
                mdev.setName(child_dev.getFriendlyName());
                mdev.setType(child_dev.getDeviceType());
                mdev.setUdn(child_dev.getUDN());
            	mdev.setFunCode(child_dev.getFunCode());
            	
            	SSDPPacket pkt;
            	pkt = child_dev.getSSDPPacket();
            	// Embedded devices may carry no SSDP packet of their own, so the root device's
            	// packet supplies the address.
            	if (pkt != null)
            	{
            		mdev.setIp(pkt.getRemoteAddress());
            	}
            	else
            	{
            		Device rootDev = child_dev.getRootDevice();
            		if (rootDev == null)
            		{
            			// With neither a packet nor a root device, the walk returns null for this
            			// whole level, and devices already collected at this level are not
            			// returned.
            			return list;
            		}
            		else
            		{
                        pkt = rootDev.getSSDPPacket();
            			if (pkt != null)
            			{
            	    		mdev.setIp(pkt.getRemoteAddress());
            			}
            		}
            	}
            	
                // Recursion runs before this level's device is added, so the child list is known
                // when the keep test below reads it.
                mdev.setChildList(getChildDeviceList(mdev, child_dev.getDeviceList(), device_type));
                mdev.setFather(father_dev);
                if (type != null)
                {
                	// 更新发现MediaServer列表
                	if (type.equals(DEVICETYPE_MEDIASERVER))
                	{
                		mCurrentServerList.add(mdev);
                	}
                	
                	// 更新发现MediaRenderer列表
                	if (type.equals(DEVICETYPE_MEDIARENDER))
                	{
                		mCurrentRendererList.add(mdev);
                	}                    
                }
                
                //当前层级中，只要有子节点数据就可以添加当前层级的根数据
                if (device_type == null || type.equals(device_type) || mdev.getChildList() != null)
                {
                    child_list.add(mdev);	
                }
        }

        // Returning null instead of an empty list is what lets the parent's keep test read
        // getChildList() != null as "has a matching descendant".
        if (child_list.size() > 0)
        {
            return child_list;
        }
        
        return list;
	}
	
	/**
	 * 获取指定媒体服务器设备文件列表
	 * <p>
	 * 
	 * @param udn 指定媒体服务器的设备ID
	 * @return
	 */
	public ArrayList<MediaServerItem> browse(String udn)
	{
	    DlnaDebug.debugMessage(TAG, "browse === udn = " + udn);
		ArrayList<MediaServerItem> dir_list = new ArrayList<MediaServerItem>();
		String id = null;
		String name = null;
		MediaServerItem.FILE_TYPE itemType = MediaServerItem.FILE_TYPE.UNKNOWN;
		
		// This browses the server's root container only. Its children are folders or items.
		ContainerNode container = mMediaController.browse(findDeviceByUDN(udn));
		if (container == null)
		{
		    DlnaDebug.debugMessage(TAG, "browse === container == null");
			return dir_list;
		}
		
		ContentNode cnode = null;
		for (int i=0; i<container.getChildCount(); i++)
		{
			cnode = container.getContentNode(i);
			if (cnode != null)
			{
                name = cnode.getProperty("dc:title").getValue();
                id = cnode.getID();
                itemType = MediaServerItem.FILE_TYPE.UNKNOWN;
                if (cnode.isItemNode())
                {
                    itemType = MediaServerItem.FILE_TYPE.FILE;
                }
                // Checked after isItemNode, so a node reporting both ends as DIRECTORY.
                if (cnode.isContainerNode())
                {
                    itemType = MediaServerItem.FILE_TYPE.DIRECTORY;
                }
				dir_list.add(new MediaServerItem(udn, id, name, itemType));
			}
		}
		return dir_list;
	}
	
	/**
	 * 获取指定媒体服务器下object_id的文件列表
	 * <p>浏览当前媒体服务器下ObjectId的文件列表
	 * 
	 * @param udn 指定媒体服务器的设备ID
	 * @param objectId 指定媒体服务器下某目录的ObjectId
	 * @return
	 */
	public ArrayList<MediaServerItem> browse(String udn, String objectId)
	{
		ArrayList<MediaServerItem> dir_list = new ArrayList<MediaServerItem>();
		String id = null;
		String name = null;
		MediaServerItem.FILE_TYPE itemType = MediaServerItem.FILE_TYPE.UNKNOWN;
		
		ContainerNode container = mMediaController.browse(findDeviceByUDN(udn), objectId);
		
		if (container == null)
		{
			return dir_list;
		}
		
	    ItemNode item_node = null;
	    ContentNode cnode = null;
		for (int i=0; i<container.getChildCount(); i++)
		{
			cnode = container.getContentNode(i);
            
			if (cnode != null)
			{
				if (cnode instanceof ItemNode)
				{
					item_node = (ItemNode) cnode;
					// The UDN comes from the device looked up again by udn, which is the same
					// value as udn when the lookup succeeds.
					dir_list.add(new MediaServerItem(findDeviceByUDN(udn).getUDN(), item_node.getID(),
							item_node.getTitle(), MediaServerItem.FILE_TYPE.FILE, item_node));
				}
				else if (cnode instanceof ContainerNode)
				{
		            name = cnode.getProperty("dc:title").getValue();
		            id = cnode.getID();
		            itemType = MediaServerItem.FILE_TYPE.UNKNOWN;
		            if (cnode.isItemNode())
		            {
		                itemType = MediaServerItem.FILE_TYPE.FILE;
		            }
		            if (cnode.isContainerNode())
		            {
		                itemType = MediaServerItem.FILE_TYPE.DIRECTORY;
		            }
					
					dir_list.add(new MediaServerItem(udn, id, name, itemType));
				}
			}
		}
		return dir_list;
	}
	
	/**
	 * Paged form of the previous browse: startIndex and requestedCount are passed to the
	 * controller, and the results are converted the same way.
	 */
	public ArrayList<MediaServerItem> browse(String udn, String objectId, int startIndex, int requestedCount)
	{
	    ArrayList<MediaServerItem> dir_list = new ArrayList<MediaServerItem>();
	    String id = null;
	    String name = null;
	    MediaServerItem.FILE_TYPE itemType = MediaServerItem.FILE_TYPE.UNKNOWN;

	    ContainerNode container = mMediaController.browse(findDeviceByUDN(udn), objectId, startIndex, requestedCount);

	    if (container == null)
	    {
	        return dir_list;
	    }

	    ItemNode item_node = null;
	    ContentNode cnode = null;
	    for (int i=0; i<container.getChildCount(); i++)
	    {
	        cnode = container.getContentNode(i);

	        if (cnode != null)
	        {
	            if (cnode instanceof ItemNode)
	            {
	                item_node = (ItemNode) cnode;
	                dir_list.add(new MediaServerItem(findDeviceByUDN(udn).getUDN(), item_node.getID(),
	                        item_node.getTitle(), MediaServerItem.FILE_TYPE.FILE, item_node));
	            }
	            else if (cnode instanceof ContainerNode)
	            {
	                name = cnode.getProperty("dc:title").getValue();
	                id = cnode.getID();
	                itemType = MediaServerItem.FILE_TYPE.UNKNOWN;
	                if (cnode.isItemNode())
	                {
	                    itemType = MediaServerItem.FILE_TYPE.FILE;
	                }
	                if (cnode.isContainerNode())
	                {
	                    itemType = MediaServerItem.FILE_TYPE.DIRECTORY;
	                }

	                dir_list.add(new MediaServerItem(udn, id, name, itemType));
	            }
	        }
	    }
	    return dir_list;
	}
	
	/**
	 * Delegates to the controller and returns its count as is.
	 */
	public int browseDirCount()
	{
		return mMediaController.browseDirCount();
	}
	
	/**
	 * 打印媒体文件列表
	 * 
	 * @param list
	 */
    public void printItemList(ArrayList<MediaServerItem> list)
    {
        // A null list prints a message; null entries inside a list print as "null".
        if (list != null)
        {
            MediaServerItem item = null;
            for (int i=0; i<list.size(); i++)
            {
                item = list.get(i);
                System.out.println(item);
            }
        }
        else
        {
            System.out.println(TAG + "printItemList input list empty");
        }
    }
	
	/**
	 * 获取指定服务器指定ID下的播放列表
	 * 
	 * @param udn
	 * @param dir_id
	 * @return
	 */
	public ArrayList<MediaServerItem> getItemList(String udn, String dir_id)
	{
        DlnaDebug.debugMessage(TAG, "getItemList === ");

        return createPlayList(udn, dir_id);
	}
	
	/**
	 * 在指定服务器中查找指定ID的媒体文件节点
	 * 
	 * @param server_udn
	 * @param item_id
	 * @return
	 */
	private ItemNode getItemNode(String server_udn, String item_id)
	{
		Device server_device = null;
		ContainerNode container = null;
		ContentNode cnode = null;
		ItemNode item_node = null;
		
		server_device = findDeviceByUDN(server_udn);
		if (server_device == null)
		{
		    DlnaDebug.debugMessage(TAG, "getItemNode == can not find Server device by this udn:" + server_udn);
			return item_node;
		}
		
		container = mMediaController.browse(server_device);
		if (container == null)
		{
		    DlnaDebug.debugMessage(TAG, "getItemNode == browse return null");
			return item_node;
		}
		
		// The search checks root items and, through each root container, every container below.
		for (int i=0; i<container.getNContentNodes(); i++)
		{
			cnode = container.getContentNode(i);
			if (cnode == null)
			{
				continue;
			}
			if (cnode instanceof ContainerNode)
			{
				// A container is never matched by its own ID; only items are returned.
				item_node = getItemNode(server_device, (ContainerNode) cnode, item_id);
				if (item_node != null)
				{
					return item_node;
				}
			}
			if (cnode instanceof ItemNode && item_id != null && item_id.equals(cnode.getID()))
			{
				return (ItemNode) cnode;
			}
		}
		
        DlnaDebug.debugMessage(TAG, "getItemNode == Can't find item by item_id:" + item_id);

		return item_node;
	}
	
	/**
	 * Browses the container by its ID and returns the first item whose ID equals item_id,
	 * descending into subcontainers in the order the server lists them. Null arguments or a failed
	 * browse return null for this branch only, and the search continues elsewhere.
	 */
	private ItemNode getItemNode(Device server_device, ContainerNode cnode, String item_id)
	{
		ContainerNode container = null;
		ContentNode cnode1 = null;
		ItemNode item_node = null;
		String id = null;
		
		if (server_device == null || cnode == null || item_id == null)
		{
			return item_node;
		}
		
		container = mMediaController.browse(server_device, cnode.getID());
		if (container == null)
		{
			return item_node;
		}
		
		for (int i=0; i<container.getChildCount(); i++)
		{
			cnode1 = container.getContentNode(i);
			if (cnode1 == null)
			{
				continue;
			}
			if (cnode1 instanceof ItemNode)
			{
				id = cnode1.getID();
				if (id != null)
				{
					if (id.equals(item_id))
					{
						return (ItemNode) cnode1;
					}
				}
			}
			else if (cnode1 instanceof ContainerNode)
			{
				item_node = getItemNode(server_device, (ContainerNode) cnode1, item_id);
				if (item_node != null)
				{
					return item_node;
				}
			}
		}
		
		return item_node;
	}
	
	
	
	
	/**
	 * 重新搜索设备
	 */
	public void search()
	{
	    // Sends a new search so devices that answer are added to the controller's list and
	    // reported through deviceAdded.
	    DlnaDebug.debugMessage(TAG, "search === ");
		mMediaController.search();
	}

	/**
	 * 播放指定服务器中指定ID对应列表的第一个媒体文件
	 * 
	 * @param server_udn
	 * @param renderer_udn
	 * @param item_id
	 * @return =0,成功
	 */
    public int play(String server_udn, String renderer_udn, String item_id)
    {
        DlnaDebug.debugMessage(TAG, "play === " 
            + "server_udn = " + server_udn 
            + " | renderer_udn = " + renderer_udn
            + " | item_id = " + item_id);


        //判断传入的参数是否合法
        if(server_udn == null || renderer_udn == null || item_id == null)
        {
            return OPERATION_INPUT_ARG_ERROR;
        }

        // 获取播放列表
        ArrayList<MediaServerItem> renderPlayList = createPlayList(server_udn, item_id);
        // A null list means the server or its root browse was unavailable; an empty one means
        // nothing matched item_id.
        if (renderPlayList == null || renderPlayList.size() <= 0)
        {
            DlnaDebug.debugMessage(TAG, "play() === Get media from media server failed");
            return OPERATION_MEDIA_ITEM_ERROR;
        }

        // 直接播放第一个有效列表
        
        // 查找AVTransport服务
        Service service = findServiceByUDN(renderer_udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
        {
            DlnaDebug.debugMessage(TAG, "play() === can not find AVTransport service form UDN:" + renderer_udn);
            return OPERATION_UPNP_NO_SERVICE;
        }
        
        
        MediaServerItem item = renderPlayList.get(0);
        
        String playid = null;
        if (item != null)
        {
            playid = item.getId();
        }
        
        if (playid != null)
        {
            
            // The item is looked up again by ID through getItemNode, which searches the whole tree
            // as the playlist walk does.
            return playItem(server_udn, renderer_udn, playid);
        }
        
        DlnaDebug.debugMessage(TAG, "play() === get item id failed");
        return OPERATION_INPUT_ARG_ERROR;
    }
    
	/**
	 * 播放客户端提供的列表中的第一个媒体文件
	 * @param server_udn
	 * @param renderer_udn
	 * @param renderPlayList
	 * @return
	 */
    @Deprecated
	public int playLocalList(String server_udn, String renderer_udn,
			ArrayList<MediaServerItem> renderPlayList)
	{
        int ret = OPERATION_INPUT_ARG_ERROR;
	    DlnaDebug.debugMessage(TAG, "playLocalList === " 
	            + "server_udn = " + server_udn 
	            + " | renderer_udn = " + renderer_udn);
        
	    if (server_udn == null || renderer_udn == null)
	    {
            return OPERATION_INPUT_ARG_ERROR;
	    }
        
        if (renderPlayList == null || renderPlayList.size() <= 0)
        {
            return OPERATION_MEDIA_ITEM_ERROR;
        }
		
        MediaServerItem item = renderPlayList.get(0);
        String playid = null;
        if (item != null)
        {
            playid = item.getId();
        }
        
        if (playid != null)
        {
            if (item.getItemNode() == null)
            {
                ret = playItem(server_udn, renderer_udn, playid);
            }
            else
            {
                ret = playItem(server_udn, renderer_udn, item.getItemNode());
            }
        }
		return ret;
	}
    
    /**
     * play 播放指定媒体文件
     * 
     * @param server_udn
     * @param renderer_udn
     * @param item
     * @return
     */
    public int playLocalMedia(String server_udn, String renderer_udn,
            MediaServerItem item)
    {
        int ret = OPERATION_INPUT_ARG_ERROR;
        DlnaDebug.debugMessage(TAG, "playLocalMedia === " 
                + "server_udn = " + server_udn 
                + " | renderer_udn = " + renderer_udn);
        
        if (server_udn == null || renderer_udn == null || item == null)
        {
            return OPERATION_INPUT_ARG_ERROR;
        }
        
        String playid = item.getId();
        if (playid != null)
        {
            if (item.getItemNode() == null)
            {
                ret = playItem(server_udn, renderer_udn, playid);
            }
            else
            {
                ret = playItem(server_udn, renderer_udn, item.getItemNode());
            }
        }
        return ret;
    }

	/**
	 * 使用自定义扩展信息作为参数，播放媒体文件
	 * @param server_udn
	 * @param renderer_udn
	 * @param renderPlayList
	 * @param extraInfo
	 * @return
	 */
	@Deprecated
	public int playWithExtraInfo(String server_udn, String renderer_udn,
			ArrayList<MediaServerItem> renderPlayList,
			HashMap<String, String> extraInfo)
	{
        int ret = OPERATION_INPUT_ARG_ERROR;
        DlnaDebug.debugMessage(TAG, "playWithExtraInfo === "
                + "server_udn = " + server_udn 
                + " | renderer_udn = " + renderer_udn);
        
        if (server_udn == null || renderer_udn == null)
        {
            return OPERATION_INPUT_ARG_ERROR;
        }

        if (renderPlayList == null || renderPlayList.size() <= 0)
        {
            DlnaDebug.debugMessage(TAG, "playWithExtraInfo === renderPlayList is empty");
            return OPERATION_MEDIA_ITEM_ERROR;
        }
        
        MediaServerItem item = renderPlayList.get(0);
        String playid = null;
        if (item != null)
        {
            playid = item.getId();
        }
        
        if (playid != null)
        {
            if (item.getItemNode() == null)
            {
                ret = playItem(server_udn, renderer_udn, playid);
            }
            else
            {
                if (extraInfo != null)
                {
                    Set<Entry<String,String>> set = extraInfo.entrySet();
                    Iterator<Entry<String,String>> it = set.iterator();
                    
                    Entry<String, String> e = null;
                    String key = null;
                    String value = null;
                    
                    while (it.hasNext())
                    {
                        e = it.next();
                        key = e.getKey();
                        value = e.getValue();
                        if (key != null && value != null)
                        {
                            ItemNode itemNode = item.getItemNode();
                            if (itemNode != null)
                            {
                                item.getItemNode().setProperty(key, value);
                            }
                        }
                    }
                }
                ret = playItem(server_udn, renderer_udn, item.getItemNode());
            }
        }
        
        return ret;
	}
	
    
    /**
     * 使用自定义扩展信息作为参数，播放媒体文件
     * @param server_udn
     * @param renderer_udn
     * @param item
     * @param extraInfo
     * @return
     */
    public int playWithExtraInfo(String server_udn, String renderer_udn,
            MediaServerItem item, HashMap<String, String> extraInfo)
    {
        int ret = OPERATION_INPUT_ARG_ERROR;
        DlnaDebug.debugMessage(TAG, "playWithExtraInfo === "
                + "server_udn = " + server_udn 
                + " | renderer_udn = " + renderer_udn);

        if (server_udn == null || renderer_udn == null || item == null)
        {
            return OPERATION_INPUT_ARG_ERROR;
        }
        
        String playid = item.getId();
        if (playid != null)
        {
            if (item.getItemNode() == null)
            {
                ret = playItem(server_udn, renderer_udn, playid);
            }
            else
            {
                if (extraInfo != null)
                {
                    Set<Entry<String,String>> set = extraInfo.entrySet();
                    Iterator<Entry<String,String>> it = set.iterator();
                    
                    Entry<String, String> e = null;
                    String key = null;
                    String value = null;
                    
                    while (it.hasNext())
                    {
                        e = it.next();
                        key = e.getKey();
                        value = e.getValue();
                        if (key != null && value != null)
                        {
                            ItemNode itemNode = item.getItemNode();
                            if (itemNode != null)
                            {
                                item.getItemNode().setProperty(key, value);
                            }
                        }
                    }
                }
                ret = playItem(server_udn, renderer_udn, item.getItemNode());
            }
        }
        
        return ret;
    }
	
    /**
     * 查找设备服务
     * @param udn
     * @param service_type
     * @return
     */
    private Service findServiceByUDN(String udn, String service_type)
    {
        Service service = null;
        DlnaDebug.debugMessage(TAG, "findServiceByUDN() === udn = " + udn + " | type = " + service_type);
        if (udn == null || service_type == null)
        {
        	return service;
        }

        Device renderer_device = findDeviceByUDN(udn);
        if (renderer_device == null)
        {
            DlnaDebug.debugMessage(TAG, "findServiceByUDN() === Can not find device by udn:" + udn);
            return service;
        }

        service = renderer_device.getService(service_type);
        
        return service;
    }
	
    /**
     * 订阅设备
     * 
     * @param renderer_udn
     * @return
     */
    public boolean subscribeRenderer(String renderer_udn)
    {
        DlnaDebug.debugMessage(TAG, "subscribeRenderer === ");

        Service service = findServiceByUDN(renderer_udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
        {
        	return false;
        }
        return mMediaController.subscribe(service);       
    }
    
    /**
     * Returns the subscription ID the service holds, or null if the renderer or its AVTransport
     * service is not found.
     */
    public String getServiceSid(String renderer_udn)
    {
        Service service = findServiceByUDN(renderer_udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
        {
            return null;
        }
        return service.getSID();
    }
    
    /**
     * 取消订阅设备
     * 
     * @param renderer_udn
     */
    public void unSubscribeRenderer(String renderer_udn)
    {
        DlnaDebug.debugMessage(TAG, "unSubscribeRenderer === ");
        Device renderer_device = findDeviceByUDN(renderer_udn);
        if (renderer_device != null)
        {
            mMediaController.unsubscribe(renderer_device);
        }
    }

    /**
     * 根据媒体文件信息获取播放列表
     * @param server_udn
     * @param item_id
     * @return
     */
	private ArrayList<MediaServerItem> createPlayList(String server_udn, String item_id)
	{
	    ArrayList<MediaServerItem> list = null;
	    Device server_device = null;
	    ContainerNode container = null;
	    
	    server_device = findDeviceByUDN(server_udn);
        if (server_device == null)
        {
            DlnaDebug.debugMessage(TAG, "createPlayList === server_device == null");
        }
        else
        {
            container = mMediaController.browse(server_device);
            if (container == null || item_id == null)
            {
                DlnaDebug.debugMessage(TAG, "createPlayList === container == null");
            }
            else
            {
                list = createPlayList(server_device, container, item_id);
            }
        }
        
        return list;
	}
	
	/**
	 * Browses the container by its ID and collects matches. A child whose ID equals item_id, or
	 * any child when item_id is null, is taken: an item is added and a container is expanded with
	 * a null filter, so every item below it is taken. A non-matching container is searched with
	 * the same item_id. For example, with folder F holding items 1 and 2 and subfolder G holding
	 * item 3, "F" gives 1, 2 and 3, while "2" gives only 2.
	 */
	private ArrayList<MediaServerItem> createPlayList(Device server_device, ContainerNode container, String item_id)
	{
        ArrayList<MediaServerItem> list = new ArrayList<MediaServerItem>();
        ArrayList<MediaServerItem> sub_list = null;
        ItemNode item_node = null;
        ContainerNode cnode = null;
        
        cnode = mMediaController.browse(server_device, container.getID());
        if (cnode == null)
        {
            // A failed browse turns this level into null. A parent skips it and keeps the items
            // found elsewhere.
            list = null;
        }
        else
        {
            for (int i=0; i<cnode.getNContentNodes(); i++)
            {
                ContentNode node = null;
                node = cnode.getContentNode(i);
                if (node == null)
                {
                    continue;
                }
                // A null filter is what the recursion passes once a matching folder is found, so
                // everything below it is collected.
                if (item_id == null || item_id.equals(node.getID()))
                {
                    if (node instanceof ItemNode)
                    {
                        item_node = (ItemNode) node;

                        list.add(new MediaServerItem(server_device.getUDN(), item_node.getID(),
                                item_node.getTitle(), MediaServerItem.FILE_TYPE.FILE));
                    }
                    else if (node instanceof ContainerNode)
                    {
                        sub_list = createPlayList(server_device, (ContainerNode) node, null);
                        if (sub_list != null)
                        {
                            list.addAll(sub_list);
                        }
                    }
                }
                else if (node instanceof ContainerNode)
                {
                    sub_list = createPlayList(server_device, (ContainerNode) node, item_id);
                    if (sub_list != null)
                    {
                        list.addAll(sub_list);
                    }
                }
            }
        }
        return list;
    }
	
	/**
	 * 打开设备是否支持播放指定媒体类型检查
	 */
	public void enableRendererProtocolCheck()
	{
		// Affects only later playItem calls; cached protocol info in protocolInfoMap is reused
		// either way.
		mIsCheckRendererSupportMimeFlag = true;
	}
	
	/**
	 * 关闭设备是否支持播放指定媒体类型检查
	 */
	public void disenableRendererProtocolCheck()
	{
		mIsCheckRendererSupportMimeFlag = false;
	}
	
	/**
	 * 根据文件后缀获取对应的mime值，只返回有值的mime类型
	 * @param suffix 
	 * @return
	 */
	private String getMimeFromSuffix(String suffix)
	{
		if (suffix == null)
		{
			return null;
		}

		// A MIME type, as playItem passes an item's, is taken as it is.
		if (suffix.contains("/"))
		{
			return suffix;
		}

		return DefaultFormat.mmtypes.get(suffix);
	}
	
	/**
	 * 检查渲染器是否支持播放指定类型的媒体
	 * @param udn
	 * @param suffix
	 * @return
	 */
	public boolean isRendererSupporttedMediaType(String udn, String suffix)
	{
		String protocolInfo = null;
		
		if (udn == null)
		{
			return false;
		}
		
		if (suffix == null)
		{
			return false;
		}

		
		protocolInfo = protocolInfoMap.get(udn);
		if (protocolInfo == null)
		{
			protocolInfo = getSinkProtocolInfo(udn);
			// A failed fetch caches null, which the next call treats as missing, so the renderer
			// is asked again.
			protocolInfoMap.put(udn, protocolInfo);
		}
	
		return isProtocolInfoSupportedMediaType(protocolInfo, suffix);
	}
	
	
	/**
	 * 检查协议信息是否支持指定类型的媒体
	 * @param protocolInfo
	 * @param suffix
	 * @return
	 */
	public boolean isProtocolInfoSupportedMediaType(String protocolInfo, String suffix)
	{
		String oldRendererMime = null;
		String mime = getMimeFromSuffix(suffix);
		
		if (protocolInfo == null || mime == null)
		{
			return false;
		}
	
		
		if (!protocolInfo.contains(mime))
		{
			// 为兼容旧版本媒体渲染器特殊处理,
			// audio/mpeg 转换为 audio/mp3
			// image/jpeg 转换为 image/jpg
			// video/mpeg 转换为 video/mp4
			oldRendererMime = tranMimeForOldTclRenderer(mime);
			if (oldRendererMime == null)
			{
				return false;
			}
			
			// Calls the translator again with the same input, so it gets the same value as
			// oldRendererMime.
			if (!protocolInfo.contains(tranMimeForOldTclRenderer(mime)))
			{
				return false;
			}
		}

		return true;
	}	
	
	/**
	 * 特殊处理旧版本媒体渲染器
	 * <p>功能：将audio/mpeg等旧版本渲染器无法识别的mime转化为可识别的mime
	 * 
	 * @param mime
	 * @return null 为不支持的mime类型
	 */
	private String tranMimeForOldTclRenderer(String mime)
	{
		if (mime.toLowerCase().contains("audio/mpeg"))
		{
			return "audio/mp3";
		}
		else if (mime.toLowerCase().contains("image/jpeg"))
		{
			return "image/jpg";
		}
		else if (mime.toLowerCase().contains("video/mpeg"))
		{
			return "video/mp4";
		}
		else if (mime.toLowerCase().contains("video/wnv"))
		{
			return "video/mp4";
		}
		else if (mime.toLowerCase().contains("video/wmv"))
		{
			return "video/mp4";
		}
		
		return null;
	}
	
	/**
	 * 调用sdk接口播放指定id的媒体文件
	 * 
	 * @param server_udn
	 * @param renderer_udn
	 * @param item_id
	 * @return
	 */
	private int playItem(String server_udn, String renderer_udn, String item_id)
	{
	    Device  currentRenderer = null;
	    ItemNode item = null;
	    String mime = null;
	    
	    int ret = OPERATION_INPUT_ARG_ERROR;
	    
	    if (renderer_udn == null || server_udn == null || item_id == null)
	    {
	        return OPERATION_INPUT_ARG_ERROR;
	    }
        
        //开始播放指定的文件   
        currentRenderer = findDeviceByUDN(renderer_udn);

        if (currentRenderer == null)
        {
            DlnaDebug.debugMessage(TAG, "playItem == can not find renderer device by this udn:" + renderer_udn);
            return OPERATION_UPNP_NO_DEVICE;
        }
        
        item = getItemNode(server_udn, item_id);
        if (item == null)
        {
            DlnaDebug.debugMessage(TAG, "playItem == can not find media item");
            
            return OPERATION_MEDIA_ITEM_ERROR;
        }
        
        if (mIsCheckRendererSupportMimeFlag)
        {
            // The item's MIME type is passed as it is; isRendererSupporttedMediaType maps only
            // suffixes through the format table.
            mime = item.getMimeType();
            if (mime == null)
            {
                return OPERATION_MEDIA_ITEM_NOMIME;
            }
            if (!isRendererSupporttedMediaType(renderer_udn, mime))
            {
                return OPERATION_MEDIA_ITEM_NOTSUPPORT;
            }            
        }

        ret = setAVTransportURI(currentRenderer, item);
        if (ret != OPERATION_OK)
        {
        	return ret;
        }
        
        return  playWithStatusCode(currentRenderer);
	}
	
	/**
	 * Sends SetAVTransportURI with the item's first resource URL and the item serialized as
	 * DIDL-Lite metadata. No resource or an empty URL leaves the result at
	 * OPERATION_MEDIA_ITEM_ERROR; a missing service or action gives the matching local code.
	 */
	private int setAVTransportURI(Device dev, ItemNode itemNode)
	{
		// 操作执行结果
		int result = OPERATION_MEDIA_ITEM_ERROR;
        String resURL = null;
        ResourceNode resNode = null;
        Service avTransService = null;
        Action action = null;
        DIDLLite didl = null;
        
        
        if (dev == null)
        {
        	result = OPERATION_UPNP_NO_DEVICE;
        }
        else
        {
        	//获取第一个资源的播放地址
            resNode = itemNode.getFirstResource();
            if (resNode != null)
            {
                resURL = resNode.getURL();
                
                if (resURL != null && resURL.length() > 0)
                {
                    avTransService = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
                    if (avTransService == null)
                    {
                        result = OPERATION_UPNP_NO_SERVICE;
                    }
                    else
                    {
                        action = avTransService.getAction("SetAVTransportURI");
                        
                        if (action == null)
                        {
                        	result = OPERATION_UPNP_NO_ACTION;
                        }
                        else
                        {
                            action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
                            action.setArgumentValue("CurrentURI", resURL);
                            
                            didl = new DIDLLite();
                            
                            didl.setContentNode(itemNode);
                            
                            action.setArgumentValue("CurrentURIMetaData", didl.toString());
                            
                            System.out.println("--------------------- DIDL ---------------------");
                            System.out.println(didl.toString());
                            System.out.println("--------------------- DIDL ---------------------");
                            // On failure the UPnP status code from the response is returned, for
                            // example 714 when the renderer rejects the MIME type.
                            if (action.postControlAction())
                            {
                            	result = OPERATION_OK;
                            }
                            else
                            {
                            	result = action.getStatus().getCode();
                            }
                        }
                    }
                }             
            }
            
            
        }
        
        return result;
		
	}
	
	/**
	 * Same sequence as the ID form but with the caller's ItemNode, so no server search is made;
	 * server_udn is only checked for null.
	 */
	private int playItem(String server_udn, String renderer_udn, ItemNode item)
	{
	    Device currentRenderer = null;
        String mime = null;
        int ret = OPERATION_INPUT_ARG_ERROR;
        
		if (renderer_udn == null || server_udn == null || item == null)
		{
		    return OPERATION_INPUT_ARG_ERROR;
		}
		
		//开始播放指定的文件   
	    currentRenderer = findDeviceByUDN(renderer_udn);

		if (currentRenderer == null)
		{
		    DlnaDebug.debugMessage(TAG, "playItem == can not find renderer device by this udn:" + renderer_udn);
			return OPERATION_UPNP_NO_DEVICE;
		}
		
		if (mIsCheckRendererSupportMimeFlag)
		{
            mime = item.getMimeType();
            DlnaDebug.debugMessage(TAG, "playItem ==  mime = " + mime);
			if (mime == null)
			{
				return OPERATION_MEDIA_ITEM_NOMIME;
			}
            if (!isRendererSupporttedMediaType(renderer_udn, mime))
			{
				return OPERATION_MEDIA_ITEM_NOTSUPPORT;
			}    
		}
        
        ret = setAVTransportURI(currentRenderer, item);
        if (ret != OPERATION_OK)
        {
            return ret;
        }
        
        return playWithStatusCode(currentRenderer);
	}
	
	/**
	 * send control action need to care about UPnP status code
	 * 执行控制指令，关心控制指令的执行结果
	 * 
	 * @param dev
	 * @return
	 */
	private int playWithStatusCode(Device dev)
	{
        //指定播放速度（类型：str） “1”- 正常速度

	    int result = OPERATION_ACTION_PLAY_ERROR;
	    Service avTransService = null;
	    Action action = null;
	    
	    if (dev == null)
	    {
	    	result = OPERATION_INPUT_ARG_ERROR;
	    }
	    else 
	    {
            avTransService = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (avTransService == null)
            {
            	result = OPERATION_UPNP_NO_SERVICE;
            }
            else if ((action = avTransService.getAction("Play")) == null)
            {
            	result = OPERATION_UPNP_NO_ACTION;
            }
            else
            {
            	action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
            	action.setArgumentValue("Speed", "1");
            	
            	if (action.postControlAction() == true)
            	{
            		result = OPERATION_OK;
            	}
            	else
            	{
            		result = action.getStatus().getCode();
            	}
            }
	    }
	    
	    return result;
	}
	
	/**
	 * 播放当前播放器里，暂停的文件
	 * @param renderer_udn
	 * @return
	 */
	public int play(String renderer_udn)
	{
        DlnaDebug.debugMessage(TAG, "play === renderer_udn = " + renderer_udn);

        
	    if (renderer_udn == null)
	    {
	        return OPERATION_INPUT_ARG_ERROR;
	    }
	    
	    Device currentRenderer = findDeviceByUDN(renderer_udn);
	    return  playWithStatusCode(currentRenderer);
	}
	
	/**
	 * 播放指定url的媒体文件
	 * 
	 * @param udn
	 * @param url
	 * @param media_type 媒体类型，ItemNode.setUPnPClass中的参数
	 * @return =0,成功
	 */
	public int play(String udn, URL url, String media_type)
	{
		String res_url = null;
		Device  currentRenderer = null;
		Service avTransService = null;
		
		Action action = null;
		
        DlnaDebug.debugMessage(TAG, "play(url) === ");
		
		if (udn == null)
		{
		    return OPERATION_INPUT_ARG_ERROR;
		}
		
		if (url == null)
		{
            DlnaDebug.debugMessage(TAG, "play(url) == arg url == null");
		    return OPERATION_INPUT_ARG_ERROR;
		}
		res_url = url.toString();
		if (res_url == null)
		{
            DlnaDebug.debugMessage(TAG, "play(url) == arg url == null");
			return OPERATION_INPUT_ARG_ERROR;
		}
		
		if (media_type == null)
		{
            DlnaDebug.debugMessage(TAG, "play(url) == arg media_type == null");
		    return OPERATION_INPUT_ARG_ERROR;
		}
		
		//开始播放指定的文件   
        currentRenderer = findDeviceByUDN(udn);

		if (currentRenderer == null)
		{
            DlnaDebug.debugMessage(TAG, "can not find renderer device by udn:" + udn);
			return OPERATION_UPNP_NO_DEVICE;
		}

		avTransService = currentRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
		if (avTransService == null)
		{
            DlnaDebug.debugMessage(TAG, "can not find AVTransport service from device:" + currentRenderer.getUDN());
			return OPERATION_UPNP_NO_SERVICE;
		}
		
		action = avTransService.getAction("SetAVTransportURI");
		if (action == null)
		{
            DlnaDebug.debugMessage(TAG, "can not find SetAVTransportURI action from service");
			return OPERATION_UPNP_NO_ACTION;
		}
		
		/**
		 * 合成拟合dlna数据
		 */
		ItemNode itemNode = new ItemNode();
		// The UPnP class is taken from media_type as given, so the renderer sees the caller's
		// exact class string.
		itemNode.setUPnPClass(media_type);
		String protocolInfo = "";
		if (media_type.contains(AUDIO_TYPE))
		{
			protocolInfo = "http-get:*:audio/mp3:DLNA.ORG_OP=01";
		}
		else if (media_type.contains(VIDEO_TYPE))
		{
			protocolInfo = "http-get:*:video/mp4:DLNA.ORG_OP=01";
		}
		else if (media_type.contains(IMAGE_TYPE))
		{
			protocolInfo = "http-get:*:image/jpeg:*";
		}
		itemNode.setResource(url.toString(), protocolInfo);
		
		// 只遍历添加资源节点之前已有的子节点
		int nllength = itemNode.getNNodes();
		for(int i= 0;i<nllength;i++){
		      ResourceNode resourceNode = new ResourceNode();
		      resourceNode.set(itemNode.getNode(i));
		      itemNode.addResourceNode(resourceNode);
		} 
		
		
        action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        action.setArgumentValue("CurrentURI", res_url);
        DIDLLite didl = new DIDLLite();
        
        System.out.println("--------------------- DIDL ---------------------");
        System.out.println(didl.toString());
        System.out.println("--------------------- DIDL ---------------------");

        didl.setContentNode(itemNode);
        action.setArgumentValue("CurrentURIMetaData", didl.toString());
        
        // Play is sent only after SetAVTransportURI succeeds; otherwise that action's status code
        // is returned and the renderer is left untouched by Play.
        if (action.postControlAction() == true)
        {
            return playWithStatusCode(currentRenderer);
        }
        else
        {
            return action.getStatus().getCode();
        }
	}
	
	/**
	 * 按给定的DIDL信息列表播放媒体文件
	 * 
	 * @param udn
	 * @param itemInfo
	 * @return =0,成功
	 */
	public int play(String udn, ArrayList<DidlItemInfo> itemInfo)
	{
		String res_url = null;
		Device  currentRenderer = null;
		Service avTransService = null;
		
		Action action = null;
		ItemNode itemNode = null;
		
        DlnaDebug.debugMessage(TAG, "play(itemInfo) === ");

		
		if (udn == null)
		{
		    return OPERATION_INPUT_ARG_ERROR;
		}
		
		if (itemInfo == null)
		{
            DlnaDebug.debugMessage(TAG, "play(url) == arg url == null");
		    return OPERATION_INPUT_ARG_ERROR;
		}
		
		//开始播放指定的文件   
        currentRenderer = findDeviceByUDN(udn);

		if (currentRenderer == null)
		{
            DlnaDebug.debugMessage(TAG, "can not find renderer device by udn:" + udn);
			return OPERATION_UPNP_NO_DEVICE;
		}

		avTransService = currentRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
		if (avTransService == null)
		{
            DlnaDebug.debugMessage(TAG, "can not find AVTransport service from device:" + currentRenderer.getUDN());
			return OPERATION_UPNP_NO_SERVICE;
		}
		
		action = avTransService.getAction("SetAVTransportURI");
		if (action == null)
		{
            DlnaDebug.debugMessage(TAG, "can not find SetAVTransportURI action from service");
			return OPERATION_UPNP_NO_ACTION;
		}
		
		DIDLLite didl = new DIDLLite();
		for (int j=0; j<itemInfo.size(); j++)
		{
			DidlItemInfo item = itemInfo.get(j);
			if (item == null) continue;
			res_url = item.getRes();
			
			itemNode = new ItemNode();
			itemNode.setUPnPClass(item.getUpnpClass());
			itemNode.setResource(item.getRes(), item.getResProtocolInfo());
			
			didl.addContentNode(itemNode);
		}
		
		action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
		action.setArgumentValue("CurrentURI", res_url);
		action.setArgumentValue("CurrentURIMetaData", didl.toString());
		
		System.out.println("--------------------- DIDL ---------------------");
		System.out.println(didl.toString());
		System.out.println("--------------------- DIDL ---------------------");
		
        if (action.postControlAction() == true)
        {
            return playWithStatusCode(currentRenderer);
        }
        else
        {
            return action.getStatus().getCode();
        }
	}
	
	/**
	 * 播放停止
	 * 
	 * @param udn
	 * @return
	 */
	public int stop(String udn)
	{
		Device  currentRenderer = findDeviceByUDN(udn);
        DlnaDebug.debugMessage(TAG, "stop === ");
		
		if (currentRenderer != null)
		{
		    if (mMediaController.stop(currentRenderer))
		    {
		    	return OPERATION_OK;
		    }
		    else
		    {
		        DlnaDebug.debugMessage(TAG, "Post stop action failed!");
		    	return OPERATION_STOP_ERROR;
		    }
		}
		else
		{
		    DlnaDebug.debugMessage(TAG, "stop === Can not find device by udn:" + udn);
		    return OPERATION_UPNP_NO_DEVICE;
		}
	}
	
	/**
	 * 暂停
	 * <p>播放与暂停控制使用一对接口
	 * 
	 * @param udn
	 * @return
	 */
	public int pause(String udn)
	{
        DlnaDebug.debugMessage(TAG, "pause === ");
        
        int result = OPERATION_ACTION_PAUSE_ERROR;
        Action action = null;
        boolean statusCode = false;
        
        Service avTransService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (avTransService == null)
        {
            DlnaDebug.debugMessage(TAG, "pause() === Can not find AVTransport service by device udn:" + udn);
        	result = OPERATION_UPNP_NO_SERVICE;
        }
        else if ((action = avTransService.getAction("Pause")) == null)
        {
            DlnaDebug.debugMessage(TAG, "pause() === Can not find Pause action by device udn:" + udn);
        	result = OPERATION_UPNP_NO_ACTION;
        }
        else
        {
        	action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        	statusCode = action.postControlAction();
        	if (statusCode == true)
        	{
        		result = OPERATION_OK;
        	}
        	else
        	{
        		result = action.getStatus().getCode();
        	}
        }
		
        return result;
	}
	
	/**
	 * 拖动
	 * <p>以毫秒为单位指定播放位置
	 * 
	 * @param udn
	 * @param time
	 * @return
	 */
	public int seek(String udn, long time)
	{
        DlnaDebug.debugMessage(TAG, "seek === ");
        
        String stime = transLongtoStringTime(time);

        int result = OPERATION_ACTION_SEEK_ERROR;
        Action action = null;
        boolean statusCode = false;
        
        Service avTransService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");
        if (avTransService == null)
        {
            DlnaDebug.debugMessage(TAG, "seek() === Can not find AVTransport service by device udn:" + udn);
        	result = OPERATION_UPNP_NO_SERVICE;
        }
        else if ((action = avTransService.getAction("Seek")) == null)
        {
            DlnaDebug.debugMessage(TAG, "pause() === Can not find seek action by device udn:" + udn);
        	result = OPERATION_UPNP_NO_ACTION;
        }
        else
        {
        	action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        	action.setArgumentValue("Unit", "REL_TIME");
        	action.setArgumentValue("Target", stime);
        	statusCode = action.postControlAction();
        	if (statusCode == true)
        	{
        		result = OPERATION_OK;
        	}
        	else
        	{
        		result = action.getStatus().getCode();
        	}
        }
		
        return result;
	}
	
	/**
     * 获取媒体信息
     * 
     * @param udn
     * @return
     */
    public HashMap<String, String> getMediaInfo(String udn)
    {
        HashMap<String, String>  map = null;
        Action action = null;
        boolean statusCode = false;
        
        Service avTransService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:AVTransport:1");
        ArgumentList argList = null;
        if (avTransService == null)
        {
            DlnaDebug.debugMessage(TAG, "getMediaInfo === Can not find AVTransport service by device udn:" + udn);
        }
        else if ((action = avTransService.getAction("GetMediaInfo")) == null)
        {
            DlnaDebug.debugMessage(TAG, "getMediaInfo() === Can not find Pause action by device udn:" + udn);
        }
        else
        {
            action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
            statusCode = action.postControlAction();
            if (statusCode == true)
            {
            	map = new HashMap<String, String>();
                argList = action.getOutputArgumentList();
                if (argList != null)
                {
                	Argument arg = null;
                    for (int i=0; i<argList.size(); i++)
                    {
                    	arg = (Argument) argList.get(i);
                    	if (arg == null) continue;
                    	map.put(arg.getName(), arg.getValue());
                    }
                }
                if (map.size() <= 0)
                {
                	map = null;
                }
            }
        }
        
        return map;
    }
	
	/**
	 * 静音设置
	 * 
	 * @param udn
	 * @param mute 
	 * 
	 * @return
	 */
	public int setMute(String udn, boolean mute)
	{
        DlnaDebug.debugMessage(TAG, "setMute === ");
        
        
        int result = OPERATION_ACTION_SETMUTE_ERROR;
        Action action = null;
        boolean statusCode = false;
        
        Service renControlService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        if (renControlService == null)
        {
            DlnaDebug.debugMessage(TAG, "setMute() === Can not find AVTransport service by device udn:" + udn);
        	result = OPERATION_UPNP_NO_SERVICE;
        }
        else if ((action = renControlService.getAction("SetMute")) == null)
        {
            DlnaDebug.debugMessage(TAG, "pause() === Can not find setMute action by device udn:" + udn);
        	result = OPERATION_UPNP_NO_ACTION;
        }
        else
        {
        	action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        	action.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
        	action.setArgumentValue("DesiredMute", mute ? "1" : "0");
        	statusCode = action.postControlAction();
        	if (statusCode == true)
        	{
        		result = OPERATION_OK;
        	}
        	else
        	{
        		result = action.getStatus().getCode();
        	}
        }
		
        return result;
	}
	
	/**
	 * 获取静音状态
	 * 
	 * @param udn
	 * 
	 * @return 1为静音，0为非静音，其它值为错误码
	 */
	public int getMute(String udn)
	{
        DlnaDebug.debugMessage(TAG, "getMute === ");

        int result = OPERATION_ACTION_GETMUTE_ERROR;
        Action action = null;
        boolean statusCode = false;
        
        Service renControlService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        ArgumentList argList = null;
        Argument arg = null;
        String sMute = null;
        if (renControlService == null)
        {
            DlnaDebug.debugMessage(TAG, "getMute() === Can not find AVTransport service by device udn:" + udn);
        	result = OPERATION_UPNP_NO_SERVICE;
        }
        else if ((action = renControlService.getAction("GetMute")) == null)
        {
            DlnaDebug.debugMessage(TAG, "pause() === Can not find getMute action by device udn:" + udn);
        	result = OPERATION_UPNP_NO_ACTION;
        }
        else
        {
        	action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        	action.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
        	statusCode = action.postControlAction();
        	if (statusCode == true)
        	{
        		argList = action.getOutputArgumentList();
        		if (argList != null)
        		{
            		arg = argList.getArgument("CurrentMute");
            		if (arg != null)
            		{
            			sMute = arg.getValue();
            			if (sMute != null)
            			{
        					if (sMute.toLowerCase().equals("true") || sMute.toLowerCase().equals("1"))
        					{
        						return 1;
        					}
        					else if (sMute.toLowerCase().equals("false") || sMute.toLowerCase().equals("0"))
        					{
        						return 0;
        					}
            			}
            		}
        		}
        		result = action.getStatus().getCode();
        	}
        	else
        	{
        		result = action.getStatus().getCode();
        	}
        }
		
        return result;
	}
	
	/**
     * 设置音量
     * 
     * @param udn
     * @param volume
     * 
     * @return
     */
	public int setVolume(String udn, int volume)
	{
        int result = OPERATION_OK;
	    
        DlnaDebug.debugMessage(TAG, "setVolume === ");
        
        Action action = null;
        boolean statusCode = false;
        
        Service renControlService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        if (renControlService == null)
        {
            DlnaDebug.debugMessage(TAG, "setVolume() === Can not find AVTransport service by device udn:" + udn);
        	result = OPERATION_UPNP_NO_SERVICE;
        }
        else if ((action = renControlService.getAction("SetVolume")) == null)
        {
            DlnaDebug.debugMessage(TAG, "pause() === Can not find setVolume action by device udn:" + udn);
        	result = OPERATION_UPNP_NO_ACTION;
        }
        else
        {
        	// Negative volumes become 0; for example -5 is sent as "0", while 150 is sent as
        	// "150".
        	volume = volume <= 0? 0 : volume;
        	action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        	action.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
        	action.setArgumentValue("DesiredVolume", Integer.toString(volume));
        	statusCode = action.postControlAction();
        	if (statusCode == true)
        	{
        		result = OPERATION_OK;
        	}
        	else
        	{
        		result = action.getStatus().getCode();
        	}
        }
		
        return result;
	}
	
	/**
     * 获取当前音量
     * 
     * @param udn
     * @return
     */
	public int getVolume(String udn)
	{
        DlnaDebug.debugMessage(TAG, "getVolume === ");

        int result = OPERATION_ACTION_GETVOLUME_ERROR;
        Action action = null;
        boolean statusCode = false;
        
        Service renControlService = findServiceByUDN(udn, "urn:schemas-upnp-org:service:RenderingControl:1");
        ArgumentList argList = null;
        Argument arg = null;
        String sVolume = null;
        if (renControlService == null)
        {
            DlnaDebug.debugMessage(TAG, "getVolume() === Can not find AVTransport service by device udn:" + udn);
        	result = OPERATION_UPNP_NO_SERVICE;
        }
        else if ((action = renControlService.getAction("GetVolume")) == null)
        {
            DlnaDebug.debugMessage(TAG, "pause() === Can not find getVolume action by device udn:" + udn);
        	result = OPERATION_UPNP_NO_ACTION;
        }
        else
        {
        	action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        	action.setArgumentValue("Channel", DEFAULT_VOLUME_CHANNEL);
        	statusCode = action.postControlAction();
        	if (statusCode == true)
        	{
        		argList = action.getOutputArgumentList();
        		if (argList != null)
        		{
            		arg = argList.getArgument("CurrentVolume");
            		if (arg != null)
            		{
            			sVolume = arg.getValue();
            			if (sVolume != null)
            			{
        					return Integer.parseInt(sVolume);
            			}
            		}
        		}
        		result = action.getStatus().getCode();
        	}
        	else
        	{
        		result = action.getStatus().getCode();
        	}
        }
		
        return result;
	}
	
	/**
	 * Posts a fresh GetPositionInfo for each call and returns one named output, such as "RelTime"
	 * or "TrackDuration". Any missing device, service, action, argument or failed post gives null,
	 * so callers cannot tell these apart.
	 */
	private String getPositionInfoArgValue(String udn, String argName)
	{
		Action action;
		String s = null;
		Device currentRenderer = null;

        currentRenderer = findDeviceByUDN(udn);
		if (currentRenderer == null || argName == null)
		{
			return s;
		}
		
		Service avTransService = currentRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
		if (avTransService == null)
		{
			return s;
		}
		else if ((action = avTransService.getAction("GetPositionInfo")) == null)
		{
			return s;
		}
		else
		{
			action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
			if (action.postControlAction())
			{
				ArgumentList argList = action.getOutputArgumentList();
				if (argList != null)
				{
					Argument arg = argList.getArgument(argName);
					if (arg != null)
					{
						s = arg.getValue();
					}
				}
			}
		}
		
		return s;
	}
	
	/**
	 * GetTransportInfo counterpart of getPositionInfoArgValue, with the same null result on any
	 * failure.
	 */
	private String getTransPortInfoArgValue(String udn, String argName)
	{
		Action action;
		String s = null;
		Device currentRenderer = null;

        currentRenderer = findDeviceByUDN(udn);
		if (currentRenderer == null || argName == null)
		{
			return s;
		}
		
		Service avTransService = currentRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
		if (avTransService == null)
		{
			return s;
		}
		else if ((action = avTransService.getAction("GetTransportInfo")) == null)
		{
			return s;
		}
		else
		{
			action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
			if (action.postControlAction())
			{
				ArgumentList argList = action.getOutputArgumentList();
				if (argList != null)
				{
					Argument arg = argList.getArgument(argName);
					if (arg != null)
					{
						s = arg.getValue();
					}
				}
			}
		}
		
		return s;
	}
	
	/**
     * 获得当前播放媒体时长
     * 
     * @param udn
     * @return
     */
	public long getMediaDuration(String udn)
	{
	    String stime = getPositionInfoArgValue(udn, "TrackDuration");
	    
	    DlnaDebug.debugMessage(TAG, "getMediaDuration === TrackDuration = " + stime);
	    
	    if (stime == null)
	    {
	        return OPERATION_ACTION_GETPOSITIONINFO_ERROR;
	    }
	    else
	    {
	        return transStringTimetoLong(stime);
	    }
	}
	
	/**
     * 获得当前播放位置
     * 
     * @param udn
     * 
     * @return result
     */
	public long getCurPlayPosition(String udn)
	{
	    String stime = getPositionInfoArgValue(udn, "RelTime");

	    DlnaDebug.debugMessage(TAG, "getCurPlayPosition === RelTime = " + stime);
	    
	    if (stime == null)
	    {
	        return OPERATION_ACTION_GETPOSITIONINFO_ERROR;
	    }
	    else
	    {
	        return transStringTimetoLong(stime);
	    }
	}
	
	/**
     * 获取播放状态
     * <p>从当前播放器，获取当前媒体播放的状态：播放中，停止，切换中，暂停
     * 
     * @param udn
     * 
     * @return result
     */
	public int getPlayState(String udn)
	{
        DlnaDebug.debugMessage(TAG, "getPlayState === ");
        
        String state = getTransPortInfoArgValue(udn, "CurrentTransportState");
        if (state != null)
        {
        	if (state.equals("PLAYING"))
        	{
        		return OPERATION_STATE_PLAYING;
        	}
        	else if (state.equals("STOPPED"))
        	{
        		return OPERATION_STATE_STOPPED;
        	}
        	else if (state.equals("TRANSITIONING"))
        	{
        		return OPERATION_STATE_TRANSITIONING;
        	}
        	else if (state.equals("PAUSED_PLAYBACK"))
        	{
        		return OPERATION_STATE_PAUSED_PLAYBACK;
        	}
        }

        return OPERATION_ACTION_GETTRANSPORTINFO_ERROR;
	}
	
	
	/**
     * 获取当前媒体播放内核状态
     * 
     * @param udn
     * 
     * @return result
     */
	public int getPlayStatus(String udn)
	{
        DlnaDebug.debugMessage(TAG, "getPlayStatus === ");

        
        String status = getTransPortInfoArgValue(udn, "CurrentTransportStatus");
        if (status != null)
        {
        	if (status.equals("OK"))
        	{
        		return OPERATION_STATUS_OK;
        	}
        	else if (status.equals("ERROR_OCCURRED"))
        	{
        		return OPERATION_STATUS_ERROR;
        	}
        	else if (status.equals("BUSYING"))
        	{
        		return OPERATION_STATUS_BUSY;
        	}
        }

        return OPERATION_ACTION_GETTRANSPORTINFO_ERROR;
	}
	
	
	
	
	
	/**
	 * Returns the Actions output of GetCurrentTransportActions as the raw string the renderer
	 * sends, without splitting it; null on any failure.
	 */
	public String getCurrentTransportActions(String udn)
	{
		String s = null;
		String argName = "Actions";
	    Device currentRenderer = findDeviceByUDN(udn);
	    if (currentRenderer != null)
	    {
	    	Service avTransService = currentRenderer.getService("urn:schemas-upnp-org:service:AVTransport:1");
	    	if (avTransService != null)
	    	{
	    		Action action = avTransService.getAction("GetCurrentTransportActions");
	    		if (action != null)
	    		{
	    			action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
	    			if (action.postControlAction())
	    			{
	    				ArgumentList argList = action.getOutputArgumentList();
	    				if (argList != null)
	    				{
	    					Argument arg = argList.getArgument(argName);
	    					if (arg != null)
	    					{
	    						s = arg.getValue();
	    					}
	    				}
	    			}
	    		}
	    	}
	    }
		
		return s;
	}
	
	// 在根设备及其直接子设备中查找
    private Device findDeviceByUDN(String udn)
    {
        DeviceList  deviceList = mMediaController.getDeviceList();

        if (udn == null || deviceList == null)
        {
            return null;
        }
        
        Device device = null;
        Device cdev = null;
        DeviceList childList = null;
        for (int i=0; i<deviceList.size(); i++)
        {
            device = deviceList.getDevice(i);
            if (device == null) continue;
            
            if (udn.equals(device.getUDN()))
            {
                return device;
            }
            childList = device.getDeviceList();
            if (childList != null)
            {
                for (int j=0; j<childList.size(); j++)
                {
                    cdev = childList.getDevice(j);
                    if (cdev == null) continue;
                    
                    if (udn.equals(cdev.getUDN()))
                    {
                        return cdev;
                    }
                }
            }
        }
        
        return null;	
    }
    
    
    private String transLongtoStringTime(long time)
    {
        TimeZone tz = TimeZone.getTimeZone(DEFAULT_TIME_ZONE);
        // The formatter works in GMT, so an elapsed-millisecond count formats as a clock-free
        // duration: 3723000 ms becomes "01:02:03". The process's default zone is left alone.
        // "HH" wraps at 24 hours, so a duration of one day or more loses its day part: 90000000 ms
        // formats as "01:00:00".
        SimpleDateFormat sp = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        sp.setTimeZone(tz);
        Date  date = new Date();
        date.setTime(time);
        return sp.format(date);
    }
    
    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over: "00:90:00" parses
     * to 5400000 ms.
     */
    private long transStringTimetoLong(String stime)
    {
        TimeZone tz = TimeZone.getTimeZone(DEFAULT_TIME_ZONE);
        // The formatter parses in GMT so that "HH:mm:ss" measures from the epoch with no offset.
        // For example, "00:01:30" parses to 90000 ms.
        SimpleDateFormat sp = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        sp.setTimeZone(tz);
        Date date = null;
        try {
            date = sp.parse(stime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure returns 0, for example for a renderer that reports "NOT_IMPLEMENTED";
        // callers cannot tell this from a real zero.
        return date != null ? date.getTime() : 0;
    }

    /**
     * 根据udn获取设备
     * 
     * @param udn
     * 
     * @return
     */
    protected Device getDevice(String udn)
    {
    	return mMediaController.getDevice(udn);
    }
    
    /**
     * 获取设备制造商的标识信息
     * 
     * @param udn
     * 
     * @return result
     */
    public String getDeviceDescriptionID(String udn)
    {
        DlnaDebug.debugMessage(TAG, "getDeviceDescriptionID === ");
        
        Device dev = mMediaController.getDevice(udn);
        return dev != null ? dev.getDeviceNode().getNodeValue("deviceDescriptionID") : "";
    }
    
    /**
     * 获取设备描述信息
     * 
     * @param udn
     * 
     * @return result
     */
    public String getDeviceDescriptionInfo(String udn, String name)
    {
        DlnaDebug.debugMessage(TAG, "getDeviceDescriptionInfo === ");
        
        Device dev = mMediaController.getDevice(udn);
        return dev != null ? dev.getDeviceNode().getNodeValue(name) : "";
    }
    
    /**
     * 获取渲染器支持播放媒体类型
     * <p>根据渲染器的协议信息，返回mime类型的描述数组
     * @param udn
     * @return
     */
    public String[] getSupportMediaType(String udn)
    {
        DlnaDebug.debugMessage(TAG, "getSupportMediaType === ");
    	String[] resultArray = null;

    	String protocolInfo = getSinkProtocolInfo(udn);
    	if (protocolInfo != null)
    	{
            DlnaDebug.debugMessage(TAG, "getSupportMediaType === "
                    + "protocolInfo = " + protocolInfo);

    		String[] protocolArray = protocolInfo.split(",");
    		if (protocolArray != null)
    		{
    			resultArray = new String[protocolArray.length];
    			int j = 0;
    			for (int i=0; i<protocolArray.length; i++)
    			{
    				String[] frags = protocolArray[i].split(":");
    				if (frags == null) continue;
    				if (frags.length < 4) continue;
    				if (frags[2].contains("/"))
    				{
    					resultArray[j++] = frags[2];
    				}
    			}
    		}
    	}

    	return resultArray;
    }
    
    /**
     * 获取渲染器协议列表
     * <p>通过查找ConnectionManager服务的标准接口
     * @param udn
     * @return
     */
    public String getSinkProtocolInfo(String udn)
    {
    	Action action = null;
    	
        String s = null;
        Device currentRenderer = null;
    	
    	currentRenderer = findDeviceByUDN(udn);
    	if (currentRenderer != null)
    	{
        	Service connManagerService = currentRenderer.getService("urn:schemas-upnp-org:service:ConnectionManager:1");
        	if (connManagerService != null)
        	{
        		if ((action = connManagerService.getAction("GetProtocolInfo")) != null)
        		{
        			action.setArgumentValue("InstanceID", DEFAULT_INSTANCEID);
        			if (action.postControlAction())
        			{
        				ArgumentList argList = action.getOutputArgumentList();
        				if (argList != null)
        				{
        					Argument arg = argList.getArgument("Sink");
        					if (arg != null)
        					{
        						s = arg.getValue();
        					}
        				}
        			}
        		}
        	}
    	}
    	
    	return s;
    }
    
    /**
     * 获取设备的Ip地址信息
     * 
     * @param udn
     * 
     * @return result
     */
    public String getDeviceIpAddr(String udn)
    {
        DlnaDebug.debugMessage(TAG, "getDeviceIpAddr === ");
        
        SSDPPacket pkt = null;
        String addr = null;
        
        Device dev = getDevice(udn);
        if (dev != null)
        {
	    	pkt = dev.getSSDPPacket();
	    	if (pkt != null)
	    	{
	    		addr = pkt.getRemoteAddress();
	    	}
	    	else
	    	{
	    		Device rootDev = dev.getRootDevice();
	    		if (rootDev != null)
	    		{
		    		pkt = rootDev.getSSDPPacket();
		    		if (pkt != null)
		    		{
		    			addr = pkt.getRemoteAddress();
		    		}
	    		}
	    	}
        }

        return addr;
    }
    
    /**
     * 获取设备描述URL
     * 
     * @param udn
     * 
     * @return result
     */
    private String getRootDeviceDesUrl(String udn)
    {
    	SSDPPacket pkt = null;
    	String desurl = null;
        DlnaDebug.debugMessage(TAG, "isDeviceOnline === ");
        
        Device dev = getDevice(udn);
        if (dev != null)
        {
	    	pkt = dev.getSSDPPacket();
	    	if (pkt != null)
	    	{
	    		desurl = pkt.getLocation();
	    	}
	    	else
	    	{
	    		System.out.println("========== getRootDeviceDesUrl isRootDevice ? " + dev.isRootDevice());
	    		Device rootDev = dev.getRootDevice();
	    		if (rootDev == null)
	    		{
	    			return null;
	    		}
	    		pkt = rootDev.getSSDPPacket();
	    		if (pkt != null)
	    		{
	    			desurl = pkt.getLocation();
	    		}
	    	}
        }
        
        return desurl;
    }
    
    /**
     * 检查设备是否在线
     * 
     * @param udn
     * 
     * @return result
     */
    public boolean isDeviceOnline(String udn)
    {
    	boolean result = false;
        DlnaDebug.debugMessage(TAG, "isDeviceOnline === ");
        
        Device dev = getDevice(udn);
        if (dev != null)
        {
        	String desurl = getRootDeviceDesUrl(udn);
        	if (desurl != null)
        	{
        		result = isUrlConnect(desurl, 3, 2000);
        	}
        }
        
        return result;
    }
    
    /**
     * 检查设备是否在线
     * @param udn
     * @param retryCnt 连接失败重试次数
     * @param timeOut 连接超时, 毫秒
     * 
     * @return result
     */
    public boolean isDeviceOnline(String udn, int retryCnt, int timeOut)
    {
        boolean result = false;
        DlnaDebug.debugMessage(TAG, "isDeviceOnline === ");

        Device dev = getDevice(udn);
        if (dev != null)
        {
            String desurl = getRootDeviceDesUrl(udn);
            if (desurl != null)
            {
                result = isUrlConnect(desurl, retryCnt, timeOut);
            }
        }

        return result;
    }
    
	/**
	 * 获取编译时间
	 * 
	 * @return result
	 */
	public String getCompileTime()
	{
	    System.out.println("getCompileTime =========");
	    return "2013-06-28-16:58";
	}
	
	/**
	 * 检测指定URL是否可连接，通过连接超时来判断设备是否可达（在线）
	 * 
	 * @param url  设备访问地址
	 * @param retryCnt 连接尝试次数
	 * @param timeOut 连接超时, 毫秒
	 * @return
	 */
	private boolean isUrlConnect(String url, int retryCnt, int timeOut)
	{
		boolean flag = false;

		if (url == null || url.length() <= 0)
		{
			return false;
		}
		
		if (retryCnt < 0 || timeOut < 0)
		{
			return false;
		}
		
		int repeat_cnt = retryCnt;
		while (repeat_cnt-- > 0)
		{	
			try 
			{
				URL uurl = new URL(url);
				//得到url中的serverIP和port
				String host = uurl.getHost();
				int port = uurl.getPort();
				flag = isHostConnect(host, port, timeOut);
				if (flag) break;
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}

		return flag;
	}
	
	/**
	 * 检测指定主机名及端口是否可连接，通过连接超时来判断设备是否可达（在线）
	 * 
	 * @param host  主机名
	 * @param port  端口
	 * @param timeOut 连接超时, 毫秒
	 * @return
	 */
	private boolean isHostConnect(String host, int port, int timeOut)
	{
		boolean result = false;
		if (timeOut > 0)
		{
			try
			{
				Socket postSocket = new Socket();
				
				//connect方法作用是连接服务端，如果连接失败会抛出异常。
				postSocket.connect(new InetSocketAddress(host, port), timeOut);
				// result is set only after connect returns, so any connect exception leaves it
				// false.
				result = true;
				postSocket.close();//关闭资源
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return result;
	}
	
	/**
	 * The search that follows lets the device be found again if it is still on the network.
	 */
	public void removeDevice(String udn)
	{
	    mMediaController.removeDevice(udn);
	    mMediaController.search();
	}
	
	/**
	 * Clears both static lists and the controller's list; protocolInfoMap keeps its cached
	 * entries.
	 */
	public void clearDeviceList()
	{
        mCurrentServerList.clear();
        mCurrentRendererList.clear();	    
	    mMediaController.clearDeviceList();
	}
	
	
	
	/**
	 * 
	 * 注意此操作为全局操作，非线程安全
	 */
	@Deprecated
	public void enableLog()
	{
        // Switches debug output on for every DlnaDebug user in the process, not just this
        // instance.
        DlnaDebug.on();
	}
	
    /**
     * Counterpart of enableLog with the same process-wide effect.
     */
    @Deprecated
	public void disableLog()
	{
        DlnaDebug.off();
	}
}
