/*
 * Plain holder with untyped fields, so readers cast list elements and obj themselves.
 */
package com.ellavel.entity;

import java.util.List;

/**
 * 一次取数的结果：list 是列表项，obj 是头条(Listitem)，没有时为 null。
 */
public class Data {
	public List list;
	public Object obj;
}
