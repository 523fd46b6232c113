/*
 * Plain record for one gallery picture, with no logic and no identity rules.
 */
package com.ellavel.entity;

/**
 * 图集详情里的一张图(listitempicitem 表)；nid 存的是所属图集的编号。
 */
public class PicListItem {
	public String nid;
	public String title;
	public String des;
	public String icon;
	public String author;
	public String n_mark;
}
