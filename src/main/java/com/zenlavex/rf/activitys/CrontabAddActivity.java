/*
 * Builds a timed action from a name, one device, on or off, an hour and minute, and a set of
 * weekdays, then sends it to the gateway through the TableRecordActivity request cycle. With a
 * "crontab" extra the form is prefilled and the request modifies that record; without it, a new
 * crontab number is chosen. The record is written to the local database only in onRecordSaved,
 * after the gateway accepts it, so newCrontab must hold the exact object that was sent.
 */
package com.zenlavex.rf.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zenlavex.rf.bo.Crontab;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.utils.ToastUtil;
import com.zenlavex.rf.utils.Tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加定时:名称、设备、开或关、时间和重复的星期。传入extra "crontab"时修改该定时
 */
public class CrontabAddActivity extends TableRecordActivity {
	/** 星期一到星期日的选择框,对应week的第0到第6位 */
	private static final int[] WEEK_IDS = { R.id.monday, R.id.tuesday, R.id.wednesday,
			R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday };
	private Crontab crontab;
	/**
	 * The record last sent by save. onRecordSaved stores this object, so it must stay set between
	 * the request and the reply.
	 */
	private Crontab newCrontab;
	private List<DeviceInfo> deviceInfos_list;
	private EditText name_et;
	private ListView device_lv;
	private CheckBox status_cb;
	private NumberPicker hour_np, minute_np;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crontab_add);
		// Must run before context is used below, because initReceiver is what assigns context.
		initReceiver(19, Constat.CRONTAB_ACTION);
		crontab = (Crontab) getIntent().getSerializableExtra("crontab");
		name_et = (EditText) findViewById(R.id.crontab_editname_et);
		status_cb = (CheckBox) findViewById(R.id.crontab_status_openclose_bt);
		hour_np = (NumberPicker) findViewById(R.id.hour);
		hour_np.setMaxValue(23);
		minute_np = (NumberPicker) findViewById(R.id.miniute);
		minute_np.setMaxValue(59);
		deviceInfos_list = new DeviceInfoDao(context).selAllDeviceInfo();
		List<String> names = new ArrayList<String>();
		for (DeviceInfo deviceInfo : deviceInfos_list) {
			names.add(deviceInfo.getDeviceName());
		}
		device_lv = (ListView) findViewById(R.id.listView);
		device_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		device_lv.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, names));
		if (crontab != null) {
			name_et.setText(crontab.getName());
			status_cb.setChecked(crontab.getAction() == 1);
			hour_np.setValue(crontab.getHour());
			minute_np.setValue(crontab.getMinute());
			// Week bit i maps to WEEK_IDS[i]. For example, week 5 (binary 101) checks Monday and
			// Wednesday only.
			for (int i = 0; i < 7; i++) {
				((CheckBox) findViewById(WEEK_IDS[i])).setChecked((crontab.getWeek() & (1 << i)) != 0);
			}
			// Matches the stored device number against the freshly loaded list. If that device no
			// longer exists, no row is checked and save will demand a choice.
			for (int i = 0; i < deviceInfos_list.size(); i++) {
				if (deviceInfos_list.get(i).getDeviceInfoNo() == crontab.getDeviceInfoNo()) {
					device_lv.setItemChecked(i, true);
				}
			}
		}
	}

	public void save(View v) throws UnsupportedEncodingException {
		String name = name_et.getText().toString().trim();
		if (!checkName(name, R.string.timing_name_not_null, R.string.timing_name_too_long)) {
			return;
		}
		int position = device_lv.getCheckedItemPosition();
		if (position == ListView.INVALID_POSITION) {
			ToastUtil.showToast(context, R.string.timing_device_type_must);
			return;
		}
		// Example: Monday and Wednesday checked give 1 | 4 = 5; no days checked leaves 0.
		int week = 0;
		for (int i = 0; i < 7; i++) {
			if (((CheckBox) findViewById(WEEK_IDS[i])).isChecked()) {
				week |= 1 << i;
			}
		}
		newCrontab = new Crontab();
		newCrontab.setName(name);
		newCrontab.setDeviceInfoNo(deviceInfos_list.get(position).getDeviceInfoNo());
		newCrontab.setAction(status_cb.isChecked() ? 1 : 0);
		newCrontab.setHour(hour_np.getValue());
		newCrontab.setMinute(minute_np.getValue());
		newCrontab.setWeek(week);
		if (crontab == null) {
			// The new number is derived, through Tools.getAvailableIndex, from every crontab
			// number already stored locally.
			List<Integer> crontabNos = new ArrayList<Integer>();
			for (Crontab c : new CrontabDao(context).selAllCrontab()) {
				crontabNos.add(c.getCrontabNo());
			}
			newCrontab.setCrontabNo(Tools.getAvailableIndex(crontabNos));
		} else {
			newCrontab.setCrontabNo(crontab.getCrontabNo());
			// The number was copied from the original first, so only edited fields can make the
			// two toString() texts differ. An identical form is rejected without contacting the
			// gateway.
			if (newCrontab.toString().equals(crontab.toString())) {
				ToastUtil.showToast(context, R.string.crontab_didnot_modify);
				return;
			}
		}
		// The first argument is 0 when adding and 1 when modifying.
		sendRecord(new TableManage().getTableManagementReq(crontab == null ? 0 : 1, newCrontab, "crontab"));
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onRecordSaved() {
		new CrontabDao(context).insCrontab(newCrontab);
		ToastUtil.showToast(context, crontab == null ? R.string.create_crontab_success : R.string.modify_crontab_success);
		finish();
	}

	@Override
	protected void onRecordRefused(int result) {
		ToastUtil.showToast(context, crontab == null ? R.string.create_crontab_fail : R.string.modify_crontab_fail);
	}
}
