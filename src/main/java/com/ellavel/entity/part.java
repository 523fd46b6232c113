/*
 * Public-field data record extending Entity, with no behaviour of its own.
 */
package com.ellavel.entity;


public class part extends Entity {
	public String part_name;
	public String part_updatetime;
	public Integer part_index;
	public String part_sa;
	public String part_type;
	public Integer c_id;
	public String part_choise;
}
