/*
 * Collects body points, food and wreck entries into three arrays, each with a count of filled
 * slots; readers go from index 0 up to that count. Each add grows its array by a fixed chunk when
 * it is full. clear resets every count and nulls every slot, so the arrays keep their capacity but
 * drop their references.
 */
package com.dalvozo.worm.module.game.snake;

import com.dalvozo.worm.module.game.food.FoodInfo;

/**
 * Mesh信息
 */
public class MeshInfo {
    public int bodyIndex = 0;
    public PointInfo[] bodyInfos = new PointInfo[200];

    public int foodIndex = 0;
    public FoodInfo[] foodInfos = new FoodInfo[50];

    public int wreckIndex = 0;
    public FoodInfo[] wreckInfos = new FoodInfo[50];

    public void addBody(PointInfo bodyInfo) {
        int size = bodyInfos.length;
        // Growth is by 200 slots, not doubling: the 201st body makes a 400-slot array and the
        // 401st a 600-slot one.
        if (bodyIndex >= size) {
            PointInfo[] newArray = new PointInfo[size + 200];
            System.arraycopy(bodyInfos, 0, newArray, 0, size);
            bodyInfos = newArray;

        }

        bodyInfos[bodyIndex++] = bodyInfo;
    }

    public void addFood(FoodInfo foodInfo) {
        int size = foodInfos.length;
        // Food and wreck arrays grow in chunks of 50 slots.
        if (foodIndex >= size) {
            FoodInfo[] newArray = new FoodInfo[size + 50];
            System.arraycopy(foodInfos, 0, newArray, 0, size);
            foodInfos = newArray;

        }

        foodInfos[foodIndex++] = foodInfo;
    }

    public void addWreck(FoodInfo wreckInfo) {
        int size = wreckInfos.length;
        if (wreckIndex >= size) {
            FoodInfo[] newArray = new FoodInfo[size + 50];
            System.arraycopy(wreckInfos, 0, newArray, 0, size);
            wreckInfos = newArray;

        }

        wreckInfos[wreckIndex++] = wreckInfo;
    }

    public void clear() {
        foodIndex = bodyIndex = wreckIndex = 0;

        //清空数组
        int size = bodyInfos.length;
        for (int i = 0; i < size; i++)
            bodyInfos[i] = null;

        size = foodInfos.length;
        for (int i = 0; i < size; i++)
            foodInfos[i] = null;

        size = wreckInfos.length;
        for (int i = 0; i < size; i++)
            wreckInfos[i] = null;
    }
}
