#version 150

// Passthrough: draws the texture unblurred. BlurRadius, Time and ThermalVisionActive are declared
// in aiming_blur.json for AimingBlurShader but not used here.
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform float UseTextureAlpha;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    // The framebuffer path passes 0: a render target's alpha channel is not coverage, so the
    // quad's own alpha is used instead.
    if (UseTextureAlpha < 0.5) {
        color.a = vertexColor.a * ColorModulator.a;
    }
    fragColor = color;
}
