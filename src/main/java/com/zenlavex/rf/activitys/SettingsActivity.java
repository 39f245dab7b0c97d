package com.zenlavex.rf.activitys;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
