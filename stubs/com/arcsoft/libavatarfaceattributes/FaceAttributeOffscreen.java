// Stand-in for the ArcSoft face-attribute library's image holder handed to its native init.
package com.arcsoft.libavatarfaceattributes;

public class FaceAttributeOffscreen {
    public int m_PixelFormat = 0;
    public int m_Width = 0;
    public int m_Height = 0;
    public int m_Pitch0 = 0;
    public byte[] m_Plane0;
}
