/*
 * Records one timed visit. The constructor formats the given date as Asia/Shanghai time and
 * inserts a row whose start and end are equal. up_end_time later updates the row matched by that
 * same start string with the real end time and a mark. The start string is the only link between
 * the two calls, so two records started in the same second produce the same start string.
 */
package com.ellavel.apptime;

import com.utils.cache.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SetApptime {
	private DBHelper db;
	private String type;// 记录主类型
	private String aid;// 记录宝贝访问的文章id
	private String s_time;// 开始时间
	private String e_time;// 结束时间
	private String open_mode;// 打开来源
	private String mark;// 标记
	private Date date;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");

	public SetApptime(Date date, String type, String aid, String open_mode) {
		this.type = type;
		this.aid = aid;
		this.open_mode = open_mode;
		this.date = date;
		GregorianCalendar gd = new GregorianCalendar();
		if (gd.getTimeZone().getID().toString() != "Asia/Shanghai")
			sdf.getCalendar().setTimeZone(tz);
		this.settime();
	}

	public void settime() {
		db = DBHelper.getDBHelper();
		this.s_time = sdf.format(date);
		// End stays equal to start until up_end_time runs, and the inserted flag is "1".
		this.e_time = s_time;
		try {
			db.insert_apptime(type, s_time, e_time, "1", aid, open_mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void up_end_time(Date starttime, Date end_time, String mark) {
		String end = sdf.format(end_time);
		try {
			db.up_appendtime(s_time, end, mark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void up_end_time(Date starttime, Date end_time, String aid, String mark) {
		String end = sdf.format(end_time);
		try {
			db.up_appendtime(s_time, end, aid, mark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
