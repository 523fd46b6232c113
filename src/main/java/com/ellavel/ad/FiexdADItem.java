/*
 * Holds one fixed ad's id and its show count, both kept as strings.
 */
package com.ellavel.ad;

/**
 * 固定广告的一条（见 JsonAD）。
 */
public class FiexdADItem {
	public String adid;
	public String count;
}
