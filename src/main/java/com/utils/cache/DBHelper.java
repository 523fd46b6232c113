/*
 * Wraps one SQLite database. The schema comes from string arrays at creation. The generic select
 * and insert map rows to objects by matching column names to public fields. The remaining methods
 * are fixed queries on the weibo and apptime tables, plus single statements on other tables. Every
 * method goes through getWritableDatabase, which SQLiteOpenHelper caches, and every cursor opened
 * here is closed in a finally block.
 */
package com.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.weibo.WeiboUserInfor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库(单例)。表结构在 R.array.app_sql；每张表的 c_id 是自增行号，
 * 其余列与实体的公开字段同名，insert/select 按字段名通过反射读写。
 * where 参数是调用者给出的条件(如 "nid='x'")，null 表示全部。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ellavel.db";
	/**
	 * Raising this makes onUpgrade run once on databases created at a lower version.
	 */
	private static final int DB_VERSION = 1;
	/** 微博账号表：sname 账号类型(sina、qq…)，mark 是否绑定("true"/"false")，username 昵称，token */
	private static final String WEIBO = "weibo";
	/** 使用时长表：见 insert_apptime；mark 为 "0" 的行已结束 */
	private static final String APPTIME = "apptime";

	/**
	 * Read and replaced only inside the synchronized getter, under the class lock.
	 */
	private static DBHelper helper;
	private Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * 取得单例，建在 ShareApplication 上(应用换了就重建)。
	 */
	public static synchronized DBHelper getDBHelper() {
		Context app = ShareApplication.getApplication();
		// Compared by identity, so a new helper is built only when getApplication returns a
		// different object.
		if (helper == null || helper.context != app) {
			helper = new DBHelper(app);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements run in array order, so a table must come before anything in the array that
		// refers to it.
		for (String sql : context.getResources().getStringArray(R.array.app_sql)) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String sql : context.getResources().getStringArray(R.array.app_sql_upgrade)) {
			db.execSQL(sql);
		}
		// The full creation script runs again after the upgrade statements, so those must remove
		// whatever it would recreate, or its statements must tolerate tables that already exist.
		onCreate(db);
	}

	/**
	 * 分页查询：第 page 页，每页 count 条，按 c_id 顺序。
	 */
	public ArrayList select(String table, Class c, String where, int page, int count) {
		ArrayList list = new ArrayList();
		// page is zero-based and the offset is page times count, e.g. page 2 with count 10 gives
		// limit "20,10", which is rows 21 to 30 in c_id order.
		Cursor cur = getWritableDatabase().query(table, null, where, null, null, null, "c_id",
				(page * count) + "," + count);
		try {
			while (cur.moveToNext()) {
				list.add(toObject(cur, c));
			}
		} finally {
			cur.close();
		}
		return list;
	}

	/**
	 * 查询栏目(part_list)，同 select。
	 */
	public List select_col(String table, Class c, String where, int page, int count) {
		return select(table, c, where, page, count);
	}

	/**
	 * 第一条符合条件的记录，没有时为 null。
	 */
	public Object select_Obj_1(String table, Class c, String where) {
		ArrayList list = select(table, c, where, 0, 1);
		// Reads at most one row through the paged select, page 0 with count 1.
		return list.size() == 0 ? null : list.get(0);
	}

	public Object select_Obj(String table, Class c, String where) {
		return select_Obj_1(table, c, where);
	}

	/**
	 * 批量插入，c 的公开字段写进同名的列(c_id 由数据库生成)。
	 */
	public void insert(List list, String table, Class c) {
		SQLiteDatabase db = getWritableDatabase();
		// Column names are read once per batch, so a field with no matching column is skipped
		// instead of failing the insert.
		List<String> cols = columns(db, table);
		// One transaction commits the whole batch at once; endTransaction in finally rolls it back
		// if an exception escapes the loop.
		db.beginTransaction();
		try {
			for (Object o : list) {
				db.insert(table, null, toValues(o, c, cols));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertObject(Object o, String table) {
		// Fields come from the object's runtime class, so a subclass's extra public fields are
		// included.
		insert(Arrays.asList(o), table, o.getClass());
	}

	public void delete_fav(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	public long counts(String table, String where) {
		// A null where counts every row.
		return DatabaseUtils.queryNumEntries(getWritableDatabase(), table, where);
	}

	/**
	 * 记已读：sql 由 DataSource 给出(同一 nid 只留一行)。
	 */
	public void insertRead(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/**
	 * 改 nid 那一行的某一列，如 updateac("readitem", nid, "share_image", url)。
	 */
	public void updateac(String table, String nid, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		// Matches nid through a bound argument, and every row with that nid is changed.
		getWritableDatabase().update(table, cv, "nid=?", new String[] { nid });
	}

	/**
	 * 清除缓存的列表(R.array.app_sql_delete)。
	 */
	public void deleteall() {
		SQLiteDatabase db = getWritableDatabase();
		for (String sql : context.getResources().getStringArray(R.array.app_sql_delete)) {
			db.execSQL(sql);
		}
	}

	/**
	 * 新用户：还没有选择状态的栏目全部选中。
	 */
	public void initparts() {
		ContentValues cv = new ContentValues();
		cv.put("part_choise", "true");
		// Only rows still NULL are touched; choices already made, "true" or anything else, stay.
		getWritableDatabase().update("part_list", cv, "part_choise IS NULL", null);
	}

	/**
	 * 删除全部栏目(换新的栏目文件前)。
	 */
	public void delete_parts() {
		getWritableDatabase().delete("part_list", null, null);
	}

	/**
	 * 每个微博账号类型(R.array.wb_list_name_a)一行，未绑定。
	 */
	public void insertWeibo() {
		// Adds rows without checking for existing ones; if a name ends up twice, select_one
		// returns the one with the lowest c_id.
		SQLiteDatabase db = getWritableDatabase();
		for (String sname : context.getResources().getStringArray(R.array.wb_list_name_a)) {
			ContentValues cv = new ContentValues();
			cv.put("sname", sname);
			cv.put("mark", "false");
			cv.put("username", " ");
			// The text "null", not SQL NULL, which is also what unbinding writes.
			cv.put("token", "null");
			db.insert(WEIBO, null, cv);
		}
	}

	/**
	 * sname -> Map{"mark", "username"}；表里还没有账号时为 null。
	 */
	public Map<String, Object> select_weibomar() {
		Cursor cur = getWritableDatabase().query(WEIBO, new String[] { "sname", "mark", "username" },
				null, null, null, null, "c_id");
		try {
			// An empty table gives null, not an empty map, so callers must check for null.
			if (cur.getCount() == 0) {
				return null;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			while (cur.moveToNext()) {
				// Each value is itself a map; the Object value type means callers must cast it to
				// Map.
				Map<String, String> m = new HashMap<String, String>();
				m.put("mark", cur.getString(1));
				m.put("username", cur.getString(2));
				// A duplicate sname keeps the row with the highest c_id, since later puts
				// overwrite earlier ones.
				map.put(cur.getString(0), m);
			}
			return map;
		} finally {
			cur.close();
		}
	}

	/**
	 * 该账号是否已绑定。
	 */
	public boolean select_wb_bindmark(String sname) {
		WeiboUserInfor wi = select_one(sname);
		// A missing account counts as unbound, and only the exact text "true" counts as bound.
		return wi != null && "true".equals(wi.mark);
	}

	/**
	 * 一个账号的绑定标示和昵称，没有这个账号时为 null。
	 */
	public WeiboUserInfor select_one(String sname) {
		Cursor cur = getWritableDatabase().query(WEIBO, new String[] { "mark", "username" },
				"sname=?", new String[] { sname }, null, null, "c_id", "1");
		try {
			if (!cur.moveToFirst()) {
				return null;
			}
			WeiboUserInfor wi = new WeiboUserInfor();
			wi.mark = cur.getString(0);
			wi.username = cur.getString(1);
			return wi;
		} finally {
			cur.close();
		}
	}

	/**
	 * 记下绑定状态("true"/"false")和 token。
	 */
	public void up_webo(String sname, String mark, String token) {
		ContentValues cv = new ContentValues();
		cv.put("mark", mark);
		cv.put("token", token);
		// Updates every row with that sname; an unknown sname changes nothing and raises no error.
		getWritableDatabase().update(WEIBO, cv, "sname=?", new String[] { sname });
	}

	public void up_webouserinfo(String sname, String name) {
		ContentValues cv = new ContentValues();
		cv.put("username", name);
		getWritableDatabase().update(WEIBO, cv, "sname=?", new String[] { sname });
	}

	/**
	 * 应用启动时调用：以前各次运行留下的未结束记录都记为结束(mark "0")，可以上传了。
	 */
	public void up_app_mark() {
		ContentValues cv = new ContentValues();
		cv.put("mark", "0");
		// The IS NULL branch is needed because mark<>'0' is not true for a NULL mark in SQL;
		// without it, rows never ended would stay open.
		getWritableDatabase().update(APPTIME, cv, "mark IS NULL OR mark<>?", new String[] { "0" });
	}

	/**
	 * 开始一条使用记录；mark 空着，up_appendtime 填结束时间和 mark("1" 暂停，"0" 结束)。
	 */
	public void insert_apptime(String type, String s_time, String e_time, String flag, String aid,
			String open_mode) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("s_time", s_time);
		cv.put("e_time", e_time);
		cv.put("flag", flag);
		cv.put("aid", aid);
		cv.put("open_mode", open_mode);
		getWritableDatabase().insert(APPTIME, null, cv);
	}

	/**
	 * 按开始时间找到记录，写结束时间和 mark。
	 */
	public void up_appendtime(String s_time, String e_time, String mark) {
		ContentValues cv = new ContentValues();
		cv.put("e_time", e_time);
		cv.put("mark", mark);
		// s_time is the only key here, so all records sharing a start time are updated together.
		getWritableDatabase().update(APPTIME, cv, "s_time=?", new String[] { s_time });
	}

	/**
	 * 同上，只改这篇文章(aid)的记录。
	 */
	public void up_appendtime(String s_time, String e_time, String aid, String mark) {
		ContentValues cv = new ContentValues();
		cv.put("e_time", e_time);
		cv.put("mark", mark);
		getWritableDatabase().update(APPTIME, cv, "s_time=? AND aid=?", new String[] { s_time, aid });
	}

	/** 表的列名 */
	private static List<String> columns(SQLiteDatabase db, String table) {
		// Limit 0 returns no rows but still describes the columns.
		Cursor cur = db.query(table, null, null, null, null, null, null, "0");
		try {
			return Arrays.asList(cur.getColumnNames());
		} finally {
			cur.close();
		}
	}

	/** 对象 -> 一行：同名的列才写 */
	private static ContentValues toValues(Object o, Class c, List<String> cols) {
		ContentValues cv = new ContentValues();
		try {
			// getFields lists public fields only, inherited ones included, so private fields are
			// never stored.
			for (Field f : c.getFields()) {
				String name = f.getName();
				// c_id is skipped so the database assigns it; statics and fields with no column
				// are skipped too.
				if ("c_id".equals(name) || Modifier.isStatic(f.getModifiers()) || !cols.contains(name)) {
					continue;
				}
				Object v = f.get(o);
				if (v == null) {
					cv.putNull(name);
				} else if (v instanceof Integer) {
					// Only Integer keeps a numeric type; every other value, longs and booleans
					// included, is stored as its string form, e.g. true as "true".
					cv.put(name, (Integer) v);
				} else {
					cv.put(name, String.valueOf(v));
				}
			}
		} catch (IllegalAccessException e) {
			// Reflection failures surface as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
		return cv;
	}

	/** 一行 -> 对象：同名的公开字段才赋值 */
	private static Object toObject(Cursor cur, Class c) {
		try {
			// The class needs an accessible no-argument constructor, or newInstance fails and a
			// RuntimeException is thrown.
			Object o = c.newInstance();
			for (int i = 0; i < cur.getColumnCount(); i++) {
				Field f;
				try {
					f = c.getField(cur.getColumnName(i));
				} catch (NoSuchFieldException e) {
					continue;
				}
				// A NULL column leaves the field at its default, e.g. null for a String or 0 for
				// an int.
				if (cur.isNull(i) || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				Class t = f.getType();
				// Only String and int/Integer fields are filled; any other type, boolean for
				// example, keeps its default, so a boolean that toValues stored as "true" does not
				// come back.
				if (t == String.class) {
					f.set(o, cur.getString(i));
				} else if (t == Integer.class || t == int.class) {
					f.set(o, cur.getInt(i));
				}
			}
			return o;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
