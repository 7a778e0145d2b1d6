/*
 * Draws a batch of textured quads in one GL_TRIANGLES call, using up to ten textures bound to
 * consecutive texture units and a float tag chosen for each draw. The constructor builds the
 * shader program and sizes the position and texture-coordinate buffers at six vertices per quad.
 * Each frame, a caller takes the float array from reserve, writes three floats per vertex into it,
 * copies it to the GL buffer with flushVertices, then calls draw. setTextures must run before draw
 * so there are textures to bind. Every method issues GL calls and needs a current GL context.
 */
package com.dalvozo.worm.module.game.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.module.game.util.MatrixUtil;
import com.dalvozo.worm.module.game.util.ResUtil;
import com.dalvozo.worm.module.game.util.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 使用多张纹理 画 一组矩形的类
 */

public class MultiTextureQuads {
    /**
     * Holds three floats (x, y, z) per vertex. This array is replaced whenever capacity grows, so
     * a reference kept from an earlier reserve goes stale after a later, larger one.
     */
    private float[] vertices;//顶点数组
    float[] texCoords;//纹理坐标数组
    public FloatBuffer vertexBuffer;//顶点缓冲
    /**
     * Counts vertices, not quads: six per quad, because each quad is two separate triangles.
     */
    private int capacity;//容量
    /**
     * Vertex count handed to glDrawArrays. ensureCapacity sets it to six times the last reserved
     * quad count, and it is zero until reserve runs.
     */
    private int vertexCount;//顶点数量
    private int program;//着色器
    private FloatBuffer texCoordBuffer;//纹理缓冲
    private int mvpLoc;
    private int positionLoc;
    private int texCoordLoc;
    private int renderTagLoc;
    /**
     * Entry i pairs with the sampler uniform usTexture+i and the unit index i in bindTextures.
     * This limits a texture set to ten entries, the same as the length of samplerLocs.
     */
    private int[] textureUnits={
            GLES20.GL_TEXTURE0,
            GLES20.GL_TEXTURE1,
            GLES20.GL_TEXTURE2,
            GLES20.GL_TEXTURE3,
            GLES20.GL_TEXTURE4,
            GLES20.GL_TEXTURE5,
            GLES20.GL_TEXTURE6,
            GLES20.GL_TEXTURE7,
            GLES20.GL_TEXTURE8,
            GLES20.GL_TEXTURE9
    };
    private int[] samplerLocs=new int[10];
    private int[] textureIds=new int[10];
    ByteBuffer texCoordBytes;
    ByteBuffer vertexBytes;

    /**
     * 设置纹理
     * @param texs 纹理数组 元素可以是drawable id 或者bitmap
     */
    public void setTextures(Object[] texs) {
        // The id array takes the size of the given set, so bindTextures binds exactly texs.length
        // units. texs must hold at most ten entries, the length of samplerLocs and textureUnits.
        textureIds=new int[texs.length];
        for (int i=0;i<texs.length;i++){
            Object tex=texs[i];
            if (tex instanceof  Bitmap){
                textureIds[i]=loadTextureBitmap((Bitmap) tex);
            }else {
                // Any element that is not a Bitmap is cast to Integer and loaded as a drawable
                // resource id. Any other type throws ClassCastException.
                textureIds[i]=loadTextureRes((Integer) tex);
            }
            // Samplers are looked up by the name usTexture followed by the index, so uniforms
            // usTexture0, usTexture1 and so on line up with texs by position.
            samplerLocs[i]=GLES20.glGetUniformLocation(program,"usTexture"+i);
        }
    }

    public MultiTextureQuads(int maxQuads) {
        // For example, maxQuads 10 gives a capacity of 60 vertices, 180 position floats and 120
        // texture floats.
        capacity=maxQuads*6;
        // The program must exist before the buffers are used in draw and before setTextures reads
        // sampler locations from it.
        initLocations();
        initVertexBuffer(capacity);
        initTexCoords(capacity);
    }
    /**
     * 绑定纹理 等把纹理id和标号传递给shader
     */
    private void bindTextures() {
        for (int i=0;i<textureIds.length;i++){
            // Texture i goes to unit GL_TEXTUREi and its sampler is told to read unit i, so
            // sampler order matches the order of texs.
            GLES20.glActiveTexture(textureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureIds[i]);
            GLES20.glUniform1i(samplerLocs[i],i);
        }
    }

    /**
     * 设置要画的四边形数量 容量不足时扩容
     */
    private void ensureCapacity(int numQuads) {
        int requiredVertices=numQuads*6;
        // Buffers only grow. A smaller request keeps the current buffers and just lowers
        // vertexCount.
        if (requiredVertices>capacity){
            // Grows by the required size on top of the old one. Capacity 60 with a request for 15
            // quads (90 vertices) becomes 150.
            int newsize=capacity+requiredVertices;
            // Reallocation creates a fresh, zeroed vertices array, so vertex data written before
            // this call is not carried over and must be written again.
            initTexCoords(newsize);
            initVertexBuffer(newsize);
            capacity=newsize;
        }
        vertexCount=requiredVertices;
    }

