/*
 * Every field is set one by one through its setter and nothing checks it, so any may be null. The
 * parent and child links are separate: setFather does not add this device to the parent's child
 * list, nor does setChildList set each child's father.
 */
package com.ralsadex.multiscreen.mediacontrol;

import java.util.ArrayList;

/**
 * Plain holder for one discovered UPnP device, with its embedded devices as children (null when
 * it has none) and the device it is embedded in.
 */
public class MediaDevice
{
    private String name;
    private String type;
    private String udn;
    private String ip;
    private String funCode;
    /**
     * Stays null until setChildList is called, so getChildList can return null; it returns this
     * same list, so changes made through it change this device's children.
     */
    private ArrayList<MediaDevice> childList = null;
    private MediaDevice father = null;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getUdn()
    {
        return udn;
    }

    public void setUdn(String udn)
    {
        this.udn = udn;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setFunCode(String funCode)
    {
        this.funCode = funCode;
    }

    public ArrayList<MediaDevice> getChildList()
    {
        return childList;
    }

    public void setChildList(ArrayList<MediaDevice> childList)
    {
        this.childList = childList;
    }

    public void setFather(MediaDevice father)
    {
        this.father = father;
    }
}
