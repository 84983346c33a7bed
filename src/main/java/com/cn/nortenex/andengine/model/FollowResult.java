/*
 * An empty serializable type that declares only its serialVersionUID and no data fields.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

/**
 * 关注通讯录好友的结果，随广播"com.xiehou.maillist.add.concer"的"info"送达
 */
public class FollowResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
