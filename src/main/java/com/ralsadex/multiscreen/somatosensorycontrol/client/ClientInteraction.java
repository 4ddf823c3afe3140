/*
 * Line-based text client over one TCP socket. The constructor connects within
 * Constant.Socket.CONNECT_TIME_LIMIT and wraps the streams, and a failure only prints a stack
 * trace, so callers check isSuccessfullyCreated before use. sendMsgToTV writes and flushes one
 * line, and getMsgFromTV blocks for one line, up to any limit set with setSoTimeout. The sending
 * and receiving threads share one instance.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.client;

import android.util.Log;

import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ClientInteraction {
	
	private Socket socket = null;
	private PrintWriter out = null;
	private BufferedReader in = null;
	private InputStreamReader isr = null;
	private InetSocketAddress isa = null;
	
	public static final String TAG = "KeySending";
	
	public ClientInteraction(String site, int port){
		
		try {
			socket = new Socket();
			// With a null site the socket is never connected, so isSuccessfullyCreated is false
			// and the stream fields stay null.
			if (site != null) {
				isa = new InetSocketAddress(site, port);
				socket.connect(isa, Constant.Socket.CONNECT_TIME_LIMIT);
			}
			if (isSuccessfullyCreated()) {
				out = new PrintWriter(socket.getOutputStream());
				isr = new InputStreamReader(socket
						.getInputStream());
				in=new BufferedReader(isr);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
	}
	
	public boolean isSuccessfullyCreated(){
    	return socket.isConnected();
    }
	
	public void setSoTimeout(int timeout){
		try {
			socket.setSoTimeout(timeout);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void sendMsgToTV(String string){
		if (socket.isConnected()) {
			if (!socket.isOutputShutdown()) {
				out.println(string);
				out.flush();
			}
		}else{
			Log.d(TAG, "socket is unConnected!!!!!!!!!!");
		}
	}
	
	public String getMsgFromTV(){
		try {
			if (socket.isConnected()) {
				if (!socket.isInputShutdown()) {
					// readLine returns null once the peer closes the stream, while a timeout or
					// other IOException falls through to the empty string below.
					return in.readLine();
				}
			}else{
				Log.d(TAG, "socket is unConnected!!!!!!!!!!");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public void closeSocket(){
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
