/*
 * Wraps one process-wide UPnP AV media server from the CyberGarage library and shares local
 * folders and files through it. getInstance builds the single instance lazily: the constructor
 * names the device, gives it a random UUID-based UDN and registers the default format plug-in, and
 * getInstance then creates a "DefaultShare" container under root id "0" whose id later receives
 * single files. Folders are shared by registering FileDirectory objects with the library server,
 * while files become items through its ContentDirectory. Most calls that change content end in
 * update(), which refreshes anything only while the server is running. The library server and the
 * default container id are static, so every caller works on the same content.
 */
package com.ralsadex.multiscreen.mediaserver;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.ContentDirectory;
import org.cybergarage.upnp.std.av.server.Directory;
import org.cybergarage.upnp.std.av.server.directory.file.FileDirectory;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.format.DefaultFormat;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.cybergarage.upnp.std.av.server.object.item.file.FileItemNode;

/**
 * 媒体服务器管理类
 */
public class MediaServer implements DeviceMannagerInterface {

    /**
     * Prefix for the console messages printed by getLocalItemList.
     */
    final private static String TAG = "MediaServer ===";

    /**
     * MediaServer实例对象
     */
    static private MediaServer mMediaServer = null;

    /**
     * 共享目录的父目录id
     */
    private String defaultShareID = "";
    /**
     * Static id of the container that getInstance creates; getLocalItemList puts single files
     * under it, and addFileContents uses it when no directory id is given.
     */
    static private String mDefaultShareID;

    /**
     * 共享目录名称
     */
    private static final String DEFAULT_SHARE_NAME = "DefaultShare";

    /**
     * 默认服务器名称
     */
    private static final String DEFAULT_SERVER_NAME = "Tcl Media Server";

    /**
     * 底层服务器类
     */
    static private org.cybergarage.upnp.std.av.server.MediaServer mUpnpMediaServer = new org.cybergarage.upnp.std.av.server.MediaServer();

    /**
     * 最近一次添加的单个文件的ID
     */
    private String lastFileID = "";

    /**
     * Private, so getInstance is the only way to build the object; it configures the shared
     * library server before any content is added.
     */
    private MediaServer() {
        // Setting multiscreen.upnp.interface: when set, UPnP binds and announces on this address only.
        if (System.getProperty("multiscreen.upnp.interface") != null)
            HostInterface.setInterface(System.getProperty("multiscreen.upnp.interface"));
        mUpnpMediaServer.setFriendlyName(DEFAULT_SERVER_NAME);
        // The UDN is set, then read back; when the stored value lacks the "uuid:" prefix it is set
        // again with the prefix, so a generated value X ends up as "uuid:X".
        String udn = createUDN();
        if (udn != null) {
            mUpnpMediaServer.setUDN(udn);
            String read_udn = mUpnpMediaServer.getUDN();
            if (read_udn != null) {
                if (read_udn.startsWith("uuid:") == false) {
                    mUpnpMediaServer.setUDN("uuid:" + udn);

                }
            }
        }
        mUpnpMediaServer.addPlugIn(new DefaultFormat());
        // UPnP expresses the lease time in seconds, so the device's advertisements are valid for
        // one minute.
        mUpnpMediaServer.setLeaseTime(60);
        mUpnpMediaServer.setWirelessMode(true);
    }

    /**
     * 获取MediaServer唯一实例的函数
     * 
     * @return
     */
    static public MediaServer getInstance() {
        // The container must be created after the constructor returns, because addDirectoryContent
        // goes through the instance's library server.
        if (mMediaServer == null) {
            mMediaServer = new MediaServer();
            mDefaultShareID = mMediaServer.addDirectoryContent("0", DEFAULT_SHARE_NAME);
        }
        return mMediaServer;
    }
    
    /**
     * 设置设备描述中的equipmentID节点
     * @param equipmentID
     */
    public void setEquipmentID(final String equipmentID){         
        // Writes the value as a child node named equipmentID of the device description;
        // getEquipmentID reads the node with the same name.
        mUpnpMediaServer.getDeviceNode().setNode("equipmentID", equipmentID);
    }
    
		/**
		 * 获取设备描述中的equipmentID节点值
		 * @return
		 */
    public String getEquipmentID(){
        return mUpnpMediaServer.getDeviceNode().getNodeValue("equipmentID");
    }

    /**
     * 启动服务
     * 
     * @return
     */
    public synchronized boolean start() {
        // Returns false when the server is already running, so true means this call started it and
        // the library reported success.
        if (isRunning() == false)
            return mUpnpMediaServer.start();
        else
            return false;
    }

