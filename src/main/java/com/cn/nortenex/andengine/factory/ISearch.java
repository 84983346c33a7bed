package com.cn.nortenex.andengine.factory;

/**
 * 可被搜索的联系人
 */
public interface ISearch {

	/**
	 * @return 大于0表示匹配，0表示不匹配
	 */
	public int matchThisPerson(String searchText);
}
