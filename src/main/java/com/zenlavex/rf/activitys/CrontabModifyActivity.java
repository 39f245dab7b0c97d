package com.zenlavex.rf.activitys;

import android.app.Activity;

public class CrontabModifyActivity extends Activity {
}
