/*
 * Holds a root position, a 16-float root transform and child joints, filled through HbrtEngine's
 * process methods and logged via toString.
 */
package com.arcsoft.libhbretargeting;

public class ArcHbrtRetargetedSkeleton {
	
	public float[] m_RootPosition = new float[3];
	public float[] m_fRootTransform = new float[16];
	
	public int m_i32ChildrenJointNum = 0;
	public ArcHbrtRetargetedJoint[] m_ChildrenJoints = null;
	
	public ArcHbrtRetargetedSkeleton() {
		
	}
	
	public String toString()  {
		String str = "";
		str += "m_RootPosition[0]:" + m_RootPosition[0] + " m_RootPosition[1]:" + m_RootPosition[1] +
			   " m_fRootTransform[0]:" + m_fRootTransform[0] + " m_i32ChildrenJointNum:" + m_i32ChildrenJointNum;
		// Needs m_ChildrenJoints non-null with at least m_i32ChildrenJointNum non-null entries; a
		// count of 0 skips the loop and the array is never touched.
		for (int i = 0; i < m_i32ChildrenJointNum; i++) {
			 str += " i:" + i + " m_JointName:" + m_ChildrenJoints[i].m_JointName +
			 		" m_fJointTransform[0]:" + m_ChildrenJoints[i].m_fJointTransform[0];
		}
		return str;
	}
}
