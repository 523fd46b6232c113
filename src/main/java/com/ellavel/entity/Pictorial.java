/*
 * Wraps a list, so one adapter row can hold several PicItem values.
 */
package com.ellavel.entity;

import java.util.List;

/**
 * 图片列表的一行：并排显示的几张图片。
 */
public class Pictorial extends Entity {
	public List<PicItem> piclist;
}
