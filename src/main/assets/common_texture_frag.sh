precision mediump float;
uniform sampler2D usTexture;
varying vec2 vTextureCoord;

void main() {
    gl_FragColor = texture2D(usTexture, vTextureCoord);
}
