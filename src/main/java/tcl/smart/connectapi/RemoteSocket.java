/*
 * A TCP client that connects to an IP and port with a 1000 ms timeout, writes raw strings, and
 * reads the peer's replies line by line on its own thread. connect opens the streams and starts
 * doThread, which runs ReceiveMsg. ReceiveMsg trims each line to start at its XML declaration and
 * hands it to every registered listener. stop, shared by the sender, the receiver and outside
 * callers, clears the connected flag and closes the socket; end of stream or a read error on the
 * receive side leads to stop and a disconnect notice.
 */
package tcl.smart.connectapi;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class RemoteSocket {
	private static final String TAG = "NetSocket";
	
    Socket s = null;
    private InetSocketAddress isa = null;

    DataInputStream dis = null;
    DataOutputStream dos = null;

    private String reMsg = null;
    /**
     * Connected flag: connect returns early while it is true, stop clears it, and the receive loop
     * ends on its next check.
     */
    public Boolean isContect = false;
    private boolean isCheckOnlineThreadAlive = false;

    private String ip = null;
    private int port = IpMessageConst.PORT;

    private long lastGetOnlineSignalTime = 0;

    private boolean isThreadExit = true;
 

    /**
     * Runs the blocking receive loop off the thread that called connect.
     */
    class doThread extends Thread {
        public void run() {
            ReceiveMsg();
        }
    }
    
    public RemoteSocket(String ip) {
        this.ip = ip;
    }

    public RemoteSocket(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public boolean start() {
        return connect();
    }

    /**
     * Returns true even without an output stream; that case only tells listeners of a disconnect.
     * A write failure stops the socket, notifies listeners, and returns false.
     */
    public boolean sendData(String data) {
    	boolean res = true;
        try {
            if (null == dos) {
                notifyDeviceDisconnectedListeners();
            } else {
                writeMyUTF(dos, data);
            }
        } catch (Exception e) {
        	res = false;
            stop();
            notifyDeviceDisconnectedListeners();
            e.printStackTrace();
        }
        
        return res;
    }

    public boolean QueryConnect() {
        return connect();
    }

    /**
     * Returns true at once when already connected. Any exception during the connect or stream
     * setup leads to stop, a disconnect notice, and a false result.
     */
    private boolean connect() {
    	boolean res = true;
        if (isContect)
            return isContect;

        try {
        	s = new Socket();
        	isa = new InetSocketAddress(ip, port);
        	s.connect(isa, 1000);
        	
        	if(s.isConnected()){
                // 已创建连接
                Log.v(TAG, "Socket start");
                
                // Set before the thread starts, because ReceiveMsg does nothing unless this is
                // already true.
                isContect = true;

                dos = new DataOutputStream(s.getOutputStream());
                dis = new DataInputStream(s.getInputStream());

                new doThread().start();// 新建接收消息线程
                
                while(isThreadExit == false);
                
            }
        } catch (Exception e) {
        	Log.v(TAG, "Socket start failed");
        	res = false;
            stop();
            notifyDeviceDisconnectedListeners();
            e.printStackTrace();
        }
        
        return res;
    }

    /**
     * Probes the peer by sending one urgent byte; any exception counts as closed.
     */
    public Boolean isServerClose(Socket socket) {
        try {
            socket.sendUrgentData(0);
            return false;
        } catch (Exception e) {
            return true;
        }
    }


    // 注册监听事件
    public void registerOnMSGReceiveListener(OnMSGReceiveListener listener) {
        // A listener already in the list is not added again, so it gets each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    // 取消反注册监听事件
    public void unregisterOnMSGReceiveListener(OnMSGReceiveListener listener){
        mListeners.remove(listener);
    }


    private void notifyMSGReceiveListeners(String imp) {
        if( mListeners != null ) {
            for (OnMSGReceiveListener listener : mListeners) {
                listener.OnMSGReceive(imp);
            }
        }
    }

    private void notifyDeviceDisconnectedListeners() {
        if( mListeners != null ) {
            for (OnMSGReceiveListener listener : mListeners) {
                listener.OnDeviceDisconnected();
            }
        }
    }

    private void notifyErrorOccurListeners(int errorType) {
        if( mListeners != null ) {
            for (OnMSGReceiveListener listener : mListeners) {
                listener.OnError(errorType);
            }
        }
    }

    // synchronized: the receive thread stops a channel the TV closed, maybe as the caller stops it
    public synchronized void stop() {
    	
        // Cleared first, so ReceiveMsg's closing check sees it false and neither stops nor
        // notifies a second time.
        isContect = false;
        isCheckOnlineThreadAlive = false;
        if (null != dos && null != s) {
            try {
                dos.close();
                // Closing the socket also closes its input stream, which ends a blocked readLine
                // with an error or end of stream and so ends the receive loop.
                s.close();
                dos = null;
                s = null;
                Log.v(TAG, "Socket closed");
            } catch (IOException e) {
            	Log.v(TAG, "Socket close failed");
                e.printStackTrace();
            }
        }
    }

    // 接收消息线程
    private void ReceiveMsg() {
        if( isContect ){
                try {
                    // The loop ends on end of stream, on a read error, or when stop clears
                    // isContect; a line with no XML declaration is skipped.
                    while ( isContect && ((reMsg = readMyUTF(dis)) != null)) {
                        // 收到消息，解析处理
                        if (reMsg.length() > 0)
                            notifyMSGReceiveListeners(reMsg);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // the TV closed the channel or reading failed, and nobody stopped it here
                if (isContect) {
                    stop();
                    notifyDeviceDisconnectedListeners();
                }
        }
    }
    
    public interface OnMSGReceiveListener {
        void OnError(int errorType);

        void OnMSGReceive(String imp);

        void OnDeviceDisconnected();
    }

    ArrayList<OnMSGReceiveListener> mListeners = new ArrayList<OnMSGReceiveListener>();

    /**
     * Writes the string's bytes in the platform's default charset with no length prefix or
     * terminator added; any framing must be part of the text.
     */
    public void writeMyUTF(DataOutputStream dos, String str) throws Exception{
        byte[] bArray = str.getBytes();
        int sendLen = bArray.length;
        dos.write(bArray, 0, sendLen);
        dos.flush();
    }

    /**
     * Returns null at end of stream, or after a read error, which also closes the input. Otherwise
     * it returns the line from its XML declaration on, so junk<?xml ...?><root/> comes back as
     * <?xml ...?><root/>.
     */
    public String readMyUTF(DataInputStream dis) {
        String bufLine = null;
        try {
            // readLine takes each byte as one character, so the line's bytes are decoded again
            // as UTF-8.
            bufLine = dis.readLine();
            if (bufLine != null)
                bufLine = new String(bufLine.getBytes("ISO-8859-1"), "UTF-8");
        } catch (IOException e) {
            try {
                dis.close();
                return null;
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        if (bufLine != null) {
            // 去掉 xml 声明之前的内容
            int startindex = bufLine.indexOf("<?xml");
            // A line with no XML declaration comes back empty, and the receive loop skips it.
            if (startindex < 0)
                return "";
            if (startindex > 0)
                bufLine = bufLine.substring(startindex);
        }
        return bufLine;
    }

}
