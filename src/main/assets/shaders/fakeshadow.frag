#version 300 es
precision mediump float;
uniform sampler2D SGTexture;
uniform float Brightness;
in vec2 v_texCoord;
out vec4 fragColor;
void main() {
    float a = texture(SGTexture, v_texCoord).a;
    fragColor = vec4(vec3(Brightness), a * (1.0 - Brightness));
}