    /**
     * 停止服务
     * 
     * @return
     */
    public synchronized boolean stop() {
        // Returns false when the server is not running, so true means this call stopped it.
        if (isRunning())
            return mUpnpMediaServer.stop();
        else
            return false;
    }

    /**
     * 测试是否运行
     * 
     * @return
     */
    public boolean isRunning() {
        return mUpnpMediaServer.isRunning();
    }

    /**
     * 设置服务器名称
     * 
     * @param friendly_name
     *            服务器的名字
     * @return
     */
    public boolean setServerName(String friendly_name) {
        boolean bRet = false;
        // Only null is rejected, so an empty name is accepted and set.
        if (isFriendlyNameValid(friendly_name)) {
            mUpnpMediaServer.setFriendlyName(friendly_name);
            bRet = true;
        }
        return bRet;
    }

    /**
     * 添加一个共享文件夹，注意这里的共享文件夹为服务器当前运行平台上的目录
     * 
     * @param path
     *            文件夹路径
     * 
     * @return
     */
    public boolean addPathToRoot(String path) {
        boolean bRet = false;
        // error指示以下错误1.server没有运行2.path的有效性3.Path已经是共享路径
        if (mUpnpMediaServer.isRunning() && isPathValid(path) && isSharedPath(path) == false) {
            // The FileDirectory takes the last path component as its title, so "/sdcard/Music" is
            // shown as "Music".
            File f = new File(path);
            String name = f.getName();
            FileDirectory fileDir = new FileDirectory(name, path);
            mUpnpMediaServer.addContentDirectory(fileDir);
            // 更新服务器内容
            update();
            bRet = true;
        }
        return bRet;
    }

    /**
     * 添加文件夹
     * @param path
     * @return dirID
     */
    public String addDirPath(String path){
        String dirID = null;
        // error指示以下错误1.server没有运行2.path的有效性3.Path已经是共享路径
        if (mUpnpMediaServer.isRunning() && isPathValid(path) && isSharedPath(path) == false) {
            File f = new File(path);
            String name = f.getName();
            FileDirectory fileDir = new FileDirectory(name, path);
            mUpnpMediaServer.addContentDirectory(fileDir);
            // 更新服务器内容
            update();
            // The id is read only after the directory is registered; it stays null when any of the
            // three checks fails.
            dirID = fileDir.getID();
        }
        return dirID;
    }
    
    /**
     * 添加文件路径
     * @param path
     * @return key--fileName,value--fileID
     */
    public HashMap<String, String> addFilePath(String path){
        HashMap<String, String> fileListToId = null;
        // isPathValid accepts only an existing directory, so a path to a regular file returns null
        // here.
        if (mUpnpMediaServer.isRunning() && isPathValid(path) && isSharedPath(path) == false) {
            File f = new File(path);
            String name = f.getName();
            FileDirectory fileDir = new FileDirectory(name, path);
            mUpnpMediaServer.addContentDirectory(fileDir);
            fileDir.getChildCount();
            fileListToId = new HashMap<String, String>();
            // Only direct children that are item nodes are mapped, and container children are
            // skipped; when two items share a title, the later child's id replaces the earlier one
            // in the map.
            for (int i = 0; i < fileDir.getChildCount(); i++) {
                ContentNode contentNode = fileDir.getContentNode(i);
                if (contentNode != null) {
                    boolean isItem = contentNode.isItemNode();
                    if (isItem) {
                        name = fileDir.getContentNode(i).getProperty("dc:title").getValue();
                        String cid = fileDir.getContentNode(i).getID();
                        if(cid != null && name != null)
                            fileListToId.put(name, cid);
                    }
                }
            }
            // 更新服务器内容
            update();
        }
        // Null when a check failed; otherwise a map that may be empty if the folder holds no
        // items.
        return fileListToId;
    }
    
