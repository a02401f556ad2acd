#version 300 es
precision mediump float;
// Head albedo: base colour with the mask and two feature layers blended over it.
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
    vec4 base = texture(_MainTex, v_texCoord);
    vec4 mask = texture(_Mask, v_texCoord) * _MaskLayerColorIntensity;
    vec4 l1 = texture(_Layer_1_Map, v_texCoord) * _Layer1ColorIntensity;
    vec4 l2 = texture(_Layer_2_Map, v_texCoord) * _Layer2ColorIntensity;
    vec3 c = mix(base.rgb, mask.rgb, mask.a);
    c = mix(c, l1.rgb, l1.a);
    c = mix(c, l2.rgb, l2.a);
    fragColor = vec4(c, base.a);
}