    /**
     * 新建shader program 获取属性位置
     */
    private void initLocations() {
        program=ShaderUtil.createProgram(ShaderUtil.loadShaderSource("multi_texture_vertex.sh",SkApplication.getInstance().getResources()),ShaderUtil.loadShaderSource("multi_texture_frag.sh",SkApplication.getInstance().getResources()));
        mvpLoc=GLES20.glGetUniformLocation(program,"uMVPMatrix");
        positionLoc=GLES20.glGetAttribLocation(program,"aPosition");
        texCoordLoc=GLES20.glGetAttribLocation(program,"aTextureCoord");
        renderTagLoc=GLES20.glGetUniformLocation(program,"uRender_tag");
    }


    /**
     * 给定数量 初始化纹理坐标
     */
    private void initTexCoords(int numQuads) {
        // The argument is a vertex count, at two floats per vertex.
        texCoords=new float[numQuads*2];
        int numTexCoords=texCoords.length;
        // Each step fills one quad's six vertices as triangle (0,0),(0,1),(1,1) and triangle
        // (1,1),(1,0),(0,0), so every quad shows the whole texture. The length is always a
        // multiple of 12 because capacity is a multiple of six.
        for (int i=0;i<numTexCoords;i+=12){
            texCoords[i+0] = 0.0f; // x0
            texCoords[i+1] = 0.0f; // y0
            texCoords[i+2] = 0.0f; // x1
            texCoords[i+3] = 1.0f; // y1
            texCoords[i+4] = 1.0f; // x2
            texCoords[i+5] = 1.0f; // y2
            texCoords[i+6] = 1.0f; // x2
            texCoords[i+7] = 1.0f; // y2
            texCoords[i+8] = 1.0f; // x3
            texCoords[i+9] = 0.0f; // y3
            texCoords[i+10] = 0.0f; // x0
            texCoords[i+11] = 0.0f; // y0
        }
        // 设置纹理坐标
        texCoordBytes= ByteBuffer.allocateDirect(texCoords.length*4);
        // GL reads this memory natively, which is why the buffer is direct and in native byte
        // order.
        texCoordBytes.order(ByteOrder.nativeOrder());
        texCoordBuffer=texCoordBytes.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        // Rewound so glVertexAttribPointer reads from the first coordinate.
        texCoordBuffer.position(0);
    }

    /**
     * 从drawable 资源 生成纹理
     */
    private int loadTextureRes(int res) {
        int[] textures=new int[1];//存放纹理id
        GLES20.glGenTextures(1,textures,0);//创建一个纹理
        int id=textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,id);//绑定 通知 gl相关操作要应用到id
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);// 通知gl缩小时 如何处理颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);// 通知 gl放大时 如何处理颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);//通知 gl 超过1 和0的 横坐标怎么处理
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);//通知 gl 超过1 和0的 纵坐标怎么处理

        // The pixels are uploaded into level 0 of the texture bound above, so the bind must come
        // before this call.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, ResUtil.getBitmapFromRes(res), 0);//载入位图数据 用于生成纹理
        return id;
    }
    /**
     * 从位图 获取纹理
     */
    private int loadTextureBitmap(Bitmap bitmap) {
        int[] textures=new int[1];//存放纹理id
        GLES20.glGenTextures(1,textures,0);//创建一个纹理
        int id=textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,id);//绑定 通知 gl相关操作要应用到id
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);// 通知gl缩小时 如何处理颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);// 通知 gl放大时 如何处理颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);//通知 gl 超过1 和0的 横坐标怎么处理
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);//通知 gl 超过1 和0的 纵坐标怎么处理

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);//载入位图数据 用于生成纹理
        return id;
    }
    /**
     * 初始化顶点缓冲
     */
    private void initVertexBuffer(int numQuds) {
        // The argument is a vertex count, at three floats per vertex. The GL buffer stays empty
        // until flushVertices copies vertices into it.
        vertices=new float[numQuds*3];
        vertexBytes=ByteBuffer.allocateDirect(vertices.length*4);
        vertexBytes.order(ByteOrder.nativeOrder());
        vertexBuffer=vertexBytes.asFloatBuffer();
    }
    /**
     * 开始绘制四边形
     */
    public void draw(final float renderTag){
        GLES20.glUseProgram(program);

        // The MVP matrix is recomputed from MatrixUtil on every draw, so camera or projection
        // changes take effect on the next frame.
        GLES20.glUniformMatrix4fv(mvpLoc,1,false,MatrixUtil.getMvpMatrix(),0);
        // Strides are in bytes: 12 for three floats per position, 8 for two floats per texture
        // coordinate.
        GLES20.glVertexAttribPointer(positionLoc,3,GLES20.GL_FLOAT,false,12,vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLoc,2,GLES20.GL_FLOAT,false,8,texCoordBuffer);

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        // renderTag is passed unchanged as a float uniform.
        GLES20.glUniform1f(renderTagLoc, renderTag);

        bindTextures();

        // Draws vertexCount vertices from the start of the buffers, six per quad from the last
        // reserve, even when capacity is larger.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,vertexCount);

    }
    /**
     * 预留n个四边形的顶点空间 返回用于填充数据的顶点数组
     */
    public float[] reserve(int n){
        // The returned array may be new after growth. Callers should write into this return value,
        // not a kept reference, and then call flushVertices.
        ensureCapacity(n);
        return vertices;
    }

    public void flushVertices(){
        // clear resets position and limit before the copy. The whole array is copied, including
        // slots beyond vertexCount.
        vertexBuffer.clear();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }
}
