package com.sankuai.erp.core.parser.instruction;

import com.sankuai.erp.core.bean.Rect;

/**
 * 标签命令接口定义
 *
 */
public interface TsplInstructionSet extends InstructionSet {

	/**
	 * 初始化标签机命令
	 */
	byte[] getInitCommand();

	/**
	 * 获取标签机打印浓度指令
	 * 
	 * @param density
	 */
	byte[] getDensityCommand(int density);

	/**
	 * 获取标签机移动指定距离指令
	 * 
	 * @param mm
	 */
	byte[] getOffsetCommand(int mm);

	/**
	 * 获取标签机移动位置指令
	 * 
	 * @param length
	 */
	byte[] getReferenceCommand(int length);

	/**
	 * 获取标签机宽度指令
	 * 
	 * @param mm
	 */
	byte[] getWidthCommand(int mm);

	/**
	 * 获取标签机盒子指令
	 * 
	 * @param spaceX
	 * @param spaceY
	 * @param width
	 * @param height
	 */
	byte[] getBoxCommand(int spaceX, int spaceY, int width, int height);

	/**
	 * 获取标签机尺寸指令
	 * 
	 * @param width
	 * @param height
	 */
	byte[] getSizeCommand(int width, int height);

	/**
	 * 获取打印命令的汇编
	 */
	byte[] getPrintBytes();

	/**
	 * 获取标签机文字指令
	 * 
	 * @param text
	 * @param spaceX
	 * @param spaceY
	 * @param size
	 * @param rotate
	 */
	byte[] getTextCommand(String text, int spaceX, int spaceY, int size, int rotate);

	/**
	 * 获取标签机间隔指令
	 * 
	 * @param mm
	 */
	byte[] getGapCommand(int mm);

	/**
	 * 获取标签机条形码指令
	 * 
	 * @param content
	 * @param barcodeType
	 * @param spaceX
	 * @param spaceY
	 * @param height
	 * @param human
	 */
	byte[] getBarcodeCommand(String content, int barcodeType, int spaceX, int spaceY, int height, int human);

	/**
	 * 获取标签机清除指令
	 */
	byte[] getClearCommand();

	/**
	 * 后缀追加指令
	 */
	String suffix();

	/**
	 * 打印图片
	 */
	byte[] getBitmapCommand(int spaceX, int spaceY);

	/**
	 * 说明：画矩形
	 * 
	 * @param rect
	 */
	byte[] getRectCommand(Rect rect);

	/**
	 * 标签机蜂鸣
	 */
	byte[] beep(int number, int millis);

	/**
	 * 获取标签机速度指令
	 * 
	 * @param speed
	 */
	byte[] getSpeedCommand(int speed);



}
