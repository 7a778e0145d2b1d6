// The z of each vertex is not a depth: it picks the texture (1 for usTexture0, 2 for usTexture1 ...).
uniform mat4 uMVPMatrix;
attribute vec3 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vTextureCoord;
varying float vTextureIndex;

void main() {
    gl_Position = uMVPMatrix * vec4(aPosition.xy, 0.0, 1.0);
    vTextureCoord = aTextureCoord;
    vTextureIndex = aPosition.z;
}
