#version 300 es
// Renders a skin texture layer in UV space: the texture coordinate becomes the position.
in vec2 a_texCoord;
out vec2 v_texCoord;
void main() {
    v_texCoord = a_texCoord;
    gl_Position = vec4(a_texCoord * 2.0 - 1.0, 0.0, 1.0);
}
