#version 300 es
// Shadow quad under the avatar, scaled by Scale and turned by Angle (radians) on the floor plane.
uniform mat4 u_mvp;
uniform float Scale;
uniform float Angle;
uniform float PlainLevel;
in vec4 a_position;
in vec2 a_texCoord;
out vec2 v_texCoord;
void main() {
    float c = cos(Angle);
    float s = sin(Angle);
    vec2 p = mat2(c, -s, s, c) * (a_position.xy * Scale);
    v_texCoord = a_texCoord;
    gl_Position = u_mvp * vec4(p.x, PlainLevel, p.y, 1.0);
}
