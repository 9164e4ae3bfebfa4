#version 150

// Passthrough: copies the captured scene back unchanged. Time and ActivationProgress are declared
// in thermal_fullscreen.json for ThermalShaderManager but not used here.
uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
}
