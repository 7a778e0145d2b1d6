/*
 * Keeps one ExtraInfo per skin, created on the first drop or wreck for that skin, so each skin's
 * leftovers share one mesh and texture set. addDrop and addWreck route to that skin's batches.
 * update prunes and draws every skin's batches. render passes their item lists to the mesh grid
 * renderer. clear empties every batch but keeps the map entries.
 */
package com.dalvozo.worm.module.game.food;

import com.dalvozo.worm.module.game.skin.SkinInfo;
import com.dalvozo.worm.module.game.snake.SnakeInfo;
import com.dalvozo.worm.module.game.snake.SnakeMeshGrid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FoodManager {
	/**
	 * Nothing in this class removes entries, so each skin seen keeps its ExtraInfo and its
	 * 200-quad mesh for as long as the manager lives.
	 */
	private HashMap<SkinInfo, ExtraInfo> extras;
	private SnakeMeshGrid renderer;

	
	public FoodManager(SnakeMeshGrid renderer) {
		extras = new HashMap<SkinInfo, ExtraInfo>();
		this.renderer = renderer;
	}
	
	public void addDrop(SnakeInfo snakeInfo,float bx, float by) {
		SkinInfo info = snakeInfo.skinInfo;
		// Lookup goes through SkinInfo's equals/hashCode as a HashMap key.
		if(!extras.containsKey(info)){
			extras.put(info, new ExtraInfo(info));
		}
		extras.get(info).drop.addDrop(bx,by);
	}
	
	public void addWreck(SnakeInfo snakeInfo){
		SkinInfo info = snakeInfo.skinInfo;
		if(!extras.containsKey(info)){
			extras.put(info, new ExtraInfo(info));
		}
		// Wrecks are scattered along every point of the snake's body.
		extras.get(info).wreck.scatterAlong(snakeInfo.bodyInfo.pointArray);
	}
	
	public void update(){
		Set<Entry<SkinInfo, ExtraInfo>> set = extras.entrySet();
		Iterator<Entry<SkinInfo, ExtraInfo>> iter = set.iterator();
	    while (iter.hasNext()) {
	    	Map.Entry<SkinInfo, ExtraInfo> entry = (Map.Entry<SkinInfo, ExtraInfo>) iter.next();
	    	ExtraInfo info = (ExtraInfo) entry.getValue();
	    	info.update();
	    }
	}
	
	public void render(){
		Set<Entry<SkinInfo, ExtraInfo>> set = extras.entrySet();
		Iterator<Entry<SkinInfo, ExtraInfo>> iter = set.iterator();
	    while (iter.hasNext()) {
	    	Map.Entry<SkinInfo, ExtraInfo> entry = (Map.Entry<SkinInfo, ExtraInfo>) iter.next();
	    	ExtraInfo info = (ExtraInfo) entry.getValue();
	    	// Wreck items go to removeFoods while drop items go to addFoods, for each skin in
	    	// turn.
	    	renderer.removeFoods(info.wreck.items);
	    	renderer.addFoods(info.drop.items);
	    }
	}
	
	public void clear(){
		Set<Entry<SkinInfo, ExtraInfo>> set = extras.entrySet();
		Iterator<Entry<SkinInfo, ExtraInfo>> iter = set.iterator();
	    while (iter.hasNext()) {
	    	Map.Entry<SkinInfo, ExtraInfo> entry = (Map.Entry<SkinInfo, ExtraInfo>) iter.next();
	    	ExtraInfo info = (ExtraInfo) entry.getValue();
	    	// Only items and pools are emptied; meshes and map entries stay for reuse.
	    	info.clear();
	    }
	}
}
