/*
 * Joint count plus joint array for HbrtEngine.getRetargetTrsBVHJoints; both start empty (zero,
 * null).
 */
package com.arcsoft.libhbretargeting;

public class ArcHbrtRetargetedTrsBvh {
	
	public int m_RetargetedTrsBvhJointNum;
	public ArcHbrtTrsBvhJoint[] m_RetargetedTrsBvhJoints;
	
	public ArcHbrtRetargetedTrsBvh(){
		
		m_RetargetedTrsBvhJoints = null;
	}
}