    /**
     * 添加文件或者phone的文件夹
     * @param path--文件地址或phone上的某个文件夹的地址
     * @return ArrayList<MediaServerItem> list
     */
    public ArrayList<MediaServerItem> getLocalItemList(String path){
        // Stays null for a null path, for a path that does not exist, or when the server has no
        // ContentDirectory.
        ArrayList<MediaServerItem> localItemList = null;

        if (null == path) {
            System.out.println(TAG+"getLocalItemList() === input arg == null");

        } else {
            File fileDirOrFile = new File(path);

            if (!fileDirOrFile.exists()) {
                System.out.println(TAG+"getLocalItemList() === input arg path is not exist");

            } else if (fileDirOrFile.isDirectory()) {
                // A folder that is already shared is removed first, so each call registers it
                // again and rescans it instead of skipping it.
                if (isSharedPath(path)) {
                    removePathFromRoot(path);
                }

                localItemList = getItemListFromDir(path);

            } else if (fileDirOrFile.isFile()) {

                // Only one single file is shared at a time: the item from the previous call is
                // deleted before the new one is created, so lastFileID names at most one item.
                if (null != lastFileID && lastFileID.length() > 0) {
                    removeContent(lastFileID);
                    lastFileID = "";
                }

                ArrayList<MediaServerItem> itemList = null;
                ContentDirectory cd = mUpnpMediaServer.getContentDirectory();
                if (null != cd) {

					// The file goes into the DefaultShare container created by getInstance.
					FileItemNode itemNode = cd.createFileItem(mDefaultShareID,
							fileDirOrFile.getAbsolutePath());

					itemList = new ArrayList<MediaServerItem>();
					lastFileID = itemNode.getID();
					MediaServerItem item = new MediaServerItem(getUdn(), lastFileID,
							fileDirOrFile.getName(), MediaServerItem.FILE_TYPE.FILE);

					if (itemNode instanceof ItemNode) {
						// The count is read before the loop, so the resource nodes appended during
						// it are not copied again.
						int nllength = itemNode.getNNodes();
						for (int j = 0; j < nllength; j++) {
							// copy each child node into a resource node
							ResourceNode rn = new ResourceNode();
							rn.set(itemNode.getNode(j));
							itemNode.addResourceNode(rn);
						}
					}

					item.setItemNode(itemNode);
					itemList.clear();
					itemList.add(item);
					localItemList = itemList;
                }
            }
        }

        return localItemList;
    }

    /**
     * Registers the folder under its full path as its title, unlike addDirPath, which uses only
     * the last component; callers check that the path exists before calling.
     */
    private ArrayList<MediaServerItem> getItemListFromDir(String path) {
        ArrayList<MediaServerItem> itemList = new ArrayList<MediaServerItem>();
        //add as common directory
        String name = path;
        FileDirectory fileDir = new FileDirectory(name, path);
        mUpnpMediaServer.addContentDirectory(fileDir);

        for (int i = 0; i < fileDir.getChildCount(); i++) {
            ContentNode contentNode = fileDir.getContentNode(i);
            if (contentNode != null) {
                boolean isItem = contentNode.isItemNode();
                if (isItem) {
                    name = fileDir.getContentNode(i).getProperty("dc:title").getValue();
                    String cid = fileDir.getContentNode(i).getID();

                    if(cid != null && name != null) {
                        // Each item child becomes a MediaServerItem that carries this server's
                        // UDN, the child's id and its dc:title.
                        MediaServerItem item = new MediaServerItem(getUdn(), cid, name,
                                MediaServerItem.FILE_TYPE.FILE);

                        // copy each child node into a resource node
                        if (contentNode instanceof ItemNode) {
                            int nllength = contentNode.getNNodes();
                            for (int j = 0; j < nllength; j++) {
                                ResourceNode rn = new ResourceNode();
                                rn.set(contentNode.getNode(j));
                                ((ItemNode) contentNode).addResourceNode(rn);
                            }
                        }

                        item.setItemNode((ItemNode) contentNode);
                        itemList.add(item);
                    }
                }
            }
        }
        //后面子文件夹没实现
        update();
        return itemList;
    }

    /**
     * 从服务器共享文件夹中删除一个文件夹
     * 
     * @param path
     *            文件夹路径
     * 
     * @return
     */
    public boolean removePathFromRoot(String path) {
        // Returns true whether or not a directory with this path was registered.
        mUpnpMediaServer.removeContentDirectory(path);
        update();

        return true;
    }

    /**
     * 获取已经共享的文件夹
     * 
     * @return
     */
    public List<String> getRootPathList() {
        // Keeps only FileDirectory entries, in the server's registration order; other Directory
        // types are skipped.
        List<String> path_list = new ArrayList<String>();
        int count = mUpnpMediaServer.getNContentDirectories();
        for (int i = 0; i < count; i++) {
            Directory dir = mUpnpMediaServer.getContentDirectory(i);
            if (dir instanceof FileDirectory) {
                path_list.add(((FileDirectory) dir).getPath());
            }
        }

        return path_list;
    }

    /**
     * 创建唯一表示符
     * 
     * @return
     */
    private String createUDN() {
        // UUID.toString gives the 36-character hyphenated form, which the constructor prefixes
        // with "uuid:" when the library does not.
        UUID uuid = UUID.randomUUID();
        if (uuid != null)
            return uuid.toString();
        else
            return null;
    }

