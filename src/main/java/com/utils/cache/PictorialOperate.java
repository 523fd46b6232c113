/*
 * Converts between a flat PicItem list and Pictorial rows of row items each, grouping with
 * CommonUtils.combination and flattening with CommonUtils.split.
 */
package com.utils.cache;

import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;
import com.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表的装箱/拆箱：PicItem 列表与每行 row 张的 Pictorial 列表互转。
 */
public class PictorialOperate {

	/**
	 * 装箱：每 row 张图片组成一个 Pictorial，最后一行可以不满。
	 */
	public static List packing(List list, int row) {
		// The raw list is copied into a typed ArrayList, so its elements must be PicItem.
		ArrayList<ArrayList<PicItem>> groups = CommonUtils.combination(new ArrayList<PicItem>(list), row);
		ArrayList<Pictorial> rows = new ArrayList<Pictorial>();
		for (ArrayList<PicItem> g : groups) {
			Pictorial p = new Pictorial();
			p.piclist = g;
			rows.add(p);
		}
		return rows;
	}

	/**
	 * 拆箱：把各行的图片按顺序摊平成一个列表。
	 */
	public static List<PicItem> unboxing(List list) {
		ArrayList<ArrayList<PicItem>> groups = new ArrayList<ArrayList<PicItem>>();
		for (Object o : list) {
			// Each element must be a Pictorial or the cast throws; its piclist is copied, so split
			// gets fresh lists.
			groups.add(new ArrayList<PicItem>(((Pictorial) o).piclist));
		}
		return CommonUtils.split(groups);
	}
}
