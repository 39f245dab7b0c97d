/*
 * Empties one local table, chosen by number, before it is read again.
 */
package com.zenlavex.rf.dao;

import android.content.Context;

import com.zenlavex.rf.constat.Table;

public class VersionDao {
	private DBHelper helper;

	public VersionDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * 清空本地的某张表,重新读表之前调用
	 */
	public void delTableAllDataByTableName(int tableNo) {
		// A null where clause deletes every row in the named table.
		helper.getWritableDatabase().delete(Table.getTableNameByTableNo(tableNo), null, null);
	}
}
