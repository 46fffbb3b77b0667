package jp.co.cylano.ht.view;

/**
 * 拖动View回调接口
 * 
 *
 */
public interface MoveCallBack {
	/**
	 * 移动轨迹回调
	 * @param touchX 移动后View的x坐标
	 * @param touchY 移动后View的y坐标
	 */
	public void moveTrace(int touchX,int touchY);
}
