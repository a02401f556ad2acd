/*
 * Holds a joint-order array with its declared size; toString walks the first i32JointOrderListSize
 * entries, so the array must be at least that long.
 */
package com.arcsoft.libhbretargeting;

public class ArcHbrtJointOrderList {
	public int i32JointOrderListSize = 0;
	public int[] pJointOrderList = null;
	
	public String toString() {
		String str = "";
		str += "i32JointOrderListSize:" + i32JointOrderListSize + "\n";
		for (int i = 0; i < i32JointOrderListSize; i++) {
			str += "i:" + i + " pJointOrderList[i]:" + pJointOrderList[i];
		}
		return str;
	}
}
