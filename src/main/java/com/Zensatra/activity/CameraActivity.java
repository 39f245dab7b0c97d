/*
 * Shows a live H.264 feed from the one camera assigned to the selected room and sends pan and tilt
 * commands to it. onCreate wires the buttons and a main-thread Handler, then selCameraFromRoom
 * copies the room camera's connection fields into ip, port, username and userpwd and calls
 * getVideo. getVideo's background thread runs connectCam, requestStreamCommandH264 and
 * responseStreamCommandH264, then loops reading 20-byte frame headers and payloads and feeding
 * them to the native decoder; it posts what == 0 so the Handler copies mPixel into VideoBit1. The
 * volatile isrung flag is the shared stop signal, cleared by the disconnect button, onPause and
 * selRoom. The decoder is initialised in onResume and released in onPause under the activity's
 * monitor, the same lock the decode loop holds, while each pan or tilt command uses its own
 * short-lived socket.
 */
package com.Zensatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.adapter.SelectRoomAdapter;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.Camera;
import com.zenlavex.rf.bo.Room;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.constat.ScreenPixel;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.mina.SocketType;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.PopupWindowUtil;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.utils.VibratorUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraActivity extends Activity {
    private static final String TAG = "CameraActivity";

    public static final int PT_H264 = 0x60;
    public static final int PT_G726 = 0x61;
    public static final int PT_G711 = 0x08;
    public static final int PT_DATA = 100;
    /**
     * CHANNEL2 and STREAM_TYPE3 are the values requestStreamCommandH264 puts in the livestream
     * path and the media parameter, so changing them changes which stream the camera is asked for.
     */
    public static final int CHANNEL1 = 11;
    public static final int CHANNEL2 = 12;
    public static final String STREAM_TYPE1 = "video_audio_data";// 音视频
    public static final String STREAM_TYPE2 = "video_audio";
    public static final String STREAM_TYPE3 = "video_data";
    public static final String STREAM_TYPE4 = "audio_data";
    public static final String STREAM_TYPE5 = "video";
    public static final String STREAM_TYPE6 = "audio";

    private ZenlavexApplication application;
    protected Handler mHandler;

    private Context context;
    protected RelativeLayout rl;
    private ImageView iv2;
    private CameraDao cameraDao;
    private TextView cameraRoomName_tv;// 当前房间名
    private TextView cameraName_tv;// 当前摄像头名

    private List<Room> rooms_list;// 房间列表
    private PopupWindow popupWindow;// 房间选择弹窗
    protected static int viewId = 0;

    private CameraReceiver receiver;
    private List<Button> buttons = new ArrayList<Button>();

    int width = 320;
    int height = 240;
    /**
     * Decoder output is 320 × 240 pixels at 2 bytes each, 153600 bytes, matching the RGB_565
     * layout of VideoBit1 so the Handler can copy it in one call; width and height here must agree
     * with the InitDecoder call in onResume.
     */
    byte[] mPixel = new byte[width * height * 2];
    /**
     * Wraps mPixel without copying, so the bytes DecoderNal writes into mPixel are what
     * copyPixelsFromBuffer reads.
     */
    ByteBuffer buffer = ByteBuffer.wrap(mPixel);

    /**
     * Holds the latest decoded frame; photograph saves this bitmap, so a photo shows whatever
     * frame was drawn last.
     */
    Bitmap VideoBit1 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    /**
     * Placeholder image, loaded in onCreate and shown on what == 1 whenever streaming stops.
     */
    Bitmap VideoBit = null;

    // CamSetParams方法中使用
    private String ipwan = "";
    private String ip = "";
    private int port = 0;
    private String username = "";
    private String userpwd = "";

    /**
     * Set true only when the current room has exactly one camera; getVideo refuses to start
     * without it.
     */
    boolean bcam_exist = false;

    /**
     * When true, moveCommand replaces ip with ipwan before connecting.
     */
    private boolean iswan = false;
    /**
     * Run flag shared by the UI thread and the stream thread: getVideo sets it, and clearing it
     * makes the outer, inner and decode loops stop at their next check. It is volatile so the
     * thread sees the change without locking.
     */
    private volatile boolean isrung = false;

    private Camera camera;// 当前房间摄像头

    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private int resolution;
    private String streamtype;

    static {
        // Loads the native library behind InitDecoder, UninitDecoder, DecoderNal and IsPicture
        // once, when the class is loaded, before any of those methods can be called.
        System.loadLibrary("H264Android");
    }

    public native int InitDecoder(int width, int height);

    public native int UninitDecoder();

    /**
     * The stream thread reads the return value as the number of input bytes consumed: a positive
     * value advances through the frame, zero abandons the rest of it, and a negative value also
     * clears bFindPPS.
     */
    public native int DecoderNal(byte[] in, int insize, byte[] out);

    /**
     * A return of 1 makes the stream thread post what == 0 so the frame now in mPixel is drawn.
     */
    public native int IsPicture(); // 函数是否已获取一张完整图片

    private int iTemp = 0;
    /**
     * Gates decoding: it is cleared when the stream thread starts and on a decoder error, and set
     * again when a unit of type 7 arrives, so decoding always restarts from such a unit.
     */
    private boolean bFindPPS = true;
    private int bytesRead = 0;
    /**
     * Both buffers hold 40960 bytes, the same limit recvDataH264 enforces, so a frame whose header
     * announces more is rejected instead of being read past the end.
     */
    private byte[] NalBuf = new byte[4096 * 10];
    private byte[] SockBuf = new byte[4096 * 10]; // 从socket中读出的数据

    private List<Map<String, Object>> mData;

    public int videowidth, videoheight;
    public int iaudiotype;

    /**
     * Receives each 20-byte frame header; bytes 4 to 7 carry the length that getFrameDateLenH264
     * reads.
     */
    private byte[] framehead = new byte[20];
    private int jpegdatalen;
    /**
     * True while a stream session is established; the stream thread's outer loop reconnects
     * whenever it is false.
     */
    private boolean netOk = false;

    private int h264ret = 0;

    /**
     * Reads exactly recvlen bytes into buf and returns recvlen. It returns -1 if recvlen exceeds
     * 40960, if the stream ends, or if a read fails, including the 5-second socket timeout set in
     * connectCam. A zero or negative recvlen reads nothing and returns 0. Each call stores a fresh
     * DataInputStream over the socket in in, which closeH264 later closes.
     */
    public int recvDataH264(byte[] buf, int recvlen) {
        int ret = 0;
        int curlen = 0;
        if (recvlen > 4096 * 10) {
            return -1;
        }

        try {
            in = new DataInputStream(socket.getInputStream());
            // One read may return fewer bytes than asked, so each pass asks only for the bytes
            // still missing; curlen equals recvlen when the loop ends normally.
            for (curlen = 0; curlen < recvlen; curlen += ret) {
                ret = in.read(buf, curlen, recvlen - curlen);
                if (ret < 0) {
                    // 连接已关闭
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return curlen;
    }

    /**
     * Writes the stream request on socket: a request line naming CHANNEL2 and STREAM_TYPE3, fixed
     * headers, an Authorization header, and a body holding the Cseq and Transport lines. It
     * returns 0 once the request is written and -1 on any exception. It does not read the reply,
     * so responseStreamCommandH264 must be called next on the same socket.
     */
    public int requestStreamCommandH264() {
        byte[] tmp_senddata_h264 = null;

        try {
            String getstr = String.format("GET http://%s:%d/livestream/%d?action=play&media=%s HTTP/1.1\r\n", ip, port,
                CHANNEL2, STREAM_TYPE3);
            // username and userpwd go into this header as plain text after the word Authorization,
            // unlike the Base64 Basic header that moveCommand builds.
            String authstr = String.format("Authorization: %s %s\r\n", username, userpwd);
            String cseqstr = "Cseq: 1\r\n";
            String tranportstr = cseqstr + "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n";
            String createstr = "User-Agent: HiIpcam/V100R003 VodClient/1.0.0\r\nConnection: Keep-Alive\r\nCache-Control: no-cache\r\n"
                + authstr;
            // Content-Length is the character count of tranportstr, the body after the blank line,
            // so any edit to that block updates the length with it.
            String strall = getstr + createstr + String.format("Content-Length: %d\r\n\r\n", tranportstr.length())
                + tranportstr;

            tmp_senddata_h264 = strall.getBytes();

            out = socket.getOutputStream();

            out.write(tmp_senddata_h264);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;

    }

    /**
     * Reads the reply with a single read of at most 500 bytes, so the status line, the m=video and
     * m=audio lines and the Transport line must all arrive in that first chunk. It returns 0 after
     * setting videowidth, videoheight and iaudiotype, and -1 when the status is not 200 or any
     * parsing step throws.
     */
    public int responseStreamCommandH264() {
        byte[] inbuf = new byte[500];
        int getcout = 0;
        String strdat;

        try {
            in = new DataInputStream(socket.getInputStream());

            getcout = in.read(inbuf);
            System.out.println(inbuf);
            System.out.println("getdd" + getcout);
            strdat = new String(inbuf, 0, getcout);

            Log.d("DEBUG", "inbuf count=" + getcout);

            int pos = strdat.indexOf("HTTP/1.1 200 OK");
            if (pos >= 0) {
                int videoIndex = strdat.indexOf("m=video");
                int audioIndex = strdat.indexOf("\r\nm=audio");
                int tranportIndex = strdat.indexOf("\r\nTransport");
                if (videoIndex > 0 || audioIndex > 0 || tranportIndex > 0) {
                    // The video slice ends at the CRLF before m=audio. Splitting on '/' and taking
                    // fields 2 and 3 means that text such as 'm=video x/y/640/480' gives
                    // videowidth 640 and videoheight 480.
                    String videoStr = strdat.substring(videoIndex, audioIndex);
                    String[] videoStrArr = videoStr.split("\\/");

                    videowidth = Integer.parseInt(videoStrArr[2]);
                    videoheight = Integer.parseInt(videoStrArr[3]);
                    System.out.println("videowidth: " + videowidth + " videoheight: " + videoheight);
                    String audioTypeStr = strdat.substring(audioIndex, tranportIndex);
                    // The audio slice starts with the CRLF and 'm=audio', so after splitting on
                    // spaces, index 1 is the first token after 'm=audio'. For text '... m=audio 97
                    // ...' it parses 97.
                    String[] audioTypeStrArr = audioTypeStr.split("\\ ");
                    iaudiotype = Integer.parseInt(audioTypeStrArr[1]);// 音频类型
                    System.out.println("audiotype: " + iaudiotype);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * Derives the payload length from the header already read into framehead, then reads that many
     * bytes into framedata; the result is recvDataH264's byte count or -1.
     */
    public int GetFrameDataH264(byte[] framedata, byte[] framehead) {
        try {
            int jpegbuflen = getFrameDateLenH264(framehead);
            return recvDataH264(framedata, jpegbuflen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int byte2intH264(byte[] res) {
        // Assembles four bytes little-endian, with res[0] lowest. The third term shifts res[2] to
        // the top and back down without sign, so its sign bit cannot spill into the highest byte.
        // For res = {0x0C, 0x04, 0x00, 0x00} the result is 0x040C, 1036.
        return (res[0] & 0xff) | ((res[1] << 8) & 0xff00) | ((res[2] << 24) >>> 8) | (res[3] << 24);
    }

    /**
     * Returns 0 only when all 20 header bytes were read; -1 ends the stream thread's inner loop,
     * which closes the socket and reconnects.
     */
    public int GetheadH264(byte[] framehead) {
        try {
            if (recvDataH264(framehead, 20) == 20) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * framehead bytes 4 to 7 are stored high byte first, so they are reversed into aResult before
     * byte2intH264 reads them low byte first; 12 is then subtracted to get the payload length. For
     * example, bytes 00 00 04 0C give 1036, so 1024 bytes are read into SockBuf.
     */
    public int getFrameDateLenH264(byte[] framehead) {
        byte[] aResult = new byte[4];
        int jpegdatalen = 0;
        try {
            aResult[3] = framehead[4];
            aResult[2] = framehead[5];
            aResult[1] = framehead[6];
            aResult[0] = framehead[7];

            jpegdatalen = byte2intH264(aResult);

            jpegdatalen -= 12;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return jpegdatalen;
    }

    /**
     * Called after a failed request, a failed reply or a broken frame loop, so that the next
     * connectCam starts on a fresh socket; callers reset netOk themselves.
     */
    public void closeH264() {

        try {
            // in is only assigned once a read has happened, and in getVideo's call order the
            // request is always written before any read, so out is set by then as well.
            if (socket != null && in != null) {
                in.close();
                out.close();
            }
            // 未读过流的socket也要关闭
            if (socket != null) {
                socket.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only stores the four values that connectCam, the stream request and moveCommand use; no
     * connection is opened here.
     */
    public void CamSetParams(String aip, int aport, String ausername, String auserpwd) {
        ip = aip;
        port = aport;
        username = ausername;
        userpwd = auserpwd;
    }

    // 登录设备
    public int connectCam() {
        // Picks the address by MinaService's socket type: on UDP the camera's stored IP is used,
        // otherwise the camera URL goes through ddns. It then connects with a 5-second connect
        // timeout and sets a 5-second read timeout that bounds every later stream read. It returns
        // 0 once connected and -1 if both attempts fail, and it needs camera to be set first.
        try {

            // 内网或外网
            if (MinaService.getSocketType() == SocketType.UDP) {// 使用内网ip登录
                Log.d(TAG, "使用内网ip登录");
                ip = camera.getIp().trim();
            } else {// 使用域名登录
                Log.d(TAG, "使用域名登录");
                ip = ddns(camera.getUrl().trim());
            }
            Log.d("网络", ip + "  :" + port);
            InetAddress addr = InetAddress.getByName(ip);

            socket = null;

            socket = new Socket();
            SocketAddress remoteAddr = new InetSocketAddress(addr, port);
            socket.connect(remoteAddr, 5000);
            socket.setSoTimeout(5000);

        } catch (Exception e) {
            e.printStackTrace();
            // The retry builds InetSocketAddress from the ip string, so a failure in getByName
            // above still gets one more attempt through that class's own lookup.
            try {
                socket = new Socket();
                SocketAddress remoteAddr = new InetSocketAddress(ip, port);
                socket.connect(remoteAddr, 5000);
                socket.setSoTimeout(5000);
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }
        return 0;
    }

    /**
     * Base64-encodes the first inbuflen bytes of Inbuf into Outbuf using the alphabet in tablestr:
     * four output characters per three input bytes, padded with '=' to a multiple of four, then a
     * 0 byte. It returns the number of encoded characters, not counting that 0, so Outbuf needs at
     * least 4 × ceil(inbuflen / 3) + 1 bytes.
     */
    public int encodeStr(byte[] Inbuf, int inbuflen, byte[] Outbuf) {
        byte[] table;
        String tablestr = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        table = tablestr.getBytes();

        short tmp1, tmp2;
        int k;
        int i;
        int nInLen = inbuflen;
        int IndexOut = 0;

        k = nInLen / 3;

        for (i = 0; i < k; i++) {
            byte c80 = Inbuf[i * 3];
            byte c81 = Inbuf[i * 3 + 1];
            byte c82 = Inbuf[i * 3 + 2];
            // Each full group splits 24 bits into four 6-bit indexes: the top 6 bits of c80, the
            // low 2 of c80 with the top 4 of c81, the low 4 of c81 with the top 2 of c82, and the
            // low 6 of c82. For 'Man', 0x4D 0x61 0x6E, the indexes are 19, 22, 5 and 46, giving
            // 'TWFu'.
            tmp1 = (short) ((c80 << 8) | c81);
            tmp2 = (short) ((c81 << 8) | c82);
            tmp1 = (short) ((tmp1 >> 4) & 0x3f);
            tmp2 = (short) ((tmp2 >> 6) & 0x3f);
            Outbuf[IndexOut] = table[c80 >> 2];
            IndexOut++;
            Outbuf[IndexOut] = table[tmp1];
            IndexOut++;
            Outbuf[IndexOut] = table[tmp2];
            IndexOut++;
            Outbuf[IndexOut] = table[c82 & 0x3f];
            IndexOut++;
        }

        if (nInLen % 3 == 0) {
            Outbuf[IndexOut] = 0;
        } else {
            // One leftover byte gives two characters and '==', and two leftover bytes give three
            // characters and one '='. For 'Ma' the result is 'TWE='.
            k = nInLen % 3;
            i = nInLen / 3;
            byte c80 = Inbuf[i * 3];
            if (k == 1) {
                Outbuf[IndexOut] = table[(c80 >> 2) & 0x3f];
                IndexOut++;
                Outbuf[IndexOut] = table[(c80 << 4) & 0x3f];
                IndexOut++;

                Outbuf[IndexOut] = (byte) '=';
                IndexOut++;
                Outbuf[IndexOut] = (byte) '=';
                IndexOut++;
            } else {
                byte c81 = Inbuf[i * 3 + 1];
                tmp1 = (short) ((c80 << 8) | c81);
                tmp1 = (short) ((tmp1 >> 4) & 0x3f);

                Outbuf[IndexOut] = table[(c80 >> 2) & 0x3f];
                IndexOut++;
                Outbuf[IndexOut] = table[tmp1];
                IndexOut++;
                Outbuf[IndexOut] = table[(c81 << 2) & 0x3f];
                IndexOut++;
                Outbuf[IndexOut] = (byte) '=';
                IndexOut++; // 如果只余下两个字节则在后面补一个'='号
            }
            Outbuf[IndexOut] = 0;
        }

        return IndexOut;

    }

    /**
     * Sends one pan or tilt request on its own socket and returns 0 only if the first 512 bytes of
     * the reply contain 'HTTP/1.0 200 OK'. While no stream is running it posts what == 6 and
     * returns -1, so commands are only accepted after getVideo. comtype values 0 to 3 select the
     * up, down, left and right paths.
     */
    public int moveCommand(int comtype) {
        String movestr = null;
        int pos;

        if (!isrung) {
            Message msg = new Message();
            msg.what = 6;
            mHandler.sendMessage(msg);
            return -1;
        }

        Socket socket_tmp;

        try {

            // 内网或外网
            if (iswan) {
                ip = ipwan;
            }

            // Connects the same way connectCam does, with 5-second connect and read timeouts and
            // one retry through InetSocketAddress(ip, port), but on a separate socket so the
            // stream socket is left alone.
            InetAddress addr = InetAddress.getByName(ip);

            socket_tmp = new Socket();
            SocketAddress remoteAddr = new InetSocketAddress(addr, port);
            socket_tmp.connect(remoteAddr, 5000);
            socket_tmp.setSoTimeout(5000);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                socket_tmp = new Socket();
                SocketAddress remoteAddr = new InetSocketAddress(ip, port);
                socket_tmp.connect(remoteAddr, 5000);
                socket_tmp.setSoTimeout(5000);
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        switch (comtype) {
            case 0:
                movestr = "ptzup.cgi";
                break;
            case 1:
                movestr = "ptzdown.cgi";
                break;
            case 2:
                movestr = "ptzleft.cgi";
                break;
            case 3:
                movestr = "ptzright.cgi";
                break;
        }

        // The request line and Host header are followed directly by the encoded credentials and a
        // blank line, joined as bytes below; str1.length() equals its byte count only while every
        // character in it is a single byte.
        String str1 = String.format("GET /web/cgi-bin/hi3510/%s? HTTP/1.1\r\n" + "Host: %s:%d\r\n"
            + "Authorization: Basic ", movestr, ip, port);

        byte[] str1Data = str1.getBytes();
        int str1DataLen = str1.length();

        // Basic认证内容 "用户名:密码" 经Base64编码
        String qxstr = String.format("%s:%s", username, userpwd);
        int qxstrlen = qxstr.length();
        byte[] qxstrInData = qxstr.getBytes();
        byte[] qxstrOutData = new byte[128];
        // qxstrOutData holds 128 bytes, so 'user:password' fits if it is at most 93 characters,
        // including the 0 that encodeStr writes after the encoded text.
        int qxstrOutDataLen = encodeStr(qxstrInData, qxstrlen, qxstrOutData);

        String str2 = "\r\n\r\n";
        byte[] str2Data = str2.getBytes();
        int str2Datalen = str2.length();

        // Only qxstrOutDataLen encoded characters are copied, so the trailing 0 from encodeStr
        // never reaches the socket.
        byte[] sendData = new byte[str1DataLen + qxstrOutDataLen + str2Datalen];
        System.arraycopy(str1Data, 0, sendData, 0, str1DataLen);
        System.arraycopy(qxstrOutData, 0, sendData, str1DataLen, qxstrOutDataLen);
        System.arraycopy(str2Data, 0, sendData, str1DataLen + qxstrOutDataLen, str2Datalen);

        OutputStream out_tmp;
        try {
            out_tmp = socket_tmp.getOutputStream();
            out_tmp.write(sendData);
            out_tmp.flush();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                socket_tmp.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return -1;
        }

        byte[] buf = new byte[512];
        DataInputStream ins = null;
        String resultstr;
        try {
            ins = new DataInputStream(socket_tmp.getInputStream());
            // A single read, so the status check below only sees the first chunk of the reply, up
            // to 512 bytes.
            ins.read(buf);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (socket_tmp != null && out_tmp != null) {
                    out_tmp.close();
                    socket_tmp.close();
                }

            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return -1;
        }

        // 一次命令一个连接,读完回应即关闭
        try {
            socket_tmp.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultstr = new String(buf);
        // This reply must carry HTTP/1.0, while responseStreamCommandH264 looks for HTTP/1.1; any
        // other status line fails the command.
        pos = resultstr.indexOf("HTTP/1.0 200 OK");
        if (pos < 0) {
            return -1;
        }

        return 0;
    }

    /**
     * Order matters here: mHandler must be assigned before selCameraFromRoom at the end, because
     * that call posts messages through it and may start the stream thread, which posts to it as
     * well.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        Log.d(TAG, "CameraActivity onCreate");

        cameraDao = new CameraDao(this);

        // The same flag value is set again in onResume, so it is restored whenever the activity
        // returns to the foreground.
        application = ZenlavexApplication.getInstance();
        application.setActivityFlag(7);

        receiver = new CameraReceiver();
        // Registered for Constat.CAMERA_ACTION here and unregistered in onDestroy;
        // CameraReceiver's onReceive takes no action.
        BroadcastUtil.recBroadcast(receiver, this, Constat.CAMERA_ACTION);

        context = this;
        iv2 = (ImageView) findViewById(R.id.jpgview);
        // Loaded before any handler message can ask for it, since what == 1 shows this bitmap.
        VideoBit = BitmapFactory.decodeResource(getResources(), R.drawable.camera);

        Button connect_ib = (Button) findViewById(R.id.connect_ib);
        connect_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VibratorUtil vibratorUtil = new VibratorUtil();
                vibratorUtil.setVirbrator(CameraActivity.this);

                // getVideo does nothing while a stream is running, so repeated taps do not start
                // extra threads.
                getVideo();
            }
        });

        Button disconnect_ib = (Button) findViewById(R.id.disconnect_ib);
        disconnect_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VibratorUtil vibratorUtil = new VibratorUtil();
                vibratorUtil.setVirbrator(CameraActivity.this);

                // Clearing isrung makes the stream thread leave its loops and close its socket,
                // and what == 1 swaps the view back to the placeholder.
                isrung = false;
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });

        ImageButton up_ib = (ImageButton) findViewById(R.id.up_ib);
        up_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VibratorUtil vibratorUtil = new VibratorUtil();
                vibratorUtil.setVirbrator(CameraActivity.this);

                try {
                    // moveCommand can block on the network for up to the socket timeouts, so each
                    // press runs it on a new thread instead of the UI thread; the other three
                    // direction buttons do the same.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            moveCommand(0);// 上
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton down_ib = (ImageButton) findViewById(R.id.down_ib);
        down_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VibratorUtil vibratorUtil = new VibratorUtil();
                vibratorUtil.setVirbrator(CameraActivity.this);

                try {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            moveCommand(1);// 下
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton left_ib = (ImageButton) findViewById(R.id.left_ib);
        left_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VibratorUtil vibratorUtil = new VibratorUtil();
                vibratorUtil.setVirbrator(CameraActivity.this);

                try {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            moveCommand(2);// 左
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton right_ib = (ImageButton) findViewById(R.id.right_ib);
        right_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VibratorUtil vibratorUtil = new VibratorUtil();
                vibratorUtil.setVirbrator(CameraActivity.this);

                try {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            moveCommand(3);// 右
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 更新UIMsg
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes shared by every sender: 0 draws a decoded frame, 1 shows the
                // placeholder, and 2, 3, 4, 5, 6, 7 and 0xff only show toasts about camera lookup
                // or connection state.
                switch (msg.what) {
                    case 0:

                        // Frames that arrive after isrung is cleared are dropped, so they cannot
                        // overwrite the placeholder that what == 1 shows.
                        if (!isrung) {
                            return;
                        }
                        if (VideoBit1 == null) {
                            break;
                        }

                        try {
                            // copyPixelsFromBuffer reads from the buffer's current position and
                            // advances it, so the position is reset to 0 before every frame.
                            buffer.rewind();
                            VideoBit1.copyPixelsFromBuffer(buffer);
                            iv2.setImageBitmap(VideoBit1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                        iv2.postInvalidate();

                        break;

                    case 1:
                        if (VideoBit == null) {
                            break;
                        }

                        try {
                            iv2.setImageBitmap(VideoBit);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                        iv2.postInvalidate();
                        break;

                    case 2:
                        Toast.makeText(CameraActivity.this, R.string.room_have_cameras_error, Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        Toast.makeText(CameraActivity.this, R.string.room_not_have_camera, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(CameraActivity.this, R.string.camera_has_set, Toast.LENGTH_SHORT).show();
                        break;

                    case 5:
                        Toast.makeText(CameraActivity.this, R.string.camera_connecting, Toast.LENGTH_SHORT).show();
                        break;

                    case 6:
                        Toast.makeText(CameraActivity.this, R.string.camera_not_connected, Toast.LENGTH_SHORT).show();
                        break;

                    case 7:
                        ToastUtil.showToast(CameraActivity.this, R.string.fail);
                        break;

                    case 0xff:
                        ToastUtil.showToast(CameraActivity.this, R.string.room_not_have_camera);
                        break;
                }
            }

        };

        // 初始化所有房间列表
        rooms_list = new RoomDao(context).selAllRoom();

        cameraRoomName_tv = (TextView) findViewById(R.id.cameraRoomName_tv);
        cameraName_tv = (TextView) findViewById(R.id.cameraName_tv);
        // Constat.ROOMNO is static and outlives this activity; -1 means no room has been chosen
        // yet, so the first stored room and its first camera label the screen. selCameraFromRoom
        // below then loads that room's camera again and starts streaming.
        if (Constat.ROOMNO == -1) {// 如果是第一次进来.
            if (rooms_list.size() > 0) {
                Constat.ROOMNO = rooms_list.get(0).getRoomNo();
                List<Camera> cameraList = cameraDao.selCameraFromRoomNo(Constat.ROOMNO);// 房间摄像头
                if (cameraList.size() > 0) {
                    camera = cameraList.get(0);
                    Room room = rooms_list.get(0);
                    cameraRoomName_tv.setText(room.getName());
                    cameraName_tv.setText(camera.getName());
                }
            }

        }
        selCameraFromRoom();
    }

    @Override
    public void onResume() {
        super.onResume();
        application.setActivityFlag(7);
        // InitDecoder runs on every resume because onPause always releases the decoder, and its
        // size must match the 320 × 240 mPixel buffer. Streaming is not restarted here, so
        // getVideo has to be called again.
        int width = 320;
        int height = 240;
        InitDecoder(width, height);

    }

    /**
     * Starts at most one stream thread: with no camera it posts what == 3, and while isrung is
     * true it does nothing. isrung is set before the thread starts, so a second call cannot start
     * another thread in between.
     */
    public void getVideo() {
        // 摄像头不存在
        if (bcam_exist == false) {
            Message msg = new Message();
            msg.what = 3;
            mHandler.sendMessage(msg);
            return;
        }

        if (bcam_exist && !isrung) {
            Message msg = new Message();
            msg.what = 5;
            mHandler.sendMessage(msg);
            isrung = true;
            // 启动线程
            new Thread(new Runnable() {
                // Payload length of the current frame, taken from its header before the payload is
                // read.
                private int cout;

                // The outer loop sets up a session (connect, send the request, parse the reply)
                // and retries every 800 ms on failure. The inner loop reads and decodes one frame
                // per pass, and any read failure closes the socket and falls back to the outer
                // loop. Both loops end when isrung is cleared.
                public void run() {
                    isrung = true;
                    // Cleared at thread start, so nothing is decoded until a type-7 unit arrives
                    // during this run.
                    bFindPPS = false;
                    System.out.println("start--fsdf");

                    netOk = false;

                    while (isrung && !Thread.currentThread().isInterrupted()) {

                        // connectCam is only tried while no session exists; if it fails, netOk
                        // stays false and the thread waits 800 ms before the next attempt.
                        if (netOk == false && connectCam() == 0) { // 摄像头连接 成功
                            if (requestStreamCommandH264() == 0) // 请求流 成功
                            {
                                if (responseStreamCommandH264() == -1) // 流Head 接收 失败
                                {
                                    netOk = false;
                                    closeH264(); // 退出
                                } else
                                // 可以接收
                                {
                                    netOk = true;
                                }
                            } else {

                                netOk = false;
                                closeH264();
                            }
                        } else {

                            netOk = false;

                        }
                        if (netOk == false) {
                            // 重新登陆调试
                            try {
                                Thread.sleep(800);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        while (isrung && !Thread.currentThread().isInterrupted()) {
                            System.out.println("start------------------------------------ ");

                            // 取帧头信息
                            h264ret = GetheadH264(framehead);
                            // A failed header read breaks out to close the socket and reconnect
                            // instead of reading on from the same position.
                            if (h264ret == -1) {
                                System.out.println("recv fail2 ");

                                break;
                            }

                            // The same length GetFrameDataH264 computes, kept here as the number
                            // of bytes the decode loop will feed.
                            cout = getFrameDateLenH264(framehead);

                            System.out.println("Get  " + cout);

                            // 取帧数据
                            h264ret = GetFrameDataH264(SockBuf, framehead);

                            if (h264ret == -1) {
                                System.out.println("recv fail1 ");

                                break;
                            }

                            // Byte 4 is taken as the unit header after a 4-byte start code; its
                            // low 5 bits are the H.264 unit type, and type 7 is a sequence
                            // parameter set.
                            byte type = (byte) (SockBuf[4] & 0x1f);

                            System.out.println("Get Type " + type);
                            if (type == 7) // SPS或PPS
                            {
                                bFindPPS = true;
                            }

                            if (bFindPPS) {
                                int readpos = 0;
                                // Feeds the frame in pieces: DecoderNal consumes iTemp bytes from
                                // the front, and the rest is copied to the start of NalBuf and fed
                                // again until none remain. For example, with 1024 bytes and a
                                // first call that consumes 600, the next call gets the remaining
                                // 424 bytes starting at readpos 600.
                                bytesRead = cout;
                                // onPause在isrung为false后持此锁释放解码器
                                synchronized (CameraActivity.this) {
                                    // isrung is checked again under the lock, so once onPause has
                                    // cleared it and taken the lock to call UninitDecoder, no
                                    // further DecoderNal call can follow.
                                    while (isrung && bytesRead > 0) {
                                        System.arraycopy(SockBuf, readpos, NalBuf, 0, bytesRead);

                                        iTemp = DecoderNal(NalBuf, bytesRead, mPixel);
                                        if (IsPicture() == 1) {
                                            Message msg = new Message();
                                            msg.what = 0;
                                            mHandler.sendMessage(msg);
                                            System.out.println("show------------------------------" + iTemp + " "
                                                + bytesRead);
                                        }

                                        if (iTemp > 0) {
                                            bytesRead -= iTemp;
                                            readpos += iTemp;
                                        } else {
                                            if (iTemp < 0) {
                                                bFindPPS = false;
                                            }

                                            // 解码器未消耗数据，放弃本帧
                                            break;
                                        }
                                    }
                                }
                            }

                        }

                        // Reached when a frame read fails or isrung is cleared; the socket is
                        // closed before the wait so the next outer pass reconnects from scratch.
                        closeH264();
                        netOk = false;

                        System.out.println("tuichu------------------------------" + iTemp + " " + bytesRead);

                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                    // Leaves isrung false once the thread ends, including after an interrupt, so
                    // getVideo can start a new thread.
                    isrung = false;

                }

            }).start();
        }

    }

    /**
     * Stops streaming and releases the decoder. isrung is cleared first, the 500 ms sleep gives
     * the thread time to leave its read and decode, and UninitDecoder runs under the same monitor
     * the decode loop holds, so it cannot release the decoder in the middle of a call.
     */
    @Override
    public void onPause() {
        isrung = false;

        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);

        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }

        super.onPause();
        synchronized (this) {
            UninitDecoder();
        }
        System.gc();
    }

    /**
     * 选择房间弹窗
     *
     * @param v
     */
    public void selectRoom(View v) {
        // room表无数据不弹出弹窗
        if (rooms_list == null || rooms_list.size() == 0) {
            ToastUtil.showToast(context, R.string.noRoom);
            Log.e(TAG, "没有房间");
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.select_room_popup, null);
        ListView selectRoom_lv = (ListView) view.findViewById(R.id.selectRoom_lv);

        SelectRoomAdapter selectRoomAdapter = new SelectRoomAdapter(context, rooms_list);
        selectRoom_lv.setAdapter(selectRoomAdapter);

        // Popup position and size are scaled from a 960 × 640 reference layout. On a 1920 × 1080
        // screen, x is 1920 × 692 / 960 = 1384 and y is 1080 × 66 / 640 = 111 after integer
        // division, with width 508 and height 406.
        int x = ScreenPixel.SCREEN_WIDTH * 692 / 960;
        int y = ScreenPixel.SCREEN_HEIGHT * 66 / 640;
        int width = ScreenPixel.SCREEN_WIDTH * 254 / 960;
        int height = ScreenPixel.SCREEN_HEIGHT * 241 / 640;
        popupWindow = null;

        // 创建窗口
        popupWindow = new PopupWindow(view, width, height);
        PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.drawable.popup_bg));
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);

    }

    /**
     * Expects the clicked view's tag to be an Integer index into rooms_list. It switches
     * Constat.ROOMNO, closes the popup and stops any running stream, then looks up the room's
     * camera as selCameraFromRoom does, but also updates both labels.
     */
    public void selRoom(View v) {
        Log.d(TAG, "start selRoom");
        // 点击房间弹出房间摄像头
        int position = (Integer) v.getTag();
        Room room = rooms_list.get(position);
        Constat.ROOMNO = room.getRoomNo();
        cameraName_tv.setText("");
        cameraRoomName_tv.setText(room.getName());
        PopupWindowUtil.disPopup(popupWindow);
        // Waits 1 s on the UI thread after clearing isrung, so the old thread can leave its loops
        // before a new stream starts; otherwise both would share socket and the decoder buffers.
        if (isrung) {
            isrung = false;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            bcam_exist = false;
            Message msg1 = new Message();
            msg1.what = 1;
            mHandler.sendMessage(msg1);
        }

        List<Camera> cameraList = cameraDao.selCameraFromRoomNo(Constat.ROOMNO);// 房间摄像头

        // Exactly one camera per room is expected: more than one posts what == 2, none posts 0xff,
        // and both cases leave camera null without starting a stream.
        if (cameraList.size() > 1) {
            camera = null;
            Log.d(TAG, "数据异常，当前房间的摄像头数量大于1");
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);

        } else if (cameraList.size() == 0) {
            camera = null;
            Log.d(TAG, "此房间没有摄像头");
            Message msg = new Message();
            msg.what = 0xff;
            mHandler.sendMessage(msg);

        } else { // 摄像头存在
            bcam_exist = true;
            Message msg = new Message();
            msg.what = 5;
            mHandler.sendMessage(msg);

            camera = cameraList.get(0);

            ip = camera.getIp().trim();
            port = camera.getPort();
            username = camera.getUser().trim();
            userpwd = camera.getPassword().trim();
            cameraRoomName_tv.setText(room.getName());
            cameraName_tv.setText(camera.getName());
            // Streaming starts at once for the new room's camera.
            getVideo();
            Log.d(TAG, camera.toString());
        }

        Log.d(TAG, "end selCameraFromRoom");

    }

    /**
     * 返回MainActivity
     *
     * @param v
     */
    public void back(View v) {
        onDestroy();
        finish();
    }

    /**
     * 接收广播
     *
     */
    private class CameraReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * 将域名解析为IP地址
     *
     * @return IP地址，解析失败时返回原值
     */
    public static String ddns(String ip) {
        // Names containing '.nwsvr' after the first character are looked up through an HTTP query
        // on port 80 of that host, and any other name is resolved by DNS to its dotted address.
        // Every failure returns the input unchanged, so callers always get a string to connect to.
        final String exceptionStr = ".nwsvr";
        String resIp = ip;
        int index_tmp = 0;

        index_tmp = ip.toLowerCase().indexOf(exceptionStr);

        // The check is > 0 rather than >= 0, so a name that starts with '.nwsvr' goes down the DNS
        // path.
        if (index_tmp > 0) {
        } else {
            try {
                InetAddress addr_tmp = InetAddress.getByName(ip);
                resIp = addr_tmp.getHostAddress();
            } catch (UnknownHostException e) {
                Log.d("222", resIp);
                return resIp;
            }
            return resIp;
        }

        Socket socket_tmp = null;

        try {
            InetAddress addr_tmp = InetAddress.getByName(ip);
            socket_tmp = new Socket();
            Log.d("DEBUG", addr_tmp.getHostAddress());
            // The port is fixed at 80 and does not depend on the camera's port.
            SocketAddress remoteAddr_tmp = new InetSocketAddress(addr_tmp, 80);
            socket_tmp.connect(remoteAddr_tmp, 5000);
            socket_tmp.setSoTimeout(5000);

        } catch (Exception e) {
            e.printStackTrace();
            return resIp;
        }

        // The id sent is everything before '.nwsvr'; for 'abc.nwsvr.x' it is 'abc'.
        String name = ip.substring(0, index_tmp);
        String send_str = String.format("GET /api/getdevinfo.asp?id=%s HTTP/1.1\r\nUser-Agent:MyIP\r\nHost:%s\r\n\r\n",
            name, ip);
        Log.d("DEBUG", send_str);
        byte[] sbyte = send_str.getBytes();

        OutputStream out_tmp = null;
        try {
            out_tmp = socket_tmp.getOutputStream();
            out_tmp.write(sbyte);
            out_tmp.flush();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (socket_tmp != null) {
                    socket_tmp.close();
                }

            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return resIp;
        }

        byte[] inbuf = new byte[512];
        DataInputStream in_tmp;
        int recvcout = 0;
        try {
            in_tmp = new DataInputStream(socket_tmp.getInputStream());
            // One read of up to 512 bytes, so only the first chunk of the reply is parsed.
            recvcout = in_tmp.read(inbuf);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (socket_tmp != null) {
                    socket_tmp.close();
                }

                if (out_tmp != null) {
                    out_tmp.close();
                }

            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return resIp;
        }

        String strdat = new String(inbuf, 0, recvcout);
        Log.d("DEBUG", strdat);

        // The reply is cut at the first 'GES' and split on the single character with code 0x05,
        // and the fourth field becomes the result; if either marker is missing, the input is
        // returned.
        byte sByte[] = new byte[1];
        sByte[0] = 0x05;
        String s = new String(sByte);
        System.out.println(strdat);
        int i = strdat.indexOf("GES");
        if (i > 0) {
            String jss = strdat.substring(i);
            int j = jss.indexOf(s);
            if (j > 0) {
                String[] groups = jss.split(s);
                resIp = groups[3];
            }
        }

        try {
            if (socket_tmp != null) {
                socket_tmp.close();
            }

            if (in_tmp != null) {
                in_tmp.close();
            }

            if (out_tmp != null) {
                out_tmp.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("111", resIp);
        return resIp;
    }

    /**
     * Runs once from onCreate after Constat.ROOMNO has been chosen. With one camera it copies the
     * connection fields and calls getVideo; with zero or several it posts a toast code and leaves
     * camera null.
     */
    private void selCameraFromRoom() {
        Log.d(TAG, "start selCameraFromRoom");

        List<Camera> cameraList = cameraDao.selCameraFromRoomNo(Constat.ROOMNO);// 房间摄像头

        if (cameraList.size() > 1) {
            camera = null;
            Log.d(TAG, "数据异常，当前房间的摄像头数量大于1");
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);

        } else if (cameraList.size() == 0) {
            camera = null;
            Log.d(TAG, "此房间没有摄像头");
            Message msg = new Message();
            msg.what = 0xff;
            mHandler.sendMessage(msg);

        } else { // 摄像头存在
            bcam_exist = true;
            Message msg = new Message();
            msg.what = 5;
            mHandler.sendMessage(msg);

            camera = cameraList.get(0);

            ip = camera.getIp().trim();
            port = camera.getPort();
            username = camera.getUser().trim();
            userpwd = camera.getPassword().trim();

            getVideo();
            Log.d(TAG, camera.toString());
        }

        Log.d(TAG, "end selCameraFromRoom");
    }

    /**
     * 拍照
     *
     * @param view
     */
    public void photograph(View view) {
        // Saves the current VideoBit1 frame as item plus a timestamp plus .jpg in the external
        // storage root after the user confirms in a dialog; it does nothing if storage is not
        // mounted.
        String sdPath = this.getSDPath();
        // 没有SD卡时getSDPath已提示
        if (sdPath == null) {
            return;
        }
        String fileName = sdPath + "/item" + this.getCurrentTime() + ".jpg";
        try {
            this.saveBitmapToFile(VideoBit1, fileName);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getCurrentTime() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        // Time.month counts from 0, so 1 is added; the fields are not zero-padded, so the length
        // of the name varies.
        int month = t.month + 1;
        int day = t.monthDay;
        int hour = t.hour; // 0-23
        int minute = t.minute;
        int second = t.second;
        String currentTime = year + "_" + month + "_" + day + "_" + hour + "_" + minute + "_" + second;

        return currentTime;
    }

    public void saveBitmapToFile(final Bitmap bitmap, final String fileName) throws IOException {
        // The file is created as soon as this stream opens, before the user answers, which is why
        // the cancel path closes the stream and deletes the file.
        final FileOutputStream fos = new FileOutputStream(fileName);
        Dialog alertDialog = new AlertDialog.Builder(CameraActivity.this)
            .setTitle(R.string.camera_is_takephoto)

            .setMessage(R.string.camera_is_save)

            .setPositiveButton(R.string.camera_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (bitmap != null && fos != null) {
                            // Written as JPEG at quality 100; the finally block flushes and closes
                            // the stream whether or not a bitmap was written.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            ToastUtil.showToast(context, "存储路径为:" + getSDPath());
                        } else {
                            Log.d(TAG, "saveBitmapToFile()-bitmap == null || fos == null");
                            ToastUtil.showToast(context, R.string.camera_photo_fail);
                        }
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
            })
            .setNegativeButton(R.string.camera_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 不保存:关闭并删除已建的空文件
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    new File(fileName).delete();
                }
            })
            .create();
        alertDialog.show();

    }

    /**
     * 获取SD卡路径
     *
     * @return SD卡根目录
     */
    public String getSDPath() {
        File sdDir = null;
        // Returns null after showing a toast unless external storage is mounted, and photograph
        // stops on that null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            ToastUtil.showToast(context, R.string.camera_no_sdcard);
        }
        return sdDir == null ? null : sdDir.toString();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Pairs with the receiver registration in onCreate.
        BroadcastUtil.unregisterBroadcast(receiver, this);
        super.onDestroy();
        finish();
    }
}
