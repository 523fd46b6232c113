/*
 * Static helpers convert between a flat list and a list of fixed-size groups, and test strings for
 * blankness. split and combination are inverses when every group except the last has row items.
 */
package com.utils;

import java.util.ArrayList;

public class CommonUtils {
    /**
     * 拆分项 1个item=1个二维时的拆分
     * @return pictures
     */
    public static <T> ArrayList<T> split(ArrayList<ArrayList<T>> groups) {
            // Copies every group's items in order into one new list; an empty outer list yields an
            // empty result.
            ArrayList<T> pictures = new ArrayList<T>();
            int size = groups.size();
            for (int i = 0; i < size; i++) {
                    ArrayList<T> picture = groups.get(i);
                    for (int j = 0; j < picture.size(); j++) {
                            pictures.add(picture.get(j));
                    }
            }
            return pictures;
    }

    /**
     * 组合项 1个item=1个一维组合时,每组row个项目
     * @param pictures 原始数据格式
     Pictures = {111,222,333,444,555,666,777}
     * @return ArrayList<ArrayList<T>> pictures + 组合方法 (row = 3)
     
     [
     	1,[111,222,333]
     	2,[444,555,666]
     	3,[777]
     ]
     	
     */
    public static <T> ArrayList<ArrayList<T>> combination(ArrayList<T> pictures,int row) {
            
    	ArrayList<ArrayList<T>> groups = new ArrayList<ArrayList<T>>();
            int size = pictures.size();
            // Example: 7 items with row 3 give count 2 and remainder 1. A row of 0 throws
            // ArithmeticException here.
            int count = size/row;
            int remainder = size%row;
            int i,j,k;
            ArrayList<T> picture;
            // 将完整的各组压入groups
            for (i = 0; i < count; i ++) {
                    picture = new ArrayList<T>();
                    for (j = 0; j < row; j ++) {
                            picture.add(pictures.get((i * row) + j));
                    }
                    groups.add(picture);
            }
            // 将剩余不足row个的项目压入groups
            if (remainder != 0) {
                    picture = new ArrayList<T>();
                    for (k = 0; k < remainder; k ++) {
                            // After the full-group loop, i equals count, so with 7 items and row 3
                            // the leftover index is 2*3+0 = 6.
                            picture.add(pictures.get((i * row) + k));
                    }
                    groups.add(picture);
            }
            // 返回组合值
            return groups;
    }
    
    /**
	 * 检验是否为空
	 * @return 当字符串为null或者去掉空格后为空时返回true,否则返回false
	 */
	public static boolean isEmpty(String param) {
		// Spaces-only text counts as empty because of trim.
		return (param == null || param.trim().length() == 0);
	}
}
