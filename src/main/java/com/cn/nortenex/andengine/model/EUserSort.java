/*
 * Four constants whose ordinal values run 0 to 3 in declaration order.
 */
package com.cn.nortenex.andengine.model;

/**
 * 用户列表的排序方式（UserInfo.compareTo按MyTool.userInfoSortType排序）
 */
public enum EUserSort {
	belongLevel, belongDis, belongLastLogin, belongIntimacy
}
