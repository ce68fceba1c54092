package com.dratator.dratator.data;

/**
 * 低氧血症
 */
public class Hypoxemia {
	public String hypoxemiaCount;// 低氧血症次数
	public String minSpo2;// 最小血氧
	public String avgSpo2;// 平均血氧
	public String avgPR;// 平均脉率
	public String avgRespiratoryRate;// 平均呼吸率
	public double maxTemp;
	public String hypoxemiaAlarmValue;
}
