/*
 * Adds text fields and a nullable row id to Entity, so subclasses stay serializable.
 */
package com.ellavel.entity;

/**
 * 带标题的列表项。c_id 是数据库里的行号(自增主键)，从网络取来时为 null。
 */
public class Items extends Entity {
	public String title;
	public String des;
	public String other;
	public Integer c_id;
}
