#version 300 es
// Full-screen quad: position in clip space, texture coordinate for the sampled pass.
in vec4 a_position;
in vec2 a_texCoord;
out vec2 v_texCoord;
void main() {
    v_texCoord = a_texCoord;
    gl_Position = a_position;
}
