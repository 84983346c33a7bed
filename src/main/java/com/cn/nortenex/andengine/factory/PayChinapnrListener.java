/*
 * Declares PayChinapnrListener, a class with no fields or methods of its own.
 */
package com.cn.nortenex.andengine.factory;

public class PayChinapnrListener {
}
