/*
 * Keeps the view, projection and rotation matrices as shared static state and combines them into
 * one MVP matrix for the renderers. setCamera, setOrtho and setRotation must each run before
 * getMvpMatrix. Until setRotation runs, the rotation matrix is null.
 */
package com.dalvozo.worm.module.game.util;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 矩阵转换类
 */

public class MatrixUtil {

    private static float[] rotationMatrix;//旋转矩阵
    static float[] eyePosition=new float[3];
    public static FloatBuffer eyeBuffer;
    static ByteBuffer eyeBytes=ByteBuffer.allocateDirect(eyePosition.length*4);//摄像机位置
    public static float[] origin={0.0f,0.0f,0.0f};
    static ByteBuffer originBytes=ByteBuffer.allocateDirect(origin.length*4);//原点

    /**
     * Every computeMvp call writes into this one array and returns it, so a returned MVP is
     * overwritten by the next call.
     */
    private static float[] resultMatrix= new float[16];//乘积矩阵
    private static float[] projectionMatrix=new float[16];//投影矩阵
    static float[][] matrixStack=new float[10][16];//矩阵栈
    private static float[] viewMatrix=new float[16];//视图矩阵
    static int stackTop=0;//当前栈顶

    /**
     * 获取最终 旋转矩阵乘积 的 投影矩阵
     */
    public static float[] getMvpMatrix() {
        return computeMvp(rotationMatrix);
    }

    /**
     * 给定旋转矩阵 计算 最终的 变换后的  投影矩阵
     */
    public static float[] computeMvp(float[] rotation) {
        Matrix.multiplyMM(resultMatrix,0,viewMatrix,0,rotation,0);//计算变换矩阵
        // The order is projection × view × rotation: vertices get the rotation first, then the
        // camera, then the projection.
        Matrix.multiplyMM(resultMatrix,0,projectionMatrix,0,resultMatrix,0);
        return resultMatrix;//最终的投影矩阵
    }

    /**
     * 设置合适的旋转矩阵
     */
    public static void setRotation() {
        rotationMatrix=new float[16];
        // A 0-degree rotation about the x-axis, which yields the identity matrix.
        Matrix.setRotateM(rotationMatrix,0,0,1,0,0);
    }

    /**
     * 摄像机视觉
     */
    public static void setCamera(float ex,float ey,float ez,
                                 float cx,float cy,float cz,
                                 float ux,float uy,float uz)
    {
        Matrix.setLookAtM(viewMatrix,0,ex,ey,ez,cx,cy,cz,ux,uy,uz);
        eyePosition[0]=ex;
        eyePosition[1]=ey;
        eyePosition[2]=ez;
        // The eye position is also copied into a native-order direct buffer and rewound, so it can
        // be read from the start.
        eyeBytes.clear();
        eyeBytes.order(ByteOrder.nativeOrder());
        eyeBuffer=eyeBytes.asFloatBuffer();
        eyeBuffer.put(eyePosition);
        eyeBuffer.position(0);
    }

    /**
     * 设置正交投影矩阵
     */
    public static void setOrtho(float left,float right,float bottom,float top,float near,float far){
        Matrix.orthoM(projectionMatrix,0,left,right,bottom,top,near,far);//返回一个正交投影矩阵
    }
}
