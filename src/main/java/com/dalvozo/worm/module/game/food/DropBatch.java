/*
 * Keeps one skin's live drop items and reuses dead ones through the inherited pool. addDrop places
 * an item only inside the SnakeAi bounds. Once per frame, updateDrops moves dead items into the
 * pool. fillVertices then writes one square for each remaining item into a shared vertex buffer.
 */
package com.dalvozo.worm.module.game.food;

import com.dalvozo.worm.module.game.snake.BaseVertexInfo;
import com.dalvozo.worm.module.game.snake.SnakeAi;
import com.dalvozo.worm.module.game.snake.SnakeConfig;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.ArrayList;

public class DropBatch extends ObjectPool {
	/**
	 * Static, so every DropBatch constructor rewrites it with the same value; the drawn square is
	 * twice this wide.
	 */
	public static float dropSize;
	public ArrayList<FoodInfo> items = new ArrayList<FoodInfo>();
	public ArrayList<FoodInfo> kept = new ArrayList<FoodInfo>();
	private int baseZ;
	
	public DropBatch(int count) {
		dropSize = MathUtil.pixelToGlX(SnakeConfig.paddingPx);
		baseZ = count;
	}
	
	public void addDrop(float bx,float by){
		// Points outside the bounds are dropped without touching the pool; note that boundTop is
		// the larger y and boundBottom the smaller.
		if(bx < SnakeAi.boundLeft || bx > SnakeAi.boundRight
				|| by > SnakeAi.boundTop || by < SnakeAi.boundBottom){
			return;
		}
		// A recycled item is reused when the pool has one, and a new item is made only when it is
		// empty; every field the drawing reads is reset below either way.
		FoodInfo info = (FoodInfo)obtain();
		if(info == null){
			info = new FoodInfo(bx,by);
			info.type = FoodInfo.TYPE_DROP;
		}
		info.posX = bx;
		info.posY = by;
		info.zorder = baseZ;
		info.status = FoodInfo.STATUS_NORMAL;
		items.add(info);
	}
	
	public void updateDrops(){
		// kept is scratch reused every call to rebuild items without dead entries, keeping the
		// survivors in order.
		kept.clear();
		final int itemCount = items.size();
		for(int i=0;i<itemCount;++i){
			FoodInfo info = items.get(i);
			if(info.isDead()){
				recycle(info);
			}else{
				kept.add(info);
			}
		}
		items.clear();
		items.addAll(kept);
	}
	
	public void fillVertices(float[] buf,int offset) {
		final int itemCount = items.size();
		float w = dropSize*2;
		for(int i=0;i<itemCount;++i){
			FoodInfo info = items.get(i);
			float x,y;
			if(info.isAnimating()){
				x = info.animateX();
				y = info.animateY();
			}else{
				x = info.posX;
				y = info.posY;
			}
			BaseVertexInfo.getRectVertices(buf, offset, x, y, w, w, info.zorder);
			// Each item fills 18 floats of the buffer, so the caller must reserve room for
			// items.size() entries past offset.
			offset += 18;
		}
	}
	
	public void reset(){
		items.clear();
		kept.clear();
		super.clear();
	}
	
}
