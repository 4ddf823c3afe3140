/*
 * Holds the fields of one DIDL-Lite item: its id, parent id, restricted flag, title, class, date,
 * and the res URL with its attributes. It can be filled from an XML Node or from a string map.
 * toMap produces the same keys the map constructor reads, so the two convert back and forth.
 * toMetaDate rewraps the original node into a DIDL-Lite document. The debug and string forms only
 * render the stored values.
 */
package com.ralsadex.multiscreen.mediarenderer;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.xml.Attribute;
import org.cybergarage.xml.Node;

public class DidlItemInfo
{
    // <DIDL-Lite>
    // <item>
    public static final String ITEMINFO_ID = "id";
    public static final String ITEMINFO_PARENTID = "parentID";
    public static final String ITEMINFO_RESTRICTED = "restricted";
    // <dc:title>
    public static final String ITEMINFO_DC_TITLE = "dc:title";
    // <upnp:class>
    public static final String ITEMINFO_UPNP_CLASS = "upnp:class";
    // <dc:date>
    public static final String ITEMINFO_DC_DATE = "dc:date";
    // <res>
    public static final String ITEMINFO_CONTENTURL = "res";
    public static final String ITEMINFO_PROTOCOLINFO = "protocolInfo";
    public static final String ITEMINFO_SIZE = "size";
    public static final String ITEMINFO_RESOLUTION = "resolution";
    public static final String ITEMINFO_COLORDEPTH = "colorDepth";
    public static final String ITEMINFO_IMPORTURI = "importUri";
    /**
     * Every field starts as an empty string, so a missing attribute or child in the Node
     * constructor leaves "" rather than null. The map constructor, however, stores whatever the
     * map returns, including null for absent keys.
     */
    private String mItemID = "";
    private String mParentID = "";
    private String mRestricted = "";
    private String mDcTitle = "";
    private String mDcDate = "";
    private String mUpnpClass = "";
    private String mResProtocolInfo = "";
    private String mResSize = "";
    private String mResResolution = "";
    private String mResColorDepth = "";
    private String mResImportUri = "";
    private String mRes = "";
    /**
     * Set true only when a constructor received non-null input; a null Node or map leaves every
     * field at its default and makes the string methods return "".
     */
    private boolean mValidFlag = false;

    /**
     * Only the Node constructor sets this; instances built from a map keep null here.
     */
    private Node mItemNode = null;
    /**
     * Wrapper reused by every toMetaDate call; each call re-points it at mItemNode before
     * serialising.
     */
    private ItemNode contentRootNode = new ItemNode();

    /**
     * Reads three attributes straight off the item element (id, parentID, restricted) and three
     * child elements by name (dc:title, upnp:class, dc:date). Each read is null-checked, so an
     * item missing any of them still builds and keeps "" for that field.
     */
    public DidlItemInfo(Node iNode)
    {
        if (iNode != null)
        {
            mValidFlag = true;

            mItemNode = iNode;

            Attribute attr = iNode.getAttribute(ITEMINFO_ID);
            if (attr != null)
            {
                mItemID = attr.getValue();
            }
            attr = iNode.getAttribute(ITEMINFO_PARENTID);
            if (attr != null)
            {
                mParentID = attr.getValue();
            }
            attr = iNode.getAttribute(ITEMINFO_RESTRICTED);
            if (attr != null)
            {
                mRestricted = attr.getValue();
            }
            Node childNode = iNode.getNode(ITEMINFO_DC_TITLE);
            if (childNode != null)
            {
                mDcTitle = childNode.getValue();
            }
            childNode = iNode.getNode(ITEMINFO_UPNP_CLASS);
            if (childNode != null)
            {
                mUpnpClass = childNode.getValue();
            }

            childNode = iNode.getNode(ITEMINFO_DC_DATE);
            if (childNode != null)
            {
                mDcDate = childNode.getValue();
            }
            // Only the res child returned by getNode is read. Its text is the content URL, and its
            // protocolInfo, size, resolution, colorDepth and importUri attributes fill the mRes*
            // fields. With no res child, all six keep "".
            childNode = iNode.getNode(ITEMINFO_CONTENTURL);
            if (childNode != null)
            {
                mRes = childNode.getValue();
                attr = childNode.getAttribute(ITEMINFO_PROTOCOLINFO);
                if (attr != null)
                {
                    mResProtocolInfo = attr.getValue();
                }
                attr = childNode.getAttribute(ITEMINFO_SIZE);
                if (attr != null)
                {
                    mResSize = attr.getValue();
                }
                attr = childNode.getAttribute(ITEMINFO_RESOLUTION);
                if (attr != null)
                {
                    mResResolution = attr.getValue();
                }
                attr = childNode.getAttribute(ITEMINFO_COLORDEPTH);
                if (attr != null)
                {
                    mResColorDepth = attr.getValue();
                }
                attr = childNode.getAttribute(ITEMINFO_IMPORTURI);
                if (attr != null)
                {
                    mResImportUri = attr.getValue();
                }
            }
        }
    }

