/*
 * Turns the JSON title of an ad page into ad parameters. The one-argument overload maps every
 * array entry, in order, to a FiexdADItem. The two-argument overload picks the first entry whose
 * type matches and maps it to an ADItem. Both throw on malformed JSON or a missing field, so
 * callers must catch.
 */
package com.ellavel.ad;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析广告页的标题。广告服务器（adshow.php?...&type=&pos=）返回的网页以 JSON 作标题：
 *
 * 固定广告（getJsonType(String)），每条一个广告和它的展示次数：
 *   [{"adid":"1","count":"1"},{"adid":"2","count":"3"}]
 *
 * 弹出广告（getJsonType(String, int)），同样是数组，取 type 等于请求类型的第一条
 * （没有 type 的条目对任何类型都算）：
 *   [{"adid":"5","type":"2","height":"120","show":"1","times":"5000"}]
 *   height 像素，show 滑入方向（1 左 2 右 3 上 4 下），times 显示毫秒数。
 *
 * 出错时标题含 "msg"，例如 {"msg":"no ad"}；第三方广告的标题是
 *   {"ad_provider":"..","keyorid":".."}。
 */
public class JsonAD {

	public static List<FiexdADItem> getJsonType(String info) throws Exception {
		JSONArray array = new JSONArray(info);
		List<FiexdADItem> list = new ArrayList<FiexdADItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			FiexdADItem item = new FiexdADItem();
			item.adid = obj.getString("adid");
			item.count = obj.getString("count");
			list.add(item);
		}
		return list;
	}

	public static ADItem getJsonType(String info, int type) throws Exception {
		JSONArray array = new JSONArray(info);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// An entry without "type" matches any requested type: a request for 3 skips
			// {"type":"2",...} but takes a later entry that has no type.
			if (obj.has("type") && obj.getInt("type") != type) {
				continue;
			}
			ADItem item = new ADItem();
			item.height = obj.getInt("height");
			item.show = obj.getInt("show");
			item.times = obj.getInt("times");
			return item;
		}
		// Null means no entry matched, which includes an empty array.
		return null;
	}
}
