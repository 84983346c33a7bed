package com.cn.nortenex.andengine.model;

/**
 * 关注页（guessNew.guessList, attention）列表的一项，与 GuessInfo 同形。
 */
public class GuessEntity extends GuessInfo {
	private static final long serialVersionUID = 1L;

}
