#version 300 es
precision mediump float;
// Glossiness, lowered where a feature layer covers the skin.
uniform sampler2D _MainTex;
uniform sampler2D _SpecColor;
uniform sampler2D _Glossiness;
uniform sampler2D _Mask;
uniform sampler2D _Layer_1_Map;
uniform sampler2D _Layer_2_Map;
uniform float _MaskLayerColorIntensity;
uniform float _Layer1ColorIntensity;
uniform float _Layer2ColorIntensity;
in vec2 v_texCoord;
out vec4 fragColor;
void main() {
    vec4 gloss = texture(_Glossiness, v_texCoord);
    float cover = max(texture(_Layer_1_Map, v_texCoord).a * _Layer1ColorIntensity,
                      texture(_Layer_2_Map, v_texCoord).a * _Layer2ColorIntensity);
    fragColor = vec4(gloss.rgb * (1.0 - cover), gloss.a);
}
