/*
 * Holds shared message codes, paging sizes and the client pid that is read from resources when the
 * class first loads.
 */
package com.utils;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

public class FinalVariable {
	public static final int update = 1;

	public static final int remove_footer = 2;

	public static final int change = 3;

	public static final int error = 4;

	public static final int deletefoot = 5;

	public static final int addfoot = 6;

	public static final int length = 15;// 每页加载的数量

	public static final int home_length = 8;// 首页新闻的数量

	public static final int first_load = 9;// 首次加载

	public static final int load_image = 10005;// 加载网络图片

	public static String pid = "";// 客户标识
	static {
		// ShareApplication must already be available when FinalVariable is first touched, or this
		// initializer fails.
		pid = ShareApplication.getApplication().getResources().getString(R.string.main_pid);
	}

	public static final int nomore = 10004;

	public final static int other = 10006;

	public static int timer = 20;
}
