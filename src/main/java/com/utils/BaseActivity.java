package com.utils;

/**
 * 基类
 * 
 */
public interface BaseActivity {
	/**
	 * 数据初始化
	 */
	public void initData(String resultStr);
	/**
	 * 添加事件
	 */
	public void addListener();
	/**
	 * 获取控件
	 */
	public void findView();
	/**
	 * 刷新页面
	 */
	public void reflash();
	/**
	 * 更新 重新加载数据
	 */
	public void update();
}
