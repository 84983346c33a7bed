/*
 * Has no fields beyond serialVersionUID, so an instance carries no data of its own.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;

/**
 * 请求失败时交给回调onResponseError的应答
 */
public class ResponseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