    /**
     * 判断路径是否已经被共享过
     * 
     * @param path
     *            待判断路径
     * @return
     */
    private boolean isSharedPath(String path) {
        // Paths are compared by exact string equality, so "/sdcard/Music" and "/sdcard/Music/"
        // count as different folders; a path that is not an existing directory is never reported
        // as shared.
        List<String> path_list = getRootPathList();
        if (isPathValid(path) && path_list != null) {
            for (int i = 0; i < path_list.size(); i++) {
                String shared_path = path_list.get(i);
                if (shared_path != null) {
                    if (shared_path.equals(path))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断friendly name的有效性
     * 
     * @param name
     * @return
     */
    private boolean isFriendlyNameValid(String name) {
        if (name != null)
            return true;
        return false;
    }

    /**
     * 判断路径path的有效性
     * 
     * @param path
     * @return
     */
    private boolean isPathValid(String path) {
        // True only for an existing directory, and false for null or for a regular file.
        if (path != null) {
            File dir = new File(path);
            if (dir.exists() == false || dir.isDirectory() == false) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void update() {
        // When the server is stopped nothing is refreshed; otherwise the server updates first,
        // then each FileDirectory rescans its own folder.
        if (mUpnpMediaServer.isRunning()) {
            mUpnpMediaServer.update();
            int count = mUpnpMediaServer.getNContentDirectories();
            for (int i = 0; i < count; i++) {
                Directory dir = mUpnpMediaServer.getContentDirectory(i);
                if (dir instanceof FileDirectory) {
                    FileDirectory file_dir = (FileDirectory) dir;
                    file_dir.update();
                }
            }
        }

    }

    public org.cybergarage.upnp.std.av.server.MediaServer getUpnpMediaServer() {
        return mUpnpMediaServer;
    }

    @Override
    public Device getDevice() {
        return mUpnpMediaServer;
    }

    public String getUdn() {
        return mUpnpMediaServer.getUDN();
    }

    /**
     * Returns the new container's id from createContainer, or null when either argument is null or
     * the server has no ContentDirectory.
     */
    public String addDirectoryContent(String parentId, String title) {
        ContentDirectory cd = mUpnpMediaServer.getContentDirectory();
        if (null == cd)
            return null;
        if (parentId == null || title == null) {
            return null;
        }
        return cd.createContainer(parentId, title);
    }

    /**
     * A null id is ignored, and so is a missing ContentDirectory.
     */
    public void removeContent(String contentId) {
        ContentDirectory cd = mUpnpMediaServer.getContentDirectory();
        if (null == cd)
            return;
        if (contentId != null) {
            cd.deleteObject(contentId);
        }
        return;
    }

    public void removeAllContent() {
        ContentDirectory cd = mUpnpMediaServer.getContentDirectory();
        if (null == cd)
            return;
        // mDefaultShareID keeps its earlier value afterwards; nothing in this method creates the
        // container again.
        cd.deleteAllObject();
        return;
    }
    
    public String addFileContent(String directoryID, String filePath){

        ContentDirectory cd = mUpnpMediaServer.getContentDirectory();
        if (null == cd)
            return null;
        if (directoryID == null || filePath == null) {
            return null;
        }
        // Returns the id of the new item, whereas addFileItemContent returns the node itself.
        return cd.createItem(directoryID, filePath);
    }
    
    public FileItemNode addFileItemContent(String directoryID, String filePath){

        ContentDirectory cd = mUpnpMediaServer.getContentDirectory();
        if (null == cd)
            return null;
        if (directoryID == null || filePath == null) {
            return null;
        }
        return cd.createFileItem(directoryID, filePath);
    }

    /**
     * A null directoryID falls back to the DefaultShare container, and paths whose item cannot be
     * created are skipped; for example, three paths with one failure give a list of two items.
     */
    public ArrayList<MediaServerItem> addFileContents(String directoryID, ArrayList<String> filePaths) {
        ContentDirectory cd = mUpnpMediaServer.getContentDirectory();
        if (null == cd)
            return null;
        if (filePaths == null) {
            return null;
        }
        if (directoryID == null) {
            directoryID = mDefaultShareID;
        }
        ArrayList<MediaServerItem> itemList = new ArrayList<MediaServerItem>();
        for (int i = 0; i < filePaths.size(); i++) {
            FileItemNode itemNode = cd.createFileItem(directoryID, filePaths.get(i));
            if (itemNode != null) {
                MediaServerItem item = new MediaServerItem();
                item.setId(itemNode.getID());
                item.setItemNode(itemNode);
                item.setName(itemNode.getName());
                item.setServerUDN(getUdn());
                item.setType(MediaServerItem.FILE_TYPE.FILE);
                itemList.add(item);
            }
        }
        // An empty result becomes null, so callers cannot tell "nothing added" from a null path
        // list or a missing ContentDirectory.
        if (itemList.size() <= 0) {
            itemList = null;
        }
        return itemList;
    }
}
