package com.zenlavex.rf.activitys;

/**
 * 修改定时(extra "crontab"),见CrontabAddActivity
 */
public class CrontabModifyActivity extends CrontabAddActivity {
}
