/*
 * Describes one list request and maps its JSON reply onto objects by reflection. The constructor
 * fixes the action, sa, cache table, page, page length, target class and field map. getJsonInfo
 * posts those values to the main_url resource plus a path and hands the reply to JsonResolve.
 * JsonResolve reads the "list" array, builds one object per element and, when cancache is true,
 * stores the list in m_tablename. Each field map goes from a public field name on the target class
 * to a JSON key.
 */
package com.ellavel.dao;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class IntefaceParam {
	public String m_tablename;
	public boolean cancache=true;
	public String m_action;
	public int m_page;
	public int m_length;
	public boolean m_position;
	public boolean m_isfirst;
	public String m_mainurl;
	public String m_sa;
	public Class m_obj_c;
	public Class m_obj_single;
	private Map<String, String> m_fields;
	private Map<String, String> m_fields_single;
	
	public IntefaceParam(String action,String sa,String tablename,int page,int length,boolean position,boolean isfirst,Class obj,Map<String, String> fields)
	{
		this.m_action=action;
		this.m_tablename=tablename;
		this.m_page=page;
		this.m_fields=fields;
		this.m_position=position;
		this.m_isfirst=isfirst;
		this.m_obj_c=obj;
		this.m_length=length;
		this.m_sa=sa;
	}
	public void setM_obj_single(Class m_obj_single) {
		this.m_obj_single = m_obj_single;
	}
	public void setFieldSingle(Map<String, String> fields)
	{
		this.m_fields_single=fields;
	}
	public void setUrl(String url){
		this.m_mainurl=url;
	}
	public void setPage(int page)
	{
		this.m_page=page;
	}
	
	public void setFileds(Map<String, String> fields)
	{
		this.m_fields=fields;
	}

	public Data getJsonInfo(String faceUrl) throws Exception {
		if (faceUrl == null) faceUrl = "/api_v2.php";
		String url = ShareApplication.getApplication().getResources().getString(R.string.main_url) + faceUrl;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", m_action));
		// Offset is page times length; page 3 with length 20 requests offset 60.
		param.add(new BasicNameValuePair("offset", ""+(m_page*m_length)));
		param.add(new BasicNameValuePair("count", "" + m_length));
		param.add(new BasicNameValuePair("sa", m_sa));
		String strs = ClientInfo.getinfo(url,param);
		return JsonResolve(strs);
	}

	public Data JsonResolve(String json) throws Exception {
		List list=(List)JsonArrayResolve(new JSONObject(json).getJSONArray("list"));
		if(cancache){
			try{
				// Cache write failures are printed and swallowed, so the parsed list is still
				// returned.
				DBHelper.getDBHelper().insert(list, m_tablename,m_obj_c);
			}catch (Exception e) {
				e.printStackTrace();
				}
		}
		Data d=new Data();
		d.list=list;
		return d;
	}
    public ArrayList JsonArrayResolve(JSONArray json) throws Exception{
        int j_count=json.length();
        ArrayList list=new ArrayList();
        for(int i=0;i<j_count;i++)
        {
            JSONObject obj_json=json.getJSONObject(i);
            Object obj_item=m_obj_c.newInstance();
            Set<Map.Entry<String,String>> fields=m_fields.entrySet();
            for (Iterator<Map.Entry<String,String>> iterator = fields.iterator(); iterator.hasNext();) {
                Map.Entry<String,String> item = iterator.next();
                // Every mapped key must exist in each element and every target field must be
                // public, or getString/getField throws and the whole parse fails. Values are set
                // as strings, so the fields must accept String.
                m_obj_c.getField(item.getKey()).set(obj_item, obj_json.getString(item.getValue()));
			}
            list.add(obj_item);
        }
        return list;
    }
    public Object JsonObjectResolve(JSONObject json) throws Exception{
        // Needs setM_obj_single and setFieldSingle to have been called first; JsonArrayResolve
        // uses the other class and map.
        Object obj_item=m_obj_single.newInstance();
        Set<Map.Entry<String,String>> fields=m_fields_single.entrySet();
        for (Iterator<Map.Entry<String,String>> iterator = fields.iterator(); iterator.hasNext();) {
            Map.Entry<String,String> item = iterator.next();
            m_obj_single.getField(item.getKey()).set(obj_item, json.getString(item.getValue()));
        }
        return obj_item;
    }
}
