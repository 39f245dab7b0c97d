package com.zenlavex.rf.activitys;

import android.app.Activity;

public class DeviceAddActivity extends Activity {
}
