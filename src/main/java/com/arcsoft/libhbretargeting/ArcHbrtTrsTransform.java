/*
 * Local translation, rotation and scale arrays of 3, 4 and 3 floats.
 */
package com.arcsoft.libhbretargeting;

public class ArcHbrtTrsTransform {
	
	public float[] m_fLocalT = new float[3];
	public float[] m_fLocalR = new float[4];
	public float[] m_fLocalS = new float[3];
	
	public ArcHbrtTrsTransform() {
	}
}
