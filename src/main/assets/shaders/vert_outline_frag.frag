#version 300 es
precision mediump float;
// Vertical pass of the outline: spreads the mask up and down by uThickness texels.
uniform sampler2D SGTexture;
uniform float uThickness;
in vec2 v_texCoord;
out vec4 fragColor;
void main() {
    float step = 1.0 / float(textureSize(SGTexture, 0).y);
    float a = 0.0;
    for (float i = -uThickness; i <= uThickness; i += 1.0) {
        a = max(a, texture(SGTexture, v_texCoord + vec2(0.0, i * step)).a);
    }
    fragColor = vec4(a);
}
