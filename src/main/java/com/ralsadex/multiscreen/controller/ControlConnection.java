/*
 * Keeps one TCP socket to a device open, sends it text commands and reads its XML replies. An
 * openConnection call must succeed before posting, since it sets mIsAlive and starts a timer that
 * sends a heartbeat once the link has been idle too long. postAction writes a command, reads one
 * reply line and turns the text of its response element into a boolean, while postAction_nosync
 * only writes. A failed write or read clears mIsAlive and calls the shared listener, after which
 * every post returns at once without writing.
 */
package com.ralsadex.multiscreen.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ControlConnection {

	/**
	 * Static, so the listener set through any instance is the one every instance notifies; the
	 * last setControlListener call wins.
	 */
	private static ConnectionListener mListener = null;
	
	private Socket mSocket = null;
	private String mHostName = null;
	private int mPort = -1;

	private InputStream mSocketInputStream = null;
	private OutputStream mSocketOutputStream = null;
	
	/**
	 * Volatile because the timer thread and the posting threads both read and write it.
	 */
	private volatile boolean mIsAlive = false;
	private Timer mHeartBeatTimer = new Timer();
	private HeartBeatTask mHeartBeatTask = new HeartBeatTask();
	/**
	 * Every post and every heartbeat moves this forward, so heartbeats only go out on a link that
	 * has been idle.
	 */
	private long mLastHeartBeatTime = System.currentTimeMillis();
	/**
	 * The task checks every 10 s and needs strictly more than 40 s of idleness, so an idle link
	 * gets its heartbeat after 40 to 50 s; for example, ticks at 10, 20, 30 and 40 s after the
	 * last write send nothing, and the tick at 50 s sends.
	 */
	private long mHeartBeatIntervalTime = 40000;
	private long mTimeTaskDelayTime = 10000;
	private long mTimeTaskPeriodTime = 10000;
	
	public interface ConnectionListener{
		void onDeviceDisconnected();
	}

	public ControlConnection(String ipAddress, int port) {
		mHostName = ipAddress;
		mPort = port;
	}
	
	public boolean openConnection(){
		try {
			// This constructor connects with no connect timeout and sets no read timeout, so a
			// later readLine in postMessage waits until the device answers or the socket fails.
			mSocket = new Socket(mHostName, mPort);
			mSocket.setKeepAlive(true);		
			mSocketInputStream = mSocket.getInputStream();
			mSocketOutputStream = mSocket.getOutputStream();
			if (mSocketOutputStream == null) {
				mSocket = null;
				return false;
			}
			
			mIsAlive = true;
			// The first check runs 10 s after opening, then every 10 s on the timer's own thread.
			mHeartBeatTimer.schedule(mHeartBeatTask, mTimeTaskDelayTime, mTimeTaskPeriodTime);
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			System.out.println("openConnection throw UnknownHostException "+e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("openConnection throw SocketException "+e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("openConnection throw IOException "+e.getLocalizedMessage());
		}
		return false;
	}
	
	public boolean openConnection(int timeout){
		try {
			mSocket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(mHostName, mPort);
			// The same timeout in milliseconds bounds the connect and, through setSoTimeout, every
			// read; a read that times out throws SocketTimeoutException, an
			// InterruptedIOException, which postMessage treats as a lost device.
			mSocket.connect(socketAddress, timeout);
			mSocket.setKeepAlive(true);	
			mSocket.setSoTimeout(timeout);//set read time out time
			mSocketInputStream = mSocket.getInputStream();
			mSocketOutputStream = mSocket.getOutputStream();
			if (mSocketOutputStream == null) {
				mSocket = null;
				return false;
			}
			
			mIsAlive = true;
			mHeartBeatTimer.schedule(mHeartBeatTask, mTimeTaskDelayTime, mTimeTaskPeriodTime);
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			System.out.println("openConnection throw UnknownHostException "+e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("openConnection throw SocketException "+e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("openConnection throw IOException "+e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("openConnection throw Exception "+e.getLocalizedMessage());
		}		
		return false;
	}

	public boolean closeConnection() {
		boolean isClosed = false;
		// The timer is cancelled before the streams close, so no further heartbeat is scheduled to
		// write to the socket being torn down.
		mHeartBeatTimer.cancel();
		try {
			mIsAlive = false;
			if (mSocketInputStream != null) {
				mSocketInputStream.close();
				mSocketInputStream = null;
			}
			if (mSocketOutputStream != null) {
				mSocketOutputStream.close();
				mSocketOutputStream = null;
			}
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
			// Reached only if every close succeeded; if one throws, the fields after it stay set
			// and false is returned.
			isClosed = true;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("closeConnection throw IOException "+e.getLocalizedMessage());
		}	
		return isClosed;
	}
	
	public void setControlListener(ConnectionListener listener){
		mListener = listener;
	}
	
	/**
	 * Clearing mIsAlive first makes later posts return null without touching the socket.
	 */
	private void notifyDeviceDisconnected(){
		mIsAlive = false;
		mListener.onDeviceDisconnected();
	}

	private String postMessage(String message) {
		if (!mIsAlive) {
			System.out.println("Connection has lost.");
			return null;
		}
		
		String response = null;
		try {
			// The idle clock restarts before writing, so the heartbeat task does not treat this
			// link as idle while the message is sent.
			mLastHeartBeatTime = System.currentTimeMillis();
			if (mSocketOutputStream != null) {
				// A reply still unread (a heartbeat's) is dropped, so the line read below answers
				// this message.
				mSocketInputStream.skip(mSocketInputStream.available());
				// The bytes use the platform default charset and no line end is added, so the
				// caller's text must already carry whatever framing the device expects.
				mSocketOutputStream.write(message.getBytes());
				mSocketOutputStream.flush();
				BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(mSocketInputStream));
				response = responseBuffer.readLine();
			}
			// readLine returns null at end of stream; that null goes back to postAction as a
			// failure without notifying the listener, so mIsAlive stays true.
			return response;
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			System.out.println("postMessage throw InterruptedIOException "+e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("postMessage throw SocketException "+e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("postMessage throw IOException "+e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("postMessage throw Exception "+e.getLocalizedMessage());
		}
			
		// Reached only through one of the catch blocks above.
		notifyDeviceDisconnected();
		return null;
	}
	
	private String postMessage_nosync(String message) {
		if (!mIsAlive) {
			System.out.println("Connection has lost.");
			return null;
		}
		
		String response = null;
		try {
			mLastHeartBeatTime = System.currentTimeMillis();
			if (mSocketOutputStream != null) {
				mSocketOutputStream.write(message.getBytes());
				mSocketOutputStream.flush();
				// The marker only tells postAction_nosync that the write went through; any reply
				// stays unread until the next postMessage skips it.
				response = "nosync";
			}
			return response;
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			System.out.println("postMessage throw InterruptedIOException "+e.getLocalizedMessage());
		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("postMessage throw SocketException "+e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("postMessage throw IOException "+e.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("postMessage throw Exception "+e.getLocalizedMessage());
		}
			
		notifyDeviceDisconnected();
		return null;
	}

	/**
	 * A reply that is not well-formed XML is reported as false and, unlike a socket error, does
	 * not mark the device disconnected.
	 */
	private boolean parserXml(String xml){
		SAXParserFactory saxFactory = SAXParserFactory.newInstance();  
		saxFactory.setNamespaceAware(true);
		try {
			ActionXmlHandler handler = new ActionXmlHandler();
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(new InputSource(new StringReader(xml)), handler);
			return handler.isSuccess();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			System.out.println("parserXml throw ParserConfigurationException "+e.getLocalizedMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			System.out.println("parserXml throw SAXException "+e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("parserXml throw IOException "+e.getLocalizedMessage());
		}
		
		return false;
	}
	
	public boolean isConnectionAlive() {
		return mIsAlive;
	}
	
	/**
	 * Waits for the device's reply line, so every reply is read and the next action is not written
	 * before the device took this one; true means the device answered true.
	 */
	public synchronized boolean postAction(final String parameters){
		String response = postMessage(parameters);
		return response != null && parserXml(response);
	}
	
	/**
	 * True only means the bytes were written and flushed, not that the device accepted the action.
	 */
	public boolean postAction_nosync(final String parameters){		
		String response = postMessage_nosync(parameters);
		if (response == null) {
			return false;
		}
			
		return true;

	}

	/**
	 * Collects the text of any element named response, ignoring case; Boolean.valueOf gives true
	 * only for "true" in any case, so "<response>TRUE</response>" yields true while "yes" or "
	 * true" yields false.
	 */
	private class ActionXmlHandler extends DefaultHandler{
		
		private boolean mIsSuccess = false;
		private String mCurrentTag = null;
		
		public boolean isSuccess() {
			return mIsSuccess;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Clearing the tag keeps text between elements, such as whitespace after the response
			// element closes, from overwriting the result.
			mCurrentTag = null;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// localName is filled in because parserXml asks for a namespace-aware parser.
			mCurrentTag = localName;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (mCurrentTag != null) {
				if (mCurrentTag.equalsIgnoreCase("response")) {
					String data = new String(ch, start, length);
					// A parser may deliver one text node in several chunks; each chunk overwrites
					// the result, so the last chunk decides.
					mIsSuccess = Boolean.valueOf(data);
				}
			}		
		}
	}

	/**
	 * Runs on the timer thread and writes to the same stream as the post methods.
	 */
	private class HeartBeatTask extends TimerTask {

		/**
		 * Sent without a line end; if the device answers it, postMessage drops that reply by
		 * skipping the bytes already waiting.
		 */
		final private static String HEART_BEAT = "nop";
		
		@Override
		public void run() {
			// Nothing is sent once the connection is marked dead, so a lost device is reported
			// once by the task rather than every 10 s.
			if ((System.currentTimeMillis() - mLastHeartBeatTime > mHeartBeatIntervalTime) && mIsAlive) {
				try {
					System.out.println("Send heart beat packet");
					if (mSocketOutputStream == null) {
						return;
					}
					mSocketOutputStream.write(HEART_BEAT.getBytes());
					mSocketOutputStream.flush();
					mLastHeartBeatTime = System.currentTimeMillis();
					return;
				}  catch (InterruptedIOException e) {
					// Unlike the other two cases, no stack trace is printed here, but all three
					// fall through to mark the device disconnected.
					System.out.println("HeartBeatTask throw InterruptedIOException "+e.getLocalizedMessage());
				}  catch (SocketException e) {
					e.printStackTrace();
					System.out.println("HeartBeatTask throw SocketException "+e.getLocalizedMessage());
				}  catch (IOException e) {
					e.printStackTrace();
					System.out.println("HeartBeatTimerTask throw IOException" + e.getLocalizedMessage());
				} 
				notifyDeviceDisconnected();
			}
		}
	}
}
