/*
 * Holds counts, a frame time and a frame table for BVH motion, passed to native code by
 * HbrtEngine's predefined-BVH setters and logged via toString.
 */
package com.arcsoft.libhbretargeting;

public class ArcHbrtBvhData {
	public int m_i32BvhFrameNum = 0;
	public int m_i32BvhChannelNum = 0;
	public int m_i32BvhJointNum = 0;

	public float m_fFrameTime = 0.0f;
	public float[][] m_fFrameList = null;
	
	public ArcHbrtBvhData() {
	}
	
	public String toString() {
		String str = "";
		str += "m_i32BvhFrameNum:" + m_i32BvhFrameNum + " m_i32BvhChannelNum:" + m_i32BvhChannelNum +
				" m_i32BvhJointNum:" + m_i32BvhJointNum + " m_fFrameTime:" + m_fFrameTime;
		// Requires m_fFrameList to have at least m_i32BvhFrameNum rows of m_i32BvhChannelNum
		// entries: 3 frames and 4 channels read m_fFrameList[2][3].
		if (m_i32BvhFrameNum*m_i32BvhChannelNum > 0) {
			str += " m_fFrameList[0]:" + m_fFrameList[0] + 
					" m_fFrameList[m_i32BvhFrameNum * m_i32BvhChannelNum - 1]:" + m_fFrameList[m_i32BvhFrameNum-1][m_i32BvhChannelNum-1];
		}
		return str;
	}
}
