/*
 * Buckets snake body points into a 4 by 4 grid of ReviveMeshInfo cells and then orders the cells
 * by their bodyIndex. The same cell objects are held twice: meshes keeps grid order, so slot i is
 * always the cell that cellIndex returns i for, while meshList is re-sorted in place. indexOfMesh
 * maps a position in the sorted list back to its grid index. resetBodyIndices zeroes the counters
 * that the sort keys on.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReviveMeshGrid
{
    public ReviveMeshInfo[] meshes;
    public ArrayList<ReviveMeshInfo> meshList;
    public static float topEdge = SnakeConfig.gridScaleX * MathUtil.cellHeight;
    public static float leftEdge = SnakeConfig.gridScaleY * MathUtil.cellWidth;
    public static int cellCount = 16;
    /**
     * Four cells span the full width of 2 * leftEdge and the full height of 2 * topEdge, so the
     * grid covers -leftEdge..leftEdge and topEdge..-topEdge.
     */
    public static float cellWidth = (leftEdge * 2) / 4;
    public static float cellHeight = (topEdge * 2) / 4;

    public ReviveMeshGrid()
    {
        sorter = new ReviveBodyComparator();
        meshList = new ArrayList<ReviveMeshInfo>();
        meshes = new ReviveMeshInfo[cellCount];
        for(int i=0;i<cellCount;i++){
            ReviveMeshInfo meshInfo = new ReviveMeshInfo();
            meshes[i] = meshInfo;
            meshList.add(meshInfo);
        }
    }

    public static int cellIndex(float x,float y) {

        int column = (int)((x + leftEdge) / cellWidth) + 1;
        if(column < 1) column = 1;
        if(column > 4) column = 4;
        int line = (int)((topEdge - y) / cellHeight) + 1;

        int index = (column + (line- 1) * 4) - 1;
        if(index < 0) index = 0;
        if(index > cellCount - 1) index = cellCount - 1;

        return index;
    }
    /**
     * Inverse of cellIndex: the left x of column i % 4 and the top y of row i / 4; i = 10 gives x
     * = 0 and y = 0, matching the example above.
     */
    public static float cellX(int i){
        return (i % 4) * cellWidth - leftEdge;
    }
    public static float cellY(int i){
        return topEdge - (i / 4) * cellHeight;
    }
    public void addPoint(PointInfo point){
        int index = cellIndex(point.posX,point.posY);
        meshes[index].addBody(point);
    }

    /**
     * Matches by object identity, because meshList has been reordered; 0 is the fallback when
     * nothing matches.
     */
    public int indexOfMesh(int index){
        ReviveMeshInfo mesh = meshList.get(index);
        for (int i = 0; i < cellCount; i++) {
            if(meshes[i] == mesh) return i;
        }
        return 0;
    }

    public void addPointsAndSort(ArrayList<PointInfo> points) {
        // Takes one point per segment, walking backwards from size - pushDistance; for example,
        // size 20 with pushDistance 5 adds indices 15, 10, 5 and 0. If the list is shorter than
        // pushDistance, no point is added but the sort still runs.
        for(int i = points.size() - SnakeConfig.pushDistance; i >= 0; i -= SnakeConfig.pushDistance){
            addPoint(points.get(i));
        }
        Collections.sort(meshList,sorter);
    }

    public void resetBodyIndices(){
        for (ReviveMeshInfo m : meshes) {
            m.bodyIndex = 0;
        }
    }

    private ReviveBodyComparator sorter;
    /**
     * Ascending by bodyIndex; Collections.sort is stable, so cells with equal counts keep their
     * earlier relative order.
     */
    class ReviveBodyComparator implements Comparator<ReviveMeshInfo>
    {
        @Override
        public int compare(ReviveMeshInfo p1, ReviveMeshInfo p2)
        {
            int index1 = p1.bodyIndex;
            int index2 = p2.bodyIndex;
            // 执行ASC排列
            if (index1 == index2) {
                return 0;
            }
            return index1 > index2 ? 1 : -1;
        }

    }

}
