#version 300 es
// Detected plane: position on the plane (x, z) and alpha, placed by the plane and avatar matrices.
uniform mat4 u_Model;
uniform mat4 u_ModelViewProjection;
uniform mat4 u_AvatarModel;
uniform float u_avatarScale;
in vec3 a_XZPositionAlpha;
out vec2 v_TexCoord;
out float v_Alpha;
void main() {
    vec4 local = vec4(a_XZPositionAlpha.x, 0.0, a_XZPositionAlpha.y, 1.0);
    v_TexCoord = (u_Model * local).xz;
    v_Alpha = a_XZPositionAlpha.z * u_avatarScale;
    gl_Position = u_ModelViewProjection * local;
}
