package com.valtenex.paperplane;

/**
 * 发送遥控数据接口
 * 
 */
public interface IPlaneController {
	//最大的动力数值
	public final int MAX_ENERGY = 0xFF;
	//最大航向数值
	public final int MAX_ORIENTATION = 0xFF;
	//第一个通道标记--航向
	public final int CHANNEL_ORIENTATION = 0x01;
	//第二个通道标记--动力
	public final int CHANNEL_ENERGY = 0x02;
	
	/**
	 * 控制飞机姿态（航向）和动力
	 *
	 */
	public interface OnChangePlaneRoute{		
		/**
		 * 控制飞机动力
		 * @param energy 0x00-0xFF
		 */
		public void onChangeEnergy(int energy);
		
		/**
		 * Controls the plane heading; orientation uses the 0x00-MAX_ORIENTATION range, matching
		 * the energy parameter's 0x00-0xFF.
		 */
		public void onChangeOrientation(int orientation);
		
		/**
		 * 同时改变航行姿态和动力
		 * @param energy 0x00-0xFF
		 * @param orientation 0x00-0xFF
		 */
		public void onChangeRoute(int energy,int orientation);
	}
}
