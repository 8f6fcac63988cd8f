package com.telreza.expandtabview;

/**
 * 下拉详细布局释放接口
 * 
 */
public interface ViewBaseAction {
	/**
	 * Title: Description: 显示下拉详细布局 return void
	 */
	public void showMenu();

	/**
	 * 
	 * Title: Description: 收缩下拉的详细布局 return void
	 */
	public void hideMenu();

}
