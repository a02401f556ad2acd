#version 300 es
precision mediump float;
// Horizontal pass of the outline: spreads sideways, then keeps only what lies outside the object.
uniform sampler2D SGTexture;
uniform sampler2D SGOcclusionTexture;
uniform float uThickness;
uniform vec4 SGColor;
in vec2 v_texCoord;
out vec4 fragColor;
void main() {
    float step = 1.0 / float(textureSize(SGTexture, 0).x);
    float a = 0.0;
    for (float i = -uThickness; i <= uThickness; i += 1.0) {
        a = max(a, texture(SGTexture, v_texCoord + vec2(i * step, 0.0)).a);
    }
    float inside = texture(SGOcclusionTexture, v_texCoord).a;
    fragColor = vec4(SGColor.rgb, SGColor.a * a * (1.0 - inside));
}
