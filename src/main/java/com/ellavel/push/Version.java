package com.ellavel.push;

import com.ellavel.entity.Entity;

/**
 * Every field is kept as a string. None is parsed or compared here.
 */
public class Version extends Entity {
	public String alert;		//升级提示
	public String update_url;	//下载地址
	public String code;//升级版本号
	public String available;//最小版本号
	public String latestversion;//最新版本号
	public String force;//强制更新开关
}
