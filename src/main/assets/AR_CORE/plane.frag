#version 300 es
precision mediump float;
uniform sampler2D u_Texture;
in vec2 v_TexCoord;
in float v_Alpha;
out vec4 fragColor;
void main() {
    vec4 grid = texture(u_Texture, v_TexCoord);
    fragColor = vec4(grid.rgb, grid.a * v_Alpha);
}