    public String getUpnpClass()
    {
        return mUpnpClass;
    }

    public String getRes()
    {
        return mRes;
    }

    public String getResProtocolInfo()
    {
        return mResProtocolInfo;

    }

    public void setRes(String res)
    {
        mRes = res;
    }

    public boolean isValid()
    {
        return mValidFlag;
    }

    /**
     * Wraps the stored source node in an ItemNode, hands it to a fresh DIDLLite document and
     * returns that document's text, so the output reflects the parsed node rather than any later
     * setRes change.
     */
    public String toMetaDate()
    {
        contentRootNode.set(mItemNode);
        DIDLLite didl = new DIDLLite();

        didl.setContentNode(contentRootNode);
        return didl.toString();
    }

    /**
     * Invalid instances print as ""; valid ones use the same boxed debug layout as toDebugString.
     */
    public String toString()
    {
        if (!isValid())
            return "";
        return toDebugString();
    }

    public String toXMLString()
    {
        if (!isValid())
            return "";
        return toDebugString();
    }

    /**
     * Lists every field between dashed rules, one "|name:value" line each, ending with the
     * validity flag.
     */
    public String toDebugString()
    {
        if (!isValid())
            return "";
        String tmpStr = "\n----------------------------------------------------------\n";
        tmpStr += "|mItemID:" + mItemID + "\n";
        tmpStr += "|mParentID:" + mParentID + "\n";
        tmpStr += "|mRestricted:" + mRestricted + "\n";
        tmpStr += "|mDcTitle:" + mDcTitle + "\n";
        tmpStr += "|mDcDate:" + mDcDate + "\n";

        tmpStr += "|mUpnpClass:" + mUpnpClass + "\n";

        tmpStr += "|mResProtocolInfo:" + mResProtocolInfo + "\n";
        tmpStr += "|mResSize:" + mResSize + "\n";
        tmpStr += "|mResResolution:" + mResResolution + "\n";
        tmpStr += "|mResColorDepth:" + mResColorDepth + "\n";
        tmpStr += "|mResImportUri:" + mResImportUri + "\n";
        tmpStr += "|mRes:" + mRes + "\n";
        tmpStr += "|mValidFlag:" + mValidFlag + "\n";
        tmpStr += "\n----------------------------------------------------------\n";

        return tmpStr;
    }

    /**
     * Looks up each field under the same constant keys toMap writes, so new
     * DidlItemInfo(x.toMap()) restores every string field; the source node is not carried over.
     */
    public DidlItemInfo(Map<String, String> info)
    {
        if (info != null)
        {
            mValidFlag = true;
            mItemID = info.get(ITEMINFO_ID);
            mParentID = info.get(ITEMINFO_PARENTID);
            mRestricted = info.get(ITEMINFO_RESTRICTED);
            mDcTitle = info.get(ITEMINFO_DC_TITLE);
            mUpnpClass = info.get(ITEMINFO_UPNP_CLASS);
            mDcDate = info.get(ITEMINFO_DC_DATE);
            mRes = info.get(ITEMINFO_CONTENTURL);
            mResProtocolInfo = info.get(ITEMINFO_PROTOCOLINFO);
            mResSize = info.get(ITEMINFO_SIZE);
            mResResolution = info.get(ITEMINFO_RESOLUTION);
            mResColorDepth = info.get(ITEMINFO_COLORDEPTH);
            mResImportUri = info.get(ITEMINFO_IMPORTURI);
        }
    }

    /**
     * Uses the class constants as keys, with res stored under "res"; values may be null when the
     * instance came from a map lacking those keys.
     */
    public Map toMap()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(ITEMINFO_ID, mItemID);
        map.put(ITEMINFO_PARENTID, mParentID);
        map.put(ITEMINFO_RESTRICTED, mRestricted);
        map.put(ITEMINFO_DC_TITLE, mDcTitle);
        map.put(ITEMINFO_DC_DATE, mDcDate);
        map.put(ITEMINFO_UPNP_CLASS, mUpnpClass);
        map.put(ITEMINFO_PROTOCOLINFO, mResProtocolInfo);
        map.put(ITEMINFO_SIZE, mResSize);
        map.put(ITEMINFO_RESOLUTION, mResResolution);
        map.put(ITEMINFO_COLORDEPTH, mResColorDepth);
        map.put(ITEMINFO_IMPORTURI, mResImportUri);
        map.put(ITEMINFO_CONTENTURL, mRes);
        return map;
    }
}
