/*
 * Models one entry from a media server's browse results. It pairs the owning server's UDN, the
 * object id, a display name and a directory/file/unknown kind, and can optionally hold the library
 * ItemNode carrying the entry's full metadata. The class is a plain holder: every field is set
 * through a constructor or setter, and only toString combines them.
 */
package com.ralsadex.multiscreen.mediacontrol;

import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

public class MediaServerItem
{
    public enum FILE_TYPE
    {
        DIRECTORY,
        FILE,
        UNKNOWN,
    }


    /**
     * server唯一
     */
    private String serverUDN;

    private String id;
    private String name;
    private FILE_TYPE type;
    private ItemNode itemNode = null;

    /**
     * Leaves serverUDN, id, name and type null, and itemNode explicitly null.
     */
    public MediaServerItem()
    {
        setItemNode(null);
    }

    public MediaServerItem(String serverUDN, String id, String name, FILE_TYPE type)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.serverUDN = serverUDN;

        setItemNode(null);
    }

    /**
     * Same as the four-argument form but also keeps the given ItemNode, which toString later
     * appends.
     */
    public MediaServerItem(String serverUDN, String id, String name, FILE_TYPE type, ItemNode itemNode)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.serverUDN = serverUDN;

        setItemNode(itemNode);
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public FILE_TYPE getType()
    {
        return type;
    }

    public void setType(FILE_TYPE type)
    {
        this.type = type;
    }


    public String getServerUDN()
    {
        return serverUDN;
    }

    public void setServerUDN(String serverUDN)
    {
        this.serverUDN = serverUDN;
    }


    public ItemNode getItemNode()
    {
        return itemNode;
    }

    public void setItemNode(ItemNode itemNode)
    {
        this.itemNode = itemNode;
    }

    /**
     * Builds one "label:value" line each for serverUDN, id, name and type, then adds the
     * ItemNode's own text only when one is attached, so items without a node print exactly four
     * lines.
     */
    public String toString()
    {
        String str = "";

        str += "serverUDN:" + serverUDN + "\n";
        str += "id:" + id + "\n";
        str += "name:" + name + "\n";
        str += "type:" + type.toString() + "\n";
        if (itemNode != null)
        {
            str += itemNode.toString();
        }

        return str;
    }
}
