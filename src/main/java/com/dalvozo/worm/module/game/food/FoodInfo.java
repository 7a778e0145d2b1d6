/*
 * Holds one food item's position, draw order, type and status, plus a straight-line move
 * animation. moveTo records a start point and a per-frame step toward an end point. Each frame a
 * caller must read animateX before animateY, because only animateX advances the frame counter and
 * marks the item dead once anim_frame_count frames have passed.
 */
package com.dalvozo.worm.module.game.food;

public class FoodInfo {
	public static final int STATUS_NORMAL 	= 1;
	public static final int STATUS_ANIMING 	= 2;
	public static final int STATUS_DIE 		= 3;
	public static final int TYPE_FOOD 		= 1;
	public static final int TYPE_WRECK 		= 2;
	public static final int TYPE_DROP 		= 3;
	public int anim_frame_count = 10;
	private int animFrame;
	public float posX;
	public float posY;
	public float endX;
	public float endY;
	public int zorder;
	public int status = STATUS_NORMAL;
	public int type = TYPE_FOOD;
	private float startX;
	private float startY;
	private float stepY;
	private float stepX;

	public FoodInfo(float bx, float by){
		posX = bx;
		posY = by;
	}
	
	/**
	 * With 10 frames, frame 10 gives startX + 10*stepX = endX; the next call finds the counter at
	 * the limit and sets STATUS_DIE while keeping that position.
	 */
	public float animateX() {
		if(animFrame >= anim_frame_count){
			status = STATUS_DIE;
			return posX;
		}
		++animFrame;
		posX = startX+animFrame*stepX;
		return posX;
	}
	
	public float animateY() {
		posY = startY+animFrame*stepY;
		return posY;
	}

	public boolean isAnimating() {
		return status == STATUS_ANIMING;
	}
	
	public boolean isDead() {
		return status == STATUS_DIE;
	}

	public boolean isNormal() {
		return status == STATUS_NORMAL;
	}
	
	/**
	 * Status is not changed here; the batches use animateX/Y only once status is set to
	 * STATUS_ANIMING.
	 */
	public void moveTo(float ex, float ey) {
		startX = posX;
		startY = posY;
		endX = ex;
		endY = ey;
		// Example: moving from 0 to 1 over 10 frames gives a step of 0.1 per frame.
		stepX = (ex-startX)/anim_frame_count;
		stepY = (ey-startY)/anim_frame_count;
		animFrame = 0;
	}
}
