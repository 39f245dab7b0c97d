package com.zenlavex.rf.activitys;

/**
 * 修改设备(extra "deviceInfo")的名称和所在房间,见DeviceAddActivity
 */
public class DeviceModifyActivity extends DeviceAddActivity {
}
