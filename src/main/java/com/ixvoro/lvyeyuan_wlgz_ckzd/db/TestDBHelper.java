/*
 * Wraps the MyDBHelper database in per-call operations. insert, delete, update and query each open
 * a writable connection through opendb, run one statement and close it with closedb. The
 * sqlitedatabase field is shared state that opendb replaces on every call, so closedb acts on the
 * connection opened last. Query rows reach the caller through a queryResult callback while the
 * cursor is still open.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoro.lvyeyuan_wlgz_ckzd.util.ShowDialog;

public class TestDBHelper {
	Context context;
	MyDBHelper dbhelper;
	public SQLiteDatabase sqlitedatabase;

	public TestDBHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 打开数据库
	 * **/
	public void opendb(Context context) {
		dbhelper = new MyDBHelper(context);
		sqlitedatabase = dbhelper.getWritableDatabase();
	}

	/**
	 * 数据库关闭
	 * **/
	public void closedb(Context context) {
		// 确定数据库是开着的
		if (sqlitedatabase.isOpen()) {
			sqlitedatabase.close();
		}

	}

	/**
	 * 把数据插入
	 * **/
	public void insert(String tablename, String[] key, String[] valus) {
		// Keys and values pair up by index, so two keys with three values would leave a value
		// without a column; such input only shows a toast and writes nothing.
		if (key.length != valus.length) {
			ShowDialog.showToast(context, "添加数据有误！");
			return;
		}
		opendb(context);// open the database
		ContentValues val = new ContentValues();
		// 让key与valus一一对应
		for (int i = 0; i < key.length; i++) {
			val.put(key[i], valus[i]);
		}
		sqlitedatabase.insert(tablename, null, val);
		closedb(context);
	}
	/**
	 * 删除表中数据
	 * **/
	public void delete(String tablename,String whereClause,String [] values){
		opendb(context);
		try {
			// Delete errors are only printed; finally still closes the connection.
			sqlitedatabase.delete(tablename, whereClause, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closedb(context);
		}
		
	}
	/**
	 * 更新表中数据
	 * **/
	public void update(String tablename,ContentValues val,String where,String [] args){
		opendb(context);
		sqlitedatabase.update(tablename, val, where, args);
		closedb(context);
	}
	/**
	 *查询，按指定列倒序排列
	 *结果通过回调返回
	 * **/
	public void query(String tablename,String [] columns,String where,String[] whereargs,String orderColumn,String limit,queryResult qrs){
		opendb(context);
		Cursor cursor = null;
		try {
			// Rows are always sorted descending on orderColumn, so orderColumn "_id" with limit
			// "1" returns the newest row.
			cursor = sqlitedatabase.query(tablename, columns, where, whereargs, null, null, orderColumn + " desc", limit);
			// The cursor is closed once onResult returns, so the callback must not keep it.
			qrs.onResult(cursor);// 把查询结果交给回调处理
		} catch (RuntimeException e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		closedb(context);
	}
	/**
	 * 查询结果的回调接口
	 * **/
	public interface queryResult {
		/**
		 * 处理查询得到的游标
		 * **/
		void onResult(Cursor cursor);
	}
}
