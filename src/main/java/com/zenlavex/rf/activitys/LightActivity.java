package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.widget.SeekBar;

public class LightActivity extends Activity {

	public class DimmerLightListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
