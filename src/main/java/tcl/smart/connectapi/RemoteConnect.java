/*
 * Drives a remote-control session with a TV at a fixed port by sending XML action messages over a
 * RemoteSocket and reading its replies. Connect must succeed before any send; it opens the socket
 * and registers m_tcltv_listener, and every send method returns early while m_bRemoteConnect is
 * false. Senders that want a reply clear m_bReadFinish, write the message, then poll that flag
 * every 100 ms. The listener runs on the socket's receive thread, parses the response element into
 * m_ReadData and sets the flag, so those two volatile fields are the state shared between the
 * threads. Fire-and-forget sends skip the wait.
 */
package tcl.smart.connectapi;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RemoteConnect {

    private String m_ip = null;
    /**
     * Port used by Connect; Connect refuses to open a socket when it is 0.
     */
    private int m_port = 4123;

    /**
     * Gate for all send methods: set only by a successful Connect, and cleared by Disconnect and
     * by the listener's error and disconnect callbacks.
     */
    private boolean m_bRemoteConnect = false;
    /**
     * Cleared before each send and set by the listener when any reply arrives; the postAction
     * loops poll it.
     */
    private volatile boolean m_bReadFinish = true;
    /**
     * Text of the latest reply's response element. It is null when that reply has none or fails to
     * parse, and it keeps its old value when a null message arrives.
     */
    private volatile String m_ReadData = null;
    /**
     * This instance's socket: Connect opens it, replacing an earlier one, and Disconnect closes it.
     */
    public RemoteSocket socket =  null;
    private  TvInfoCallBackFun mTvInfoCallBackFun=null;
    public static final long DefaultSamplingTime = 500;
    /**
     * Time of the last move event that was sent, initialized at construction; sendTouchAction
     * drops moves that come less than 15 ms after it.
     */
    private long  mLastActionTime = System.currentTimeMillis();//上一次操作的时间
    public static final String APPLICATIONNAME = "applicationName";
    public static final String KEYACTION = "keyAction";
    public static final String KEYCODE = "keyCode";
    public static final String EVENTACTION = "eventAction";
    public static final String INPUTTEXT = "inputText";
    public static final String SENDCOMMAND = "sendCommand";
    public static final String SENDTEXT = "sendText";
    public static final String SENDAPPLICATION = "sendApplication";
    public static final String SETKEY = "setKey";
    public static final String SETEVENTMOVEACTION = "setEventMoveAction";

    public RemoteConnect(String ip) {
        m_ip = ip;
    }

    /**
     * Returns false without touching the network when the IP is null. Otherwise it stops any
     * earlier socket first, opens a new one, and registers the reply listener only after the
     * connection is made.
     */
    public boolean Connect() {
        if (m_ip == null || m_port == 0) {
            m_bRemoteConnect = false;
            return m_bRemoteConnect;
        }

        Disconnect();
        socket = new RemoteSocket(m_ip, m_port);

        if (!socket.QueryConnect()) {
            m_bRemoteConnect = false;
            return m_bRemoteConnect;
        }

        // The receive thread is already running by now; replies reach this class only after this
        // registration.
        socket.registerOnMSGReceiveListener(m_tcltv_listener);

        m_bRemoteConnect = true;

        return m_bRemoteConnect;
    }

    /**
     * Works with no socket; the connected flag is cleared in either case.
     */
    public void Disconnect() {
        if (socket != null) {
            socket.stop();
            socket = null;
        }
        m_bRemoteConnect = false;
    }
    

    public void RegisterTvInfoCallback( TvInfoCallBackFun callbackFun)
    {
        mTvInfoCallBackFun=callbackFun;
    }

    public interface TvInfoCallBackFun{
        void callback(String param);
    }
    /**
     * OnMSGReceive runs on the socket's receive thread for each nonempty line that thread reads.
     */
    RemoteSocket.OnMSGReceiveListener m_tcltv_listener = new RemoteSocket.OnMSGReceiveListener() {
        // 收到电视信号回调
        @Override
        public void OnMSGReceive(String imp) {
            if (imp != null)
                m_ReadData = parserXml(imp);
            //返回电视端详细信息.
            Log.v("zyd2", "OnMSGReceive:  " + m_ReadData);
            // Set even when parsing gave null, so a waiting postAction still returns true for a
            // reply without a response element.
            m_bReadFinish = true;
            // Only response text containing a hyphen reaches the registered callback: "A-B" is
            // passed on, "OK" is not.
            if(null != m_ReadData && m_ReadData.contains("-")&&mTvInfoCallBackFun!=null)
            {
                mTvInfoCallBackFun.callback(m_ReadData);
            }
        }

        @Override
        public void OnError(int errorType) {
            m_bRemoteConnect = false;
        }

        @Override
        public void OnDeviceDisconnected() {
            m_bRemoteConnect = false;
        }
    };




    // 当前电视连接状态
    public boolean isDeviceConnected() {
        // The flag alone does not decide; when it is set, a heartbeat with a wait of up to 2
        // seconds gives the answer.
        if (!m_bRemoteConnect) {
            return m_bRemoteConnect;
        }

        return sendAlive();

    }


    // 向电视发送数据命令
    public String sendCommand(String commandName, String commandValue, String extra) {
        // Returns null when not connected or when no reply arrives within postAction's roughly one
        // second. Otherwise it returns the parsed response text, which may itself be null.
        String backStr = null;
        if (m_bRemoteConnect) {
            Log.v("zyd2", "sendCommand >> " + commandName);
            StringBuilder builder = new StringBuilder();
            builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
            builder.append("<action name=\"").append(SENDCOMMAND);
            // Each value is escaped; a null argument is sent as the text null.
            builder.append("\" commandName=\"").append(escapeXmlAttribute(commandName));
            builder.append("\" commandValue=\"").append(escapeXmlAttribute(commandValue)).append("\" extra=\"").append(escapeXmlAttribute(extra));
            builder.append("\" /></root>");
            if (postAction(builder.toString())) {
                backStr = m_ReadData;
            }

            Log.v("zyd2", "sendCommand << " + backStr);

        }
        return backStr;
    }


    // 发送键盘事件
    public boolean sendKeyAction(IpMessageConst.TCL_TREVENTACTION eventAction, IpMessageConst.TCL_TRKEYCODE keyCode) {
        if (!m_bRemoteConnect) {
            return false;
        }
        boolean bRet = true;
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
        builder.append("<action name=\"").append(SETKEY);
        // Enum names are written as they are, without escaping.
        builder.append("\" eventAction=\"").append(eventAction.toString()).append("\" keyCode=\"");
        builder.append(keyCode.toString()).append("\" /></root>");

        // Not acknowledged: true only means sendData reported success, not that the TV acted.
        bRet = postAction_Noack(builder.toString());

        return bRet;
    }

    // 发送文本键盘内输入信息
    public boolean sendTextInput(String words) {
        // Waits for a reply, so false also means none arrived within about one second.
        if (!m_bRemoteConnect) {
            return false;
        }

        boolean bRet = true;
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
        builder.append("<action name=\"").append(SENDTEXT).append("\" ");
        builder.append("text=\"").append(escapeXmlAttribute(words)).append("\" /></root>");

        bRet = postAction(builder.toString());

        return bRet;
    }


    /**
     * 触屏控制。
     * */
    public boolean sendTouchAction(IpMessageConst.TCL_TREVENTACTION eventAction, int x, int y) {
        if (!m_bRemoteConnect) {
            return false;
        }
        boolean bRet = true;
        // Moves are throttled: one arriving 10 ms after the last sent move returns true without
        // sending, while one at 20 ms is sent and restarts the 15 ms window.
        if (eventAction == IpMessageConst.TCL_TREVENTACTION.TR_MOVE) {
            ////要进行采样间隔保护
            if ((System.currentTimeMillis() - mLastActionTime) < 15L) {
                return true;
            } else {
                mLastActionTime = System.currentTimeMillis();
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<root>");
        builder.append("<action name=\"").append(SETEVENTMOVEACTION);
        builder.append("\" eventAction=\"").append(eventAction.toString()).append("\" x=\"");
        builder.append(x).append("\" y=\"").append(y).append("\" /></root>");

        // Moves are sent without waiting, so a stream of them does not block for a reply each;
        // other event actions wait for one.
        if (eventAction == IpMessageConst.TCL_TREVENTACTION.TR_MOVE) {
            bRet = postAction_Noack(builder.toString());
        } else {
            bRet = postAction(builder.toString());
        }


        return bRet;

    }

    // 发送心跳命令
    public boolean sendAlive() {
        if (!m_bRemoteConnect) {
            return false;
        }

        // Sends the bare text nop rather than an XML action, and waits up to 2 seconds, as 20
        // checks of 100 ms, for any reply.
        return postAction("nop", 2);

    }


    /**
     * Escapes a value for a double-quoted XML attribute: a"b<c becomes a&quot;b&lt;c. Newline,
     * carriage return and tab become character references so a parser keeps them instead of
     * normalizing them to spaces. A null value becomes the text null through String.valueOf.
     */
    private static String escapeXmlAttribute(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                case '\n': out.append("&#10;"); break;
                case '\r': out.append("&#13;"); break;
                case '\t': out.append("&#9;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * An interrupt is printed and swallowed; the sleep clears the thread's interrupt flag, and the
     * caller's wait loop goes on.
     */
    private static void delaySeconds(double s) {
        try {
            Thread.sleep((long) (s * 1000));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears m_bReadFinish like postAction does but never waits, so any reply still updates
     * m_ReadData later.
     */
    public boolean postAction_Noack(String parameters) {
        m_bReadFinish = false;
        boolean bRes = false;
        if ( socket.sendData(parameters) )
            bRes = true;

        return bRes;
    }

    /**
     * Checks the flag up to 10 times with a 100 ms sleep after each miss, so it gives up after
     * about one second. It also returns false when sendData fails.
     */
    public boolean postAction(String parameters) {
        m_bReadFinish = false;
        boolean bRes = false;
        if (socket.sendData(parameters)) {
            int iCnt = 0;
            int max_cnt = 10;
            while (iCnt++ < max_cnt) {
                if (m_bReadFinish) {
                    bRes = true;
                    break;
                }
                delaySeconds(0.1);
            }
        }

        return bRes;
    }

    //param[in] cnt: 等待应答的秒数，每100ms检查一次
    public boolean postAction(String parameters, int cnt) {
        m_bReadFinish = false;
        boolean bRes = false;
        if (socket.sendData(parameters)) {
            int iCnt = 0;
            int max_cnt = cnt * 10;
            while (iCnt++ < max_cnt) {
                if (m_bReadFinish) {
                    bRes = true;
                    break;
                }
                delaySeconds(0.1);
            }
        }

        return bRes;
    }

    /**
     * Returns the handler's response text, or null when there is none or parsing throws; errors
     * are only printed.
     */
    private String parserXml(String xml) {
        String str = null;
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which the handler compares against
        // response.
        saxFactory.setNamespaceAware(true);
        try {
            ActionXmlHandler handler = new ActionXmlHandler();
            SAXParser saxParser = saxFactory.newSAXParser();
            saxParser.parse(new InputSource(new StringReader(xml)), handler);
            str = handler.getResponse();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            System.out.println("parserXml throw ParserConfigurationException "
                    + e.getLocalizedMessage());
        } catch (SAXException e) {
            e.printStackTrace();
            System.out.println("parserXml throw SAXException "
                    + e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("parserXml throw IOException "
                    + e.getLocalizedMessage());
        }

        return str;
    }

    /**
     * Keeps the text seen while the most recent start tag is response, in any letter case. Each
     * characters call overwrites it, so it holds only the last chunk of a split text.
     */
    private class ActionXmlHandler extends DefaultHandler {
        private String mReadContent = null;
        private String mCurrentTag = null;

        // 不加载外部实体
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

        public void endDocument() throws SAXException {
            super.endDocument();
        }

        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            // Cleared on any end tag, so whitespace after the closing response tag is not taken as
            // its text.
            mCurrentTag = null;

        }

        public void startDocument() throws SAXException {
            super.startDocument();
        }

        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // 记录当前正在读取的标签
            mCurrentTag = localName;

        }

        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);

            if (mCurrentTag != null && mCurrentTag.equalsIgnoreCase("response")) {
                mReadContent = new String(ch, start, length);
            }

        }

        public String getResponse() {
            return mReadContent;
        }
    }

}
