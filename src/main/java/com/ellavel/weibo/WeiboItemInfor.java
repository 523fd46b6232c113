/*
 * Entity for one post, mostly private fields behind getters and setters. retweeted nests the
 * original post as another instance, and getzmark tells a forwarded post from an original by
 * whether that object is set. userID and retweetedID have setters only, so nothing here reads them
 * back. Of the fields declared here only id is public, and DBHelper's reflection copies public
 * fields only, so the others would not pass through its insert or select.
 */
package com.ellavel.weibo;

import com.ellavel.entity.Entity;

import java.util.Date;

/**
 * 一条微博
 */
public class WeiboItemInfor extends Entity {
	/** 微博id */
	public String id;
	private Date created_at;
	/** 发表时间戳(秒)，翻页用 */
	private String created_str;
	/** 评论数 */
	private String cCount;
	/** 转发数 */
	private String rCount;
	private String profile_image_url;
	private String name;
	private String userID;
	private String source;
	private String text;
	private String bmiddle_pic;
	private String thumbnail_pic;
	private String original_pic;
	/** 被转发的原微博 */
	private WeiboItemInfor retweeted;
	private String retweetedID;

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public String getCreated_str() {
		return created_str;
	}

	public void setCreated_str(String created_str) {
		this.created_str = created_str;
	}

	/**
	 * Counts are stored as strings, so any arithmetic needs parsing first; null means not set.
	 */
	public String getcCount() {
		return cCount;
	}

	public void setcCount(String cCount) {
		this.cCount = cCount;
	}

	public String getrCount() {
		return rCount;
	}

	public void setrCount(String rCount) {
		this.rCount = rCount;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}

	public WeiboItemInfor getRetweeted() {
		return retweeted;
	}

	public void setRetweeted(WeiboItemInfor retweeted) {
		this.retweeted = retweeted;
	}

	public void setRetweetedID(String retweetedID) {
		this.retweetedID = retweetedID;
	}

	/** 是否为转发的微博(带有原微博) */
	public boolean getzmark() {
		// A post that has only retweetedID set still counts as original, since only the nested
		// object is checked.
		return retweeted != null;
	}
}
