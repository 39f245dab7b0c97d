package com.zenlavex.rf.activitys;

import android.app.Activity;

public class DeviceModifyActivity extends Activity {
}
