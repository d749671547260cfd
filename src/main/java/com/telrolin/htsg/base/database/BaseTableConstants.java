/*
 * Shared "_id" key column name, inherited by the table constant classes.
 */
package com.telrolin.htsg.base.database;

/**
 * 说明 客户端表公共抽象
 **/
public class BaseTableConstants {
    public static final String ID = "_id";
}
