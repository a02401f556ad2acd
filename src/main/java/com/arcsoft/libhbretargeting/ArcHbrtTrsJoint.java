/*
 * Source joint for TRS tracking: id, eagerly allocated transform, and confidence.
 */
package com.arcsoft.libhbretargeting;

public class ArcHbrtTrsJoint {

	public int m_i32JointID = 0;
	public ArcHbrtTrsTransform m_Transform = new ArcHbrtTrsTransform();
	
	public float m_fConfindence = 0f;  

	public ArcHbrtTrsJoint() {
		
	}
}
