/*
 * Holds recycled objects in a list. obtain returns and removes the first FoodInfo found, or null
 * when there is none. recycle appends without checking for duplicates.
 */
package com.dalvozo.worm.module.game.food;

import java.util.ArrayList;

public class ObjectPool {
	public ArrayList<Object> pool = new ArrayList<Object>();

	public void clear(){
		pool.clear();
	}
	
	public Object obtain(){
        Object info = null;
        for(int j=0;j<pool.size();++j){
            Object obj = pool.get(j);
            if(obj instanceof FoodInfo){
                info = obj;
                pool.remove(obj);
                break;
            }
        }
        return info;
    }
	
	public void recycle(Object info) {
        pool.add(info);
    }

}
