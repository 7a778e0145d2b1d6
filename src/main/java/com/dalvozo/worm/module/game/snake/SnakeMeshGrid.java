/*
 * Buckets snake body points and foods into a 16 by 16 grid of MeshInfo cells spanning the same
 * area as the 4 by 4 revive grid. Cells never move in the array, so cellIndex is the only mapping
 * from position to cell. Foods for which isNormal is false are skipped both when added and when
 * recorded as wrecks. updateCells empties every cell, and resetIndices zeroes each cell's body,
 * food and wreck cursors.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.food.FoodInfo;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.ArrayList;

public class SnakeMeshGrid
{
    public MeshInfo[] cells;
    public static float topEdge = SnakeConfig.gridScaleX * MathUtil.cellHeight;
    public static float leftEdge = SnakeConfig.gridScaleY * MathUtil.cellWidth;
    static int cellCount = 256;
    public static float cellWidth = (leftEdge * 2) / 16;
    public static float cellHeight = (topEdge * 2) / 16;

    public SnakeMeshGrid()
    {
        cells = new MeshInfo[cellCount];
        for(int i=0;i<cellCount;i++){
            cells[i]=new MeshInfo();
        }
    }

    /**
     * Row-major index counted from the top-left. Points outside the area are clamped to the
     * nearest column of their row, and to 0 or 255 above or below it.
     */
    public static int cellIndex(float x,float y) {

        int column = (int)((x + leftEdge) / cellWidth) + 1;
        if(column < 1) column = 1;
        if(column > 16) column = 16;
        int line = (int)((topEdge - y) / cellHeight) + 1;

        int index = (column + (line- 1) * 16) - 1;
        if(index < 0) index = 0;
        if(index > cellCount - 1) index = cellCount - 1;
        return index;
    }

    public void addPoint(PointInfo point){
        int index = cellIndex(point.posX,point.posY);

        cells[index].addBody(point);
    }

    public void addFoods(ArrayList<FoodInfo> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            FoodInfo item = list.get(i);
            if(!item.isNormal()){
                continue;
            }
            int index = cellIndex(item.posX, item.posY);

            cells[index].addFood(item);
        }
    }

    /**
     * Nothing leaves the grid here: each normal food is recorded as a wreck in the cell at its
     * position.
     */
    public void removeFoods(ArrayList<FoodInfo> list){
        int size = list.size();
        for (int i = 0; i < size; i++) {
            FoodInfo item = list.get(i);
            if(!item.isNormal()){
                continue;
            }
            int index = cellIndex(item.posX, item.posY);

            cells[index].addWreck(item);
        }
    }

    public void updateCells(){
        // Goes through MeshInfo.clear on every cell; bodyIndex, foodIndex and wreckIndex are reset
        // separately by resetIndices.
        for (int i = 0; i < cells.length; i++) {
            cells[i].clear();
        }
    }

    public void resetIndices(){
        for (int i = 0; i < cells.length; i++) {
            cells[i].bodyIndex = 0;
            cells[i].foodIndex = 0;
            cells[i].wreckIndex = 0;
        }
    }
}
