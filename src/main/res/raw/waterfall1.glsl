precision mediump float;

uniform sampler2D normalmap;
uniform sampler2D flowermask;
uniform sampler2D flower;
uniform float time;
uniform float resolution;
varying vec2 v_TexCoordinate;

void main()
{
	// The wave map scrolls down 10 times while time runs from 0 to 200, so its wrap does not jump
	vec2 wave = texture2D(normalmap, v_TexCoordinate - vec2(0.0, time * 0.05)).xy * 2.0 - 1.0;
	// Where the mask marks water, the picture is displaced by up to 8 pixels
	float water = texture2D(flowermask, v_TexCoordinate).r;
	gl_FragColor = texture2D(flower, v_TexCoordinate + wave * water * 8.0 * resolution);
}
