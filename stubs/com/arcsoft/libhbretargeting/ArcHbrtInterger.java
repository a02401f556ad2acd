// Stand-in for the ArcSoft retargeting library's integer holder (an in/out int for its native calls).
package com.arcsoft.libhbretargeting;

public class ArcHbrtInterger {
	public int m_Value = 0;

	public ArcHbrtInterger(int value) {
		m_Value = value;
	}
}
