/*
 * Application subclass that holds process-wide session state behind plain getters and setters:
 * server address and port, UDP IP, current gateway, floor and room positions, ammeter strings and
 * several flags. onCreate stores the application in a static field for getInstance and registers
 * the crash handler. Activities register through addActivity and removeActivity. onTerminate
 * finishes every registered activity, discards the list, resets the floor and room positions to -1
 * and raises the exit flag.
 */
package com.zenlavex.rf.application;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.zenlavex.rf.bo.Gateway;

import java.util.ArrayList;
import java.util.List;

public class ZenlavexApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns the system-created object from then on.
     */
    private static ZenlavexApplication instance;

    /**
     * Set to null by onTerminate; addActivity recreates the list if it is used after that.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * The system-created application, stored by onCreate; an instance is created only if it is
     * called before onCreate.
     */
    public static ZenlavexApplication getInstance() {
        if (instance == null) {
            instance = new ZenlavexApplication();
        }
        return instance;
    }

    private boolean loginFlag = false;

    private int activityFlag;// \u5f53\u524d\u9875\u9762\u6807\u8bc6

    /**
     * Holds -1 until setReadTableFlag is called.
     */
    private int readTableFlag = -1;

    /**
     * Default server address and port, used until setIp or setPort replaces them.
     */
    private String ip = "203.0.113.10";
    private int port = 10001;
    private String udpIp;
    private boolean lockUdpHost;
    private Gateway currentGateway;
    /**
     * Both positions start at -1 and are reset to -1 in onTerminate; as bytes they can only hold
     * -128 to 127.
     */
    private byte floorPos = -1;
    private byte roomPos = -1;
    private String gatewayId;
    private int voiceCtrlDeviceNo;
    /**
     * Becomes true in onTerminate.
     */
    private boolean exit;
    private String ammeter;
    private String firstAmmeter;
    private String secondAmmeter;
    private String ThirdAmmeter;
    private boolean isZenlavex;

    public boolean isBtnMoveFlag() {
        return btnMoveFlag;
    }

    public void setBtnMoveFlag(boolean btnMoveFlag) {
        this.btnMoveFlag = btnMoveFlag;
    }

    /**
     * Declared below its accessors, which Java allows; it starts false.
     */
    private boolean btnMoveFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before the crash handler is set up, so that anything it triggers
        // through getInstance reaches this object.
        instance = this;
        // The handler is given the application context so that it does not keep any single
        // activity alive.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // \u6ce8\u518cCrashHandler
        crashHandler.setCustomCrashHanler(getApplicationContext());
    }

    /**
     * @param activity 作用说明：添加一个activity到管理里
     */
    public void addActivity(Activity activity) {
        // Needed because onTerminate leaves the list null.
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        // contains uses equals, so registering the same activity twice keeps a single entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * @param activity 作用说明：删除一个activity在管理里
     */
    public void removeActivity(Activity activity) {
        // A null activity, a null list or an unregistered activity makes this call do nothing.
        if (activities != null && activity != null && activities.contains(activity)) {
            Log.d("", "移除" + activity);
            activities.remove(activity);
        }
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        Log.d("", "退出ViHome系统");
        // Every registered activity is finished first; the list is then cleared and dropped.
        if (activities != null) {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
            activities = null;
        }
        // When the list existed it is null by this point, so the line prints "null" followed by
        // the marker.
        System.err.println(activities + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        roomPos = -1;
        floorPos = -1;
        exit = true;
        // Only asks the runtime for a collection; it does not force one.
        System.gc();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public String getUdpIp() {
        return udpIp;
    }

    public void setUdpIp(String udpIp) {
        this.udpIp = udpIp;
    }

    public boolean isLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getActivityFlag() {
        return activityFlag;
    }

    public void setActivityFlag(int activityFlag) {
        this.activityFlag = activityFlag;
    }

    public int getReadTableFlag() {
        return readTableFlag;
    }

    public void setReadTableFlag(int readTableFlag) {
        this.readTableFlag = readTableFlag;
    }

    public boolean isLockUdpHost() {
        return lockUdpHost;
    }

    public void setLockUdpHost(boolean lockUdpHost) {
        this.lockUdpHost = lockUdpHost;
    }

    public Gateway getCurrentGateway() {
        return currentGateway;
    }

    public void setCurrentGateway(Gateway currentGateway) {
        this.currentGateway = currentGateway;
    }

    public byte getFloorPos() {
        return floorPos;
    }

    public void setFloorPos(byte floorPos) {
        this.floorPos = floorPos;
    }

    public byte getRoomPos() {
        return roomPos;
    }

    public void setRoomPos(byte roomPos) {
        this.roomPos = roomPos;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public int getVoiceCtrlDeviceNo() {
        return voiceCtrlDeviceNo;
    }

    public void setVoiceCtrlDeviceNo(int voiceCtrlDeviceNo) {
        this.voiceCtrlDeviceNo = voiceCtrlDeviceNo;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public String getAmmeter() {
        return ammeter;
    }

    public void setAmmeter(String ammeter) {
        this.ammeter = ammeter;
    }

    public String getFirstAmmeter() {
        return firstAmmeter;
    }

    public void setFirstAmmeter(String firstAmmeter) {
        this.firstAmmeter = firstAmmeter;
    }

    public String getSecondAmmeter() {
        return secondAmmeter;
    }

    public void setSecondAmmeter(String secondAmmeter) {
        this.secondAmmeter = secondAmmeter;
    }

    public String getThirdAmmeter() {
        return ThirdAmmeter;
    }

    public void setThirdAmmeter(String thirdAmmeter) {
        ThirdAmmeter = thirdAmmeter;
    }

    public boolean isZenlavex() {
        return isZenlavex;
    }

    public void setZenlavex(boolean isZenlavex) {
        this.isZenlavex = isZenlavex;
    }
}
