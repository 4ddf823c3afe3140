/*
 * Keeps an ordered list of DidlItemInfo entries for a renderer, plus a cursor for stepping through
 * them. The list can be filled from a DIDL-Lite string, a URL, a single item, an existing list, or
 * later from setMetaData. setMetaData parses with a DOM builder and flattens each item element
 * into a string map. next, prev, get and random read the list through the cursor curIndex, whose
 * clamping depends on mPlayMode. setCurrentURL then either refetches the list from that URL when
 * the last parsed class was a playlist item, or fills in res URLs that were left empty. Next and
 * previous list links are only stored.
 */
package com.ralsadex.multiscreen.mediarenderer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.std.av.server.object.container.RootNode;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.cybergarage.xml.ParserException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DidlPlayList
{

    /**
     * Compared by exact string in next and prev; any value other than "NORMAL" skips their index
     * clamping and relies on modulo alone.
     */
    private String mPlayMode = "NORMAL";
    private String mMetaData = "";
    private String mCurrentURL = "";
    /**
     * Set by parseMetaData from the upnp:class of the parsed items and reset to null on any parse
     * exception; setCurrentURL reads it to choose its branch.
     */
    private String objectClass = null;
    /**
     * Stored unreduced: next can leave it equal to the list size and prev can drive it negative,
     * and every read reduces it modulo the size.
     */
    private int curIndex = 0;
    private RootNode contentRootNode = new RootNode();
    private ArrayList<DidlItemInfo> mItemList = new ArrayList<DidlItemInfo>();
    private DidlPlayList mNextList = null;
    private DidlPlayList mPrevList = null;

    /**
     * Scratch map shared by parseMetaData and parseAttributeNode; after a parse it holds the last
     * item's keys, and getCurrentExtraInfo hands out this same map.
     */
    private HashMap<String, String> mCurrentExtraInfo = new HashMap<String, String>();

    public DidlPlayList()
    {
    }

    public DidlPlayList(DidlItemInfo iInfo)
    {
        this();
        if (iInfo != null)
        {
            mItemList.add(iInfo);
        }
    }

    /**
     * Parses the string with the UPnP library parser; on a parse error it returns early, so
     * mMetaData stays "" and the list stays empty.
     */
    public DidlPlayList(String metaData)
    {
        Parser xmlParser = UPnP.getXMLParser();

        Node node = null;
        try
        {
            node = xmlParser.parse(metaData);
        } catch (ParserException pe)
        {
            Debug.warning(pe);
            return;
        }

        mMetaData = metaData;

        initItemList(node);
    }

    public DidlPlayList(URL listUrl)
    {

        initByListUrl(listUrl);
    }

    /**
     * Adopts the given list object itself, so later changes the caller makes to that list are seen
     * here; a null argument keeps the empty default.
     */
    public DidlPlayList(ArrayList<DidlItemInfo> itemList)
    {
        if (itemList != null)
        {
            mItemList = itemList;
        }
    }

    /**
     * On a fetch or parse error it only prints the trace, leaving the current list untouched; on
     * success initItemList replaces it.
     */
    private void initByListUrl(URL listUrl)
    {

        Parser xmlParser = UPnP.getXMLParser();

        Node node = null;
        try
        {
            node = xmlParser.parse(listUrl);
        } catch (ParserException e)
        {
            e.printStackTrace();
            return;
        }

        initItemList(node);
    }

    public void setCurrentMediaUrl(String url)
    {
        mCurrentURL = url;
        if (mMetaData != null && mMetaData.trim().length() > 0)
        {

        }
    }

    // 收集DIDL节点树中的item节点（含container下一层的item）作为播放项
    private void initItemList(Node node)
    {
        // The list is cleared before scanning, so each successful init replaces rather than
        // appends. Deeper nesting than one container level is not searched.
        if (node != null)
        {

            System.out.println("initItemList =============== node = " + node.toString());
            contentRootNode.set(node);
            mItemList.clear();
            for (int i = 0; i < node.getNNodes(); i++)
            {
                System.out.println("initItemList i = "+i);
                Node iNode = node.getNode(i);

                if (iNode != null)
                {
                    if (iNode.getName().equals("item"))
                    {
                        System.out.println("initItemList iNode = "+iNode.toString());
                        DidlItemInfo iInfo = new DidlItemInfo(iNode);
                        if (iInfo.isValid())
                        {
                            mItemList.add(iInfo);
                        }
                    }
                    if (iNode.getName().equals("container"))
                    {
                        for (int j = 0; j < iNode.getNNodes(); j++){
                        System.out.println("initItemList j = "+j);
                        Node cNode =  iNode.getNode(j);
                        if(cNode != null){
                            System.out.println("initItemList cNode = "+cNode.toString());
                            if (cNode.getName().equals("item"))
                            {
                                System.out.println("initItemList cNode = "+cNode.toString());
                                DidlItemInfo iInfo = new DidlItemInfo(cNode);
                                if (iInfo.isValid())
                                {
                                    mItemList.add(iInfo);
                                }
                            }
                        }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the String constructor, this goes through parseMetaData, which uses a DOM parser and
     * picks up item elements at any depth.
     */
    public void setMetaData(String metaData)
    {
        mMetaData = metaData;
        parseMetaData(mMetaData);
    }

    public String getMetaData()
    {
        return mMetaData;
    }

    public void add(DidlItemInfo iInfo)
    {
        if (iInfo != null)
        {
            mItemList.add(iInfo);
        }
    }

    /**
     * 清除列表中已有播放项，但不改变nextlist、prevlist
     * 
     */
    public void clear()
    {
        mItemList.clear();
    }

    /**
     * Wraps the index, so with 3 items get(5) returns item 2; an empty list yields null.
     */
    public DidlItemInfo get(int i)
    {
        DidlItemInfo iInfo = null;

        if (mItemList != null && mItemList.size() > 0)
        {
            iInfo = mItemList.get(i % mItemList.size());
        }

        return iInfo;
    }

    /**
     * Advances the cursor and reduces it modulo the size. With 3 items and curIndex 1, it becomes
     * 2 and item 2 is returned. In NORMAL mode a cursor already at or past the size is first reset
     * to 0.
     */
    public DidlItemInfo next()
    {
        DidlItemInfo iInfo = null;

        if (mItemList != null && mItemList.size() > 0)
        {
            if ("NORMAL".equals(mPlayMode))
            {
                if (curIndex >= mItemList.size())
                {
                    curIndex = 0;
                }
            }
            iInfo = mItemList.get(((++curIndex) % mItemList.size()));
        }

        return iInfo;
    }

    /**
     * Steps back. In NORMAL mode it stops at 0, so repeated calls keep returning the first item.
     */
    public DidlItemInfo prev()
    {
        DidlItemInfo iInfo = null;

        if (mItemList != null && mItemList.size() > 0)
        {
            curIndex--;

            if ("NORMAL".equals(mPlayMode))
            {
                if (curIndex < 0)
                {
                    curIndex = 0;
                }
            }

            // Adding the size before the second modulo maps negative cursors into range. With 3
            // items and curIndex -1: (-1 % 3 + 3) % 3 = 2, the last item.
            iInfo = mItemList.get(((curIndex % mItemList.size() + mItemList.size()) % mItemList.size()));
        }

        return iInfo;
    }

    /**
     * Builds a new Random seeded from the current millisecond clock on each call and picks any
     * index from 0 to size-1; the cursor is not moved.
     */
    public DidlItemInfo random()
    {
        DidlItemInfo iInfo = null;

        if (mItemList != null && mItemList.size() > 0)
        {
            iInfo = mItemList.get(new Random(new Date().getTime()).nextInt(mItemList.size()));
        }

        return iInfo;
    }

    /**
     * Returns the item under the cursor without moving it, reduced modulo the size like the
     * others.
     */
    public DidlItemInfo get()
    {
        DidlItemInfo iInfo = null;

        if (mItemList != null && mItemList.size() > 0)
        {
            iInfo = mItemList.get((curIndex % mItemList.size()));
        }

        return iInfo;
    }

    public int size()
    {
        int siz = 0;

        if (mItemList != null && mItemList.size() > 0)
        {
            siz = mItemList.size();
        }

        return siz;
    }

    /**
     * -1 means the list is empty; otherwise this is the raw cursor, which may equal the size or be
     * negative as described for curIndex.
     */
    public int index()
    {
        int index = -1;

        if (mItemList != null && mItemList.size() > 0)
        {
            index = curIndex;
        }

        return index;
    }

    public void printList()
    {
        for (int i = 0; i < mItemList.size(); i++)
        {
            DidlItemInfo iInfo = this.get(i);
            if (iInfo != null)
            {
                System.out.println("[" + i + "] = ");

                System.out.println(iInfo.toString());
            }
        }
    }

    public String getPlayMode()
    {
        return mPlayMode;
    }

    public void setPlayMode(String mPlayMode)
    {
        this.mPlayMode = mPlayMode;
    }

    public DidlPlayList getPrevList()
    {
        return mPrevList;
    }

    public void setPrevList(DidlPlayList mPrevList)
    {
        this.mPrevList = mPrevList;
    }

    public DidlPlayList getNextList()
    {
        return mNextList;
    }

    public void setNextList(DidlPlayList mNextList)
    {
        this.mNextList = mNextList;
    }

    /**
     * Parses with a DOM builder rather than the UPnP parser. The new list is assigned only after
     * every item element succeeds, so any exception leaves the previous list in place and nulls
     * objectClass.
     */
    private void parseMetaData(String metadata)
    {
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        try
        {
            // Rejecting DOCTYPE declarations and not expanding entity references keeps the
            // metadata from pulling in external or expanded content.
            dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e)
        {
            // 解析器不支持该特性时按默认配置继续
        }
        dfactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder;
        Document doc;
        InputStream is;
        NodeList itemNodes = null;
        NodeList childNodes;
        org.w3c.dom.Node itemNode, childNode, child;
        String key, value;
        // One map collects the attributes and child values of each item in turn; it is cleared for
        // every item, so no item inherits an earlier one's keys.
        mCurrentExtraInfo.clear();
        if (metadata != null)
        {
            try
            {
                documentBuilder = dfactory.newDocumentBuilder();

                is = new ByteArrayInputStream(metadata.getBytes("UTF-8"));
                doc = documentBuilder.parse(is);

                if (doc == null)
                {
                    return;
                }

                // getElementsByTagName matches item elements at any depth, including ones nested
                // in containers.
                itemNodes = doc.getElementsByTagName("item");
                if (itemNodes == null)
                {
                    return;
                }

                ArrayList<DidlItemInfo> infos = new ArrayList<DidlItemInfo>();

                for (int i = 0; i < itemNodes.getLength(); i++)
                {
                    itemNode = itemNodes.item(i);

                    // A null item stops the whole parse and keeps the old list, dropping the items
                    // already gathered into infos.
                    if (itemNode == null)
                    {
                        return;
                    }
                    DidlItemInfo item;
                    mCurrentExtraInfo.clear();
                    // The item's own attributes go in first. Each child then adds its text under
                    // its element name and its attributes under their own names, so on duplicate
                    // names the later entry wins.
                    parseAttributeNode(itemNode);
                    childNodes = itemNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++)
                    {
                        childNode = childNodes.item(j);

                        child = childNode.getFirstChild();
                        if (child != null)
                        {
                            key = childNode.getNodeName();
                            value = child.getNodeValue();
                            mCurrentExtraInfo.put(key, value);
                        } else
                        {
                            System.out.println("childNode.getFirstChild().getNodeValue == null");
                        }
                        parseAttributeNode(childNode);
                        // Records the class of each item as it is met, so after the loop
                        // objectClass holds the last item's class.
                        if (childNode.getNodeName().equals("upnp:class"))
                            objectClass = childNode.getFirstChild().getNodeValue();
                    }
                    // Builds the item from the flattened map, so keys such as "res", "size" and
                    // "protocolInfo" land in the matching fields.
                    item = new DidlItemInfo(mCurrentExtraInfo);
                    item.toDebugString();
                    infos.add(item);

                }

                // Replaces the list with a new object; a list passed to the list constructor is no
                // longer referenced.
                mItemList = infos;

            } catch (ParserConfigurationException e)
            {
                objectClass = null;
                e.printStackTrace();
            } catch (UnsupportedEncodingException e)
            {
                objectClass = null;
                e.printStackTrace();
            } catch (SAXException e)
            {
                objectClass = null;
                e.printStackTrace();
            } catch (IOException e)
            {
                objectClass = null;
                e.printStackTrace();
            } catch (Exception e)
            {
                objectClass = null;
                e.printStackTrace();
            }
            printList();

        }
    }

    /**
     * Copies every attribute of the node into mCurrentExtraInfo by name, overwriting any earlier
     * entry with the same name.
     */
    private void parseAttributeNode(org.w3c.dom.Node _node)
    {
        String key, value;

        NamedNodeMap attributesMap = _node.getAttributes();

        if (attributesMap != null)
            for (int k = 0, attributesLenght = attributesMap.getLength(); k < attributesLenght; k++)
            {
                org.w3c.dom.Node attributeNode = attributesMap.item(k);
                if (attributeNode != null)
                {
                    key = attributeNode.getNodeName();
                    value = attributeNode.getNodeValue();
                    mCurrentExtraInfo.put(key, value);

                }
            }
    }

    /**
     * A null URL is ignored entirely. For a playlist item the URL is treated as a DIDL document to
     * fetch, and it replaces the list. Otherwise it becomes the res of every item whose res is
     * null or blank, and items that already have a URL keep theirs.
     */
    public void setCurrentURL(String mCurrentURL)
    {
        if (mCurrentURL != null)
        {
            this.mCurrentURL = mCurrentURL;

            if (objectClass != null && objectClass.equals("object.item.playlistItem"))
            {
                URL listUrl;
                try
                {
                    listUrl = new URL(mCurrentURL);
                    initByListUrl(listUrl);
                } catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
            } else
            {
                if (mItemList != null)
                {
                    for (int i = 0; i < mItemList.size(); i++)
                    {
                        DidlItemInfo item = mItemList.get(i);
                        String res = item.getRes();
                        if (res == null || res.trim().length() <= 0)
                        {
                            item.setRes(mCurrentURL);
                        }

                    }
                }
            }
        }
    }

    public HashMap<String, String> getCurrentExtraInfo()
    {
        return mCurrentExtraInfo;
    }
}
