/*
 * Draws the game map background as one rectangle made of two triangles, covered by the map_bg
 * texture tiled with GL_REPEAT. The constructor compiles the shader, uploads the texture, then
 * builds the buffers. That order matters because the texture coordinates are divided by the bitmap
 * size read during the upload. Texture coordinates are computed once from the screen size, while
 * draw recomputes the rectangle's corners each frame from the MathUtil cell sizes and SnakeConfig
 * scales.
 */
package com.dalvozo.worm.module.game.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.dalvozo.worm.R;
import com.dalvozo.worm.module.game.snake.SnakeConfig;
import com.dalvozo.worm.module.game.util.DisplayUtil;
import com.dalvozo.worm.module.game.util.MathUtil;
import com.dalvozo.worm.module.game.util.MatrixUtil;
import com.dalvozo.worm.module.game.util.ResUtil;
import com.dalvozo.worm.module.game.util.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 用于画游戏区域界面的 渲染器
 */

public class MapRectRenderer {
    private int program;
    private int vertexCount;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private int mvpLoc;
    private int positionLoc;
    private int texCoordLoc;
    private int textureId;
    /**
     * Divisor in updateTexCoords: a larger value makes each tile bigger, so fewer repeats span the
     * map. It is read only when the buffers are built.
     */
    private float scale=1;//纹理的缩放系数

    /**
     * Six vertices, with two texture floats and three position floats each.
     */
    float[] texCoords=new float[12];
    float[] vertices=new float[18];

    private int textureWidth;
    private int textureHeight;


    public MapRectRenderer(Context context) {
        initProgram(context);
        // initTexture must run before initBuffers, because it sets textureWidth and textureHeight,
        // which updateTexCoords divides by.
        textureId=initTexture();
        initBuffers();
    }

    private void initBuffers() {
        vertexCount =6;
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        ByteBuffer texBB = ByteBuffer.allocateDirect(texCoords.length * 4);
        texBB.order(ByteOrder.nativeOrder());
        texCoordBuffer = texBB.asFloatBuffer();

        updateTexCoords();
        updateVertices();
    }

    private void initProgram(Context context) {
        program=ShaderUtil.createProgram(ShaderUtil.loadShaderSource("common_texture_vertex.sh",context.getResources()),ShaderUtil.loadShaderSource("common_texture_frag.sh",context.getResources()));
        mvpLoc=GLES20.glGetUniformLocation(program,"uMVPMatrix");
        positionLoc=GLES20.glGetAttribLocation(program,"aPosition");
        texCoordLoc=GLES20.glGetAttribLocation(program,"aTextureCoord");
    }

    private void updateTexCoords() {
        // maxX becomes the second (t) coordinate and comes from screen height over texture height.
        // maxY becomes the first (s) coordinate and comes from screen width. For example, a 1080
        // px wide screen, gridScaleY 2 and a 270 px wide texture at scale 1 give s up to 8, so the
        // texture repeats eight times across.
        float maxX=DisplayUtil.getScreenHeight()* SnakeConfig.gridScaleX/(textureHeight*scale);
        float maxY=DisplayUtil.getScreenWidth()*SnakeConfig.gridScaleY/(textureWidth*scale);

        // Coordinates pair with the vertices in order: top-left gets (0,0), bottom-left (0,maxX),
        // bottom-right (maxY,maxX) and top-right (maxY,0).
        texCoords[0]=0.0f;
        texCoords[1]=0.0f;

        texCoords[2]=0.0f;
        texCoords[3]=maxX;

        texCoords[4]=maxY;
        texCoords[5]=maxX;

        texCoords[6]=maxY;
        texCoords[7]=maxX;

        texCoords[8]=maxY;
        texCoords[9]=0.0f;

        texCoords[10]=0.0f;
        texCoords[11]=0.0f;

        texCoordBuffer.clear();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

    }
    public void draw(){
        // Corners are recomputed every frame, so changes to cell size or the SnakeConfig scales
        // show on the next draw. Texture coordinates are not recomputed.
        updateVertices();

        GLES20.glUseProgram(program);

        GLES20.glUniformMatrix4fv(mvpLoc,1,false,MatrixUtil.getMvpMatrix(),0);
        // Strides are in bytes: 12 for three floats per position, 8 for two floats per texture
        // coordinate.
        GLES20.glVertexAttribPointer(positionLoc,3,GLES20.GL_FLOAT,false,4*3,vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLoc,2,GLES20.GL_FLOAT,false,4*2,texCoordBuffer);

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        // The texture goes on unit 0. No sampler uniform is set here, and GLSL sampler uniforms
        // start at 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES,0,vertexCount);

    }
    public int initTexture() {
        int[] textures=new int[1];
        GLES20.glGenTextures(1,textures,0);
        int id=textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);// 通知gl相关使用id
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);// 通知gl缩小时 如何处理颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);// 通知 gl放大时 如何处理颜色
        //纹理坐标超出1时重复平铺
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_REPEAT);//设置s轴（横轴）X, Y, Z轴对应图片的S, T, R维和图片的X, Y, Z轴
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_REPEAT);//设置t轴（竖轴）

        // The bitmap size is kept because updateTexCoords scales the repeat count by it.
        Bitmap bitmap= ResUtil.getBitmapFromRes(R.drawable.map_bg);

        textureWidth=bitmap.getWidth();
        textureHeight=bitmap.getHeight();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);// 加载由高级ui工具创建的纹理
        return id;
    }

    public void updateVertices() {
        // Half-width and half-height of the rectangle in GL units. x uses gridScaleY and y uses
        // gridScaleX, both multiplied by speedScale. For example, cellWidth 1, gridScaleY 3 and
        // speedScale 2 put the corners at x = ±6.
        float vw=MathUtil.cellWidth*SnakeConfig.gridScaleY*SnakeConfig.speedScale;
        float vh=MathUtil.cellHeight*SnakeConfig.gridScaleX*SnakeConfig.speedScale;

        // All corners sit at z = 2, and the two triangles share the bottom-right and top-left
        // corners.
        vertices[0 ] = -vw; vertices[1 ] =  vh; vertices[2 ] = 2.0f;
        vertices[3 ] = -vw; vertices[4 ] = -vh; vertices[5 ] = 2.0f;
        vertices[6 ] = vw; vertices[7 ] = -vh; vertices[8 ] = 2.0f;
        vertices[9 ] = vw; vertices[10] = -vh; vertices[11] = 2.0f;
        vertices[12] = vw; vertices[13] =  vh; vertices[14] = 2.0f;
        vertices[15] = -vw; vertices[16] =  vh; vertices[17] = 2.0f;

        // Copied into the GL buffer and rewound so the next glVertexAttribPointer reads from the
        // first float.
        vertexBuffer.clear();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

    }
}
