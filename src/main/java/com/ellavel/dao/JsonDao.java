/*
 * Fetches JSON over HTTP and turns it into entity lists, caching most results through DBHelper.
 * Each list method gets the reply text through getInfo, parses its list array or a top-level
 * array, copies named keys into entity fields and inserts the batch into a table. When a
 * first-page load returns rows, the old rows for that scope are deleted first, so the cache
 * mirrors the latest first page. Single quotes in most text fields are replaced with a typographic
 * quote before storage. getJsonObject instead posts form parameters and fills any class by
 * reflection.
 */
package com.ellavel.dao;

import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.ellavel.entity.part;
import com.utils.MySSLSocketFactory;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDao {
	public static Data getJsonStringAbreast(String url) throws Exception {
		Data d = new Data();
		String strs = getInfo(url);
		JSONArray json = new JSONObject(strs).getJSONArray("list");
		ArrayList al = new ArrayList();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			JSONObject obj = json.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content").replaceAll("'", "‘");
			o.other = obj.getString("adddate");
			al.add(o);
		}
		d.list = al;
		return d;
	}
	public static Data getJsonHomeString(String url,boolean isfirst) throws Exception {
		DBHelper db=DBHelper.getDBHelper();
		String	strs = getInfo(url);
		// A reply containing "无" without a "list" counts as no data and returns null before
		// parsing; "无" in a title or description is text. The home reply is {"list":[...]}, as
		// HomeFragment reads it.
		if(strs.indexOf("无")!=-1&&strs.indexOf("\"list\"")==-1){
			return null;
		}
		System.out.println("请求返回");
		JSONArray json =  new JSONObject(strs).getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// Clearing happens only when the reply has rows, so an empty first page leaves the old
		// cache intact, and later pages append.
		if(count>0&&isfirst){
			DataSource.delete("listitemhome", null, null); 
		}
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.nid = obj.getString("id");
			o.title = obj.getString("title");
			o.des = obj.getString("des").replaceAll("'", "‘");
			o.icon = obj.getString("icon");
			o.u_date = obj.getString("adddate");
			try{
				// sugfrom and author are optional; a missing key leaves the field at its default.
				o.sugfrom=obj.getInt("sugfrom");
			}catch (Exception e) {
			}
			try{
				o.author=obj.getString("author");
			}catch (Exception e) {
			}
			o.getMark();
			al.add(o);
		}
		 d.list = al;
		 db.insert(al, "listitemhome", Listitem.class);
		 return d;
	}
	public static Data getJsonString(String url, String cid,boolean isFirst) throws Exception {
		DBHelper db=DBHelper.getDBHelper();
		String strs = getInfo(url);
			JSONObject obj1 = new JSONObject(strs);
			JSONArray json =  obj1.getJSONArray("list");
			Data d = new Data();
			ArrayList<Listitem> al = new ArrayList<Listitem>();
			int count = json.length();
			// Head and article rows for this cid are cleared together, before the new head is
			// written.
			if(isFirst&&count>0){
				DataSource.delete("listitemhead", "cid=?", new String[] { cid }); 
				DataSource.delete("listitemarticle", "cid=?", new String[] { cid }); 
			}
			try{
				// The head object is optional. If it is absent or lacks id or title, nothing is
				// stored for it and d.obj stays unset, while the articles still load.
				JSONObject head=obj1.getJSONObject("head");
				Listitem head1=new Listitem();
				head1.cid = cid;
				head1.nid = head.getString("id");
				head1.title = head.getString("title").replaceAll("'", "‘");
				try{
					head1.icon = head.getString("icon");
				}catch (Exception e) {
				}
				head1.getMark();
				head1.ishead="true";
				d.obj=head1;
				db.insertObject(head1, "listitemhead");
			}catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = json.getJSONObject(i);
				o.cid = cid;
				o.nid = obj.getString("id");
				o.title = obj.getString("title").replaceAll("'", "‘");
				// A missing icon is ignored because it is read last in this try; des and u_date
				// are set only when present.
				try{
					if(obj.has("des"))
						o.des = obj.getString("des").replaceAll("'", "‘");
					if(obj.has("adddate"))
						o.u_date = obj.getString("adddate");
					o.icon = obj.getString("icon");
				}catch (Exception e) {
				}
				o.getMark();
				al.add(o);
			}
			 d.list = al;
			 db.insert(al, "listitemarticle", Listitem.class);
			 return d;
	}
	public static Data getJsonPic(String url, String cid,boolean isFirst) throws Exception {
		DBHelper db=DBHelper.getDBHelper();
		String strs = getInfo(url);
		System.out.println(strs);
		JSONArray json=new JSONObject(strs).getJSONArray("list");
		ArrayList<PicItem> al = new ArrayList<PicItem>();
		int count = json.length();
		Data d = new Data();
		if(isFirst&&count>0){
			DataSource.delete("listitempic", "cid=?", new String[] { cid });
		}
		for (int i = 0; i < count; i++) {
			PicItem o = new PicItem();
			JSONObject obj = json.getJSONObject(i);
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			o.icon = obj.getString("icon");
			// n_mark joins cid and id; cid 5 and id 12 give 5_12.
			o.n_mark=cid+"_"+o.nid;
			if(obj.has("des"))
				o.des=obj.getString("des");
			o.cid=cid;
			o.getMark();
			al.add(o);
		}
		 d.list = al;
		 db.insert(al, "listitempic", PicItem.class);
		 return  d;
	}
	public static ArrayList getJsonString_pic(String url,String cid) throws Exception {
			DBHelper db=DBHelper.getDBHelper();
			String strs = getInfo(url);
			// This reply is a bare JSON array rather than an object with a list key, and nothing
			// is deleted before the insert.
			JSONArray json = new JSONArray(strs);
			ArrayList al = new ArrayList();
			int count = json.length();
			for (int i = 0; i < count; i++) {
				PicListItem o = new PicListItem();
				JSONObject obj = json.getJSONObject(i);
				o.nid = cid;
				o.des = obj.getString("des").replaceAll("'", "‘");
				o.icon = obj.getString("icon");
				if(obj.has("author"))
					o.author = obj.getString("author").replaceAll("'", "‘");
				o.title = obj.getString("title").replaceAll("'", "‘");
				// n_mark is the icon followed by the cid; icon a.jpg and cid 7 give a.jpg7.
				o.n_mark=o.icon+cid;
				al.add(o);
			}
			db.insert(al, "listitempicitem", PicListItem.class);
			return al;
	}
	
	
	public static Object getJsonObject(String url,List<NameValuePair> nameValuePairs,Class c)throws Exception{
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		try{
			HttpPost httppost=new HttpPost(url);
			httppost.setEntity(
					new UrlEncodedFormEntity(
							nameValuePairs,"utf-8"));
			HttpResponse response=httpclient.execute(httppost);
			String strs = EntityUtils.toString(response.getEntity(), "utf-8");
			Object o=c.newInstance();
			java.lang.reflect.Field[]	fs=c.getFields();
			JSONObject obj=new JSONObject(strs);
			for (Field f : fs) {
				// Fields are matched to JSON keys by their lowercased name. Only public Integer
				// and String fields are filled, and the others keep their defaults. An Integer
				// field takes obj.get as it is, so it fails when the JSON value is not held as an
				// Integer.
				if(f.getType().getSimpleName().equals("Integer"))
					f.set(o, obj.get(f.getName().toLowerCase()));
				else if(f.getType().getSimpleName().equals("String")){
					f.set(o, obj.getString(f.getName().toLowerCase()));	
				}
			}
			return o;
		}finally{
			// Shutting down in finally releases the client's connections whether parsing succeeds
			// or throws.
			httpclient.getConnectionManager().shutdown();
		}
	}
	public static String getNames(String url,String cid) throws Exception {
		DBHelper db=DBHelper.getDBHelper();
		String strs = getInfo(url);
		// The raw reply is saved to preferences before parsing, so it is kept even if parsing
		// fails.
		PerfHelper.setInfo("zhuanlan_menu", strs);
		List<part> patrs=new ArrayList<part>();
		JSONArray ajson = new JSONArray(strs);
		int count = ajson.length();
		if(count>0){
			DataSource.delete("part_list", "part_type=?", new String[] { cid });
		}
		JSONObject obj;
		part o;
		for (int i = 0; i < count; i++) {
			o=new part();
			obj = ajson.getJSONObject(i);
			o.part_type=cid;
			// part_index keeps the server order for this part_type.
			o.part_index=i;
			o.part_name = obj.getString("name");
			o.part_sa=obj.getString("sa");
			patrs.add(o);
		}
		db.insert(patrs, "part_list", part.class);
		return strs;
	}
	public static String getInfo(String url) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Sends an empty parameter list, so everything the server needs must be in the URL.
		String strs = ClientInfo.getinfo(url, param);
		System.out.println("请求地址:"+url);
		return strs;
	}
}
