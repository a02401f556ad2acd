/*
 * Describes one BVH joint by id, parent id, confidence and three MPoint3f values, used as source
 * joints by HbrtEngine.processWithBVHTracking.
 */
package com.arcsoft.libhbretargeting;

public class ArcHbrtTrsBvhJoint {
	
	public int m_JointID = 0;
	public int m_ParentID = 0;
	
	public float m_fConfidence = 0.0f;

	/**
	 * These points are allocated with the joint so toString can read their fields without null
	 * checks; setting one to null makes toString throw.
	 */
	public MPoint3f m_Offset = new MPoint3f();
	public MPoint3f m_Position = new MPoint3f();
	public MPoint3f m_Rotation = new MPoint3f();

	public ArcHbrtTrsBvhJoint() {

	}
	
	public String toString() {
		String str = "";
		str += "m_JointID:" + m_JointID + " m_ParentID:" + m_ParentID + " m_fConfidence:" + m_fConfidence;
		str += " m_Offset.m_X:" + m_Offset.m_X + " m_Offset.m_Y:" + m_Offset.m_Y + " m_Offset.m_Z:" + m_Offset.m_Z;
		str += " m_Position.m_X:" + m_Position.m_X + " m_Position.m_Y:" + m_Position.m_Y + " m_Position.m_Z:" + m_Position.m_Z;
		str += " m_Rotation.m_X:" + m_Rotation.m_X + " m_Rotation.m_Y:" + m_Rotation.m_Y + " m_Rotation.m_Z:" + m_Rotation.m_Z;
		return str;
	}
}
