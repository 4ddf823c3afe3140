/*
 * Holds, in static fields shared across the app, the result of the last UPnP renderer search and
 * the chosen device. searchDevice asks a MediaControl for MediaRenderer devices, waits 4 s, then
 * fills three parallel arrays of names, UDNs and IPs plus the count Num; if nothing is found it
 * calls InitDevice to reset the search state. The other methods read or overwrite single fields,
 * and SetDeviceIP and InitDevice also write the IP, or an empty string, through ShareIpToOtherApk
 * using ApolloService's context.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.util.Log;

import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;

import java.util.ArrayList;

import tcl.smart.connectapi.ApolloService;

public class SearchDeviceService {
	private static ArrayList<MediaDevice> servicelist = null;
	/**
	 * Renderer_list, RendererId_list and DeviceIp_list are parallel: index i in each describes the
	 * same device, and searchDevice fills the first Num entries.
	 */
	private static String[] Renderer_list = null;
	private static String[] RendererId_list = null;
	private static String[] DeviceIp_list = null;
	private static String RendererId = null;
	private static String DeviceIp = null;
	private static boolean isPCTV = false;
	private static String RendererName = null;
	private static boolean ConnectState = false;
	/**
	 * -1 means no device is selected.
	 */
	private static int iCurIndex = -1;
	private static int Num = 0;
	private static String WifiName=null;
    static ShareIpToOtherApk shareip =new ShareIpToOtherApk();
	
	private static final void Dbg_print(String TAG, String Content) {
		Log.v(TAG, Content);
	}
	
	/**
	 * Same truncation as in ConnectActivity: " " for a null name or negative num, the name itself
	 * when num is 0 or at least its length, else the first num characters plus "...".
	 */
	private static  String getSubName(String name,int num)
	{
		if(name==null || num<0)
		{
			return " ";
		}
		else if(num==0 || num >= name.length())
		{
			return name;
		}
		String lName=name.substring(0, num);
		lName+="...";
		name=lName;
		 return name;
	}

	public static void  SetWifiName(String wifiname)
	{
		WifiName = wifiname;
	}
	
	/**
	 * Logs the previously shared IP, then stores the new one here and shares it through
	 * ShareIpToOtherApk.
	 */
	public static void SetDeviceIP(String ip)
	{
		DeviceIp = ip;
		Log.v("shareIP","read IP==="+shareip.ReadSettings(ApolloService.GetContext()));
		shareip.WriteSettings(ApolloService.GetContext(),  ip);
		Log.v("zxs","set IP");

	}
	public static String GetDeviceIP()
	{
		Log.v("zxs","get IP");
		return DeviceIp ;
	}
	public static String GetWifiName()
	{
		return WifiName ;
	}
	
	public static void SetDeviceConnectState(boolean state)
	{
		ConnectState = state;
	}
	
	public static void SetDeviceIndex(int index)
	{
		iCurIndex = index;
	}
	
	public static int GetDeviceIndex()
	{
		return iCurIndex;
	}
	
	public static String[] GetDeviceIpAddr()
	{
		return DeviceIp_list;
	}
	
	public static void SetDeviceIpAddr(String[] ip)
	{
		 DeviceIp_list = ip;
	}
	
	static boolean GetDeviceConnectState()
	{
		return ConnectState;
	}
	
	public static int GetDeviceCount()
	{
		return Num;
	}
	
	public static void SetDeviceCount(int n)
	{
		Num = n;
	}
	
	public static String[] GetDeviceUuidListName()
	{
		return Renderer_list;
	}
	
	public static void SetDeviceUuidListName(String[] uuidListName)
	{
		Renderer_list = uuidListName;
	}
	/**
	 * Clears the search results and the selection and shares an empty IP; DeviceIp and WifiName
	 * keep their values.
	 */
	public static void InitDevice()
	{
		servicelist = null;
		Renderer_list = null;
		RendererId_list = null;
		DeviceIp_list = null;
		RendererId = null;
		RendererName = null;
		ConnectState = false;
		Num = 0;
		isPCTV = false;
		iCurIndex = -1;
		
		shareip.WriteSettings(ApolloService.GetContext(),  "");

		
	}
	public static String[] GetDeviceUuidListID()
	{
		return RendererId_list;
	}
	
	public static void SetDeviceUuidListID(String[] uuidListID)
	{
		RendererId_list = uuidListID;
	}
	
	public static String GetDeviceUuidID()
	{
		return RendererId;
	}
	
	public static boolean GetPCTVFlag()
	{
		return isPCTV;
	}
	
	public static void SetDeviceUuidID(String uuid)
	{
		RendererId = uuid;
		SetPCTVFlag(uuid);
	}
	
	/**
	 * Ignores uuid and sets isPCTV to false, so GetPCTVFlag returns false after any
	 * SetDeviceUuidID.
	 */
	public static void SetPCTVFlag(String uuid)
	{
		isPCTV = false;
	}	
	
	/**
	 * A null name is stored as null. A name with a dash keeps the text before the first dash plus
	 * " TV", so "Bedroom-4K" becomes "Bedroom TV"; otherwise it is cut to 14 characters, so
	 * "Living Room Television" becomes "Living Room Te...".
	 */
	public static void SetDeviceName(String name)
	{
		if(name==null)
		{
			RendererName = name;
			return;
		}
		int dashIndex = name.indexOf("-"); 
		RendererName = getSubName(name,14);
		if(dashIndex>=0)
		{  
			RendererName=name.substring(0,dashIndex);
			RendererName += " TV";
		}	
	}
	
	public static String GetDeviceName()
	{
		return RendererName;
	}
	
	/**
	 * Synchronized on the class, so concurrent callers search one at a time, each blocking its
	 * thread for about 4 s. A null MediaControl returns at once and leaves the stored state
	 * unchanged.
	 */
	public static synchronized void searchDevice(MediaControl mc) 
	{  
        Log.v("zyd","searchDevice start");
        if(mc == null)
        {
        	return;
        }
        mc.enableLog();
        mc.clearDeviceList();
        mc.search();
        
        try {
			// An interrupt only ends the wait early; the device list is still read afterwards.
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

        servicelist = mc.getAllDeviceByDeviceType("urn:schemas-upnp-org:device:MediaRenderer:1",MediaControl.DEVICE_GET_MODE.LIST);
   	 
        if(servicelist != null && servicelist.size() > 0){
        	
        	int iNum = servicelist.size();
        	Renderer_list = new String[iNum];
        	RendererId_list =new String[iNum];
        	DeviceIp_list =new String[iNum];
        	int iIndex = 0;
        	for (int i = 0; i < iNum; i++) {
            MediaDevice mdev = servicelist.get(i);
            Dbg_print("zyd2", "===== device["+i+"] : ");	
		    Dbg_print("zyd2", "Name Org: " + mdev.getName());
			Dbg_print("zyd2", "Name: " + getSubName(mdev.getName(), 50));
			Dbg_print("zyd2", "Uuid: " + mdev.getUdn());
			Dbg_print("zyd2", "Ip: " + mdev.getIp());
            
	        // iIndex counts only non-null entries, so Num can be smaller than the array length.
	        if(mdev != null){
	        	String udn = mdev.getUdn();
	        	Renderer_list[iIndex] =getSubName(mdev.getName(),50);
	   		    RendererId_list[iIndex] = udn;
	   		    DeviceIp_list[iIndex] = mdev.getIp();
	   		    iIndex++;
	        }
         }
        	Num = iIndex;
        	// The raw device list is dropped once it has been copied into the arrays.
        	servicelist = null;
        }
        else
        {
        	// No renderer found: the search state is reset and an empty IP is shared.
        	InitDevice();
        }
    }
	
	/**
	 * Sleeps the given seconds, or 5 s when seconds is zero or negative; 3 sleeps 3000 ms and 0
	 * sleeps 5000 ms. An interrupt is caught and the method returns early.
	 */
	private static void secondsSleep(int seconds) {
		try {
			Thread.sleep((seconds<=0? 5: seconds) * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
