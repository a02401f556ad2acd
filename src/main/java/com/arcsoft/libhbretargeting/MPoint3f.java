/*
 * Three float coordinates, zeroed by both field initializers and the constructor.
 */
package com.arcsoft.libhbretargeting;

public class MPoint3f {
	public float m_X = 0.0f;
	public float m_Y = 0.0f;
	public float m_Z = 0.0f;
	
	public MPoint3f() {
		
		m_X = 0.0f;
		m_Y = 0.0f;
		m_Z = 0.0f;
	}
}
