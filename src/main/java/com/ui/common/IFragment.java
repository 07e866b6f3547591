package com.ui.common;

/**
 * Fragment 通信
 *
 */
public interface IFragment {
	public void refreshForm();

	/**
	 * 初始化 控件
	 * 
	 * @param index
	 */
	public void initilControl(int[] index);
}
