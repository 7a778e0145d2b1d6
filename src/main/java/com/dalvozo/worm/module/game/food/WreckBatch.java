package com.dalvozo.worm.module.game.food;

import com.dalvozo.worm.module.game.snake.BaseVertexInfo;
import com.dalvozo.worm.module.game.snake.PointInfo;
import com.dalvozo.worm.module.game.snake.SnakeAi;
import com.dalvozo.worm.module.game.snake.SnakeConfig;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * Turns a snake's body points into wreck items for one skin, spaced along the body with random
 * jitter and kept inside the SnakeAi bounds. Z orders cycle through maxCount values starting at
 * baseZ. updateWrecks moves dead items into the inherited pool, and fillVertices writes one square
 * per item into a shared buffer.
 */
public class WreckBatch extends ObjectPool {
	public static float wreckSize;
	public ArrayList<FoodInfo> items = new ArrayList<FoodInfo>();
	private Random random = new Random();
	private int baseZ;
	private int maxCount;
	
	public WreckBatch(int count,int max) {
		// Static and shared by all instances; four paddings wide, which is twice the side of a
		// drop square.
		wreckSize = MathUtil.pixelToGlX(SnakeConfig.paddingPx) * 2 * 2;
		baseZ = count;
		maxCount = max;
	}

	public ArrayList<FoodInfo> kept = new ArrayList<FoodInfo>();
	public void scatterAlong(ArrayList<PointInfo> array){
		int zorder = baseZ;
		// Walks backward in steps of pushDistance, and the jitter in [0, pushDistance) keeps the
		// index between p and size-1. For example, with 25 points and pushDistance 10, p is 15
		// then 5, picking one point from 15-24 and one from 5-14; points 0-4 are never used, and
		// fewer than pushDistance points give no wreck.
		for(int p=array.size()-SnakeConfig.pushDistance;p>=0;p=p-SnakeConfig.pushDistance){
			int jitter = random.nextInt(SnakeConfig.pushDistance);
			int index = p+jitter;
			PointInfo pInfo = array.get(index);
			// Offsets each wreck by -20 to +19 pixels on each axis.
			float bx = pInfo.posX + MathUtil.pixelToGlX(random.nextInt(40) - 20);
			float by = pInfo.posY + MathUtil.pixelToGlX(random.nextInt(40) - 20);
			if(bx < SnakeAi.boundLeft || bx > SnakeAi.boundRight
					|| by > SnakeAi.boundTop || by < SnakeAi.boundBottom){
				// A skipped point does not advance the z order.
				continue;
			}
			FoodInfo info = (FoodInfo)obtain();
			if(info == null){
				info = new FoodInfo(bx,by);
				info.type = FoodInfo.TYPE_WRECK;
				// Only newly made wrecks get the 5-frame animation; pooled ones keep the setting
				// they already had.
				info.anim_frame_count = 5;
			}
			info.posX = bx;
			info.posY = by;
			info.zorder = zorder;
			info.status = FoodInfo.STATUS_NORMAL;
			items.add(info);
			
			// cycle through the skin's wreck images
			zorder += 1;
			// With baseZ 1 and maxCount 3, z orders run 1, 2, 3, 1, 2, ...
			if(zorder - baseZ >= maxCount){
				zorder = baseZ;
			}
		}
	}
	
	public void updateWrecks(){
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
		for(int i=0;i<itemCount;++i){
			FoodInfo info = items.get(i);
			float x,y;
			if(info.isDead()){
				// Dead items are drawn off at -100,-100 and stay in items until the next
				// updateWrecks recycles them.
				x = -100;
				y = -100;
			}else if(info.isAnimating()){
				x = info.animateX();
				y = info.animateY();
			}else{
				x = info.posX;
				y = info.posY;
			}
			BaseVertexInfo.getRectVertices(buf, offset, x, y, wreckSize, wreckSize, info.zorder);
			offset += 18;
		}
	}
	
	public void reset(){
		items.clear();
		kept.clear();
		super.clear();
	}

}
