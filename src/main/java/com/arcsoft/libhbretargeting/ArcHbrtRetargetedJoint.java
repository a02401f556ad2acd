/*
 * Pairs a joint name with a preallocated 16-element float transform.
 */
package com.arcsoft.libhbretargeting;

public class ArcHbrtRetargetedJoint {
	
	public String m_JointName = null;
	public float[] m_fJointTransform = new float[16];

	public ArcHbrtRetargetedJoint() {
		 
	}
}
