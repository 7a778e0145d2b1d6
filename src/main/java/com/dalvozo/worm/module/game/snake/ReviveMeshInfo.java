/*
 * Gathers body points into one array with a fill count; it starts at 1000 slots and grows by 1000
 * whenever addBody finds it full, and readers go up to bodyIndex.
 */
package com.dalvozo.worm.module.game.snake;

/**
 * Mesh信息
 */
public class ReviveMeshInfo {
    public int bodyIndex = 0;
    public PointInfo[] bodyInfos = new PointInfo[1000];

    public void addBody(PointInfo bodyInfo) {
        int size = bodyInfos.length;
        if (bodyIndex >= size) {
            PointInfo[] newArray = new PointInfo[size + 1000];
            System.arraycopy(bodyInfos, 0, newArray, 0, size);
            bodyInfos = newArray;
        }

        bodyInfos[bodyIndex++] = bodyInfo;
    }

}
