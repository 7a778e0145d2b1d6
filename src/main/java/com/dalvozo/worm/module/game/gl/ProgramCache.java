/*
 * Holds shader program ids keyed by name in a lazily created, process-wide singleton. release
 * deletes every stored program on the GL side and empties the map.
 */
package com.dalvozo.worm.module.game.gl;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * program 缓存类
 */

public class ProgramCache {

    private HashMap<String, Integer> programs;
    private static ProgramCache instance;
    private ProgramCache(){
        programs =new HashMap<String, Integer>();
    }

    /**
     * 取得单例实例
     */
    public static ProgramCache getInstance(){
        if (instance==null){
            instance=new ProgramCache();
        }
        return instance;
    }
    public void release(){
        // glDeleteProgram needs the GL context in which the programs were created to be current.
        for (Map.Entry<String,Integer> entry : programs.entrySet()){
            GLES20.glDeleteProgram(entry.getValue());
        }
        programs.clear();
    }
}
