package com.cn.nortenex.andengine.http;

/**
 * 应用配置的标记接口（实现它的类不使用其中的成员）
 */
public interface AppConfig {
}
