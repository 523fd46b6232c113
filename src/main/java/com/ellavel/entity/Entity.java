package com.ellavel.entity;

import java.io.Serializable;

/**
 * 所有实体的基类：公开字段与数据库表的列同名(DBHelper 按字段名读写)。
 * 可序列化，子类可直接放进 Intent。
 */
public class Entity implements Serializable {
}
