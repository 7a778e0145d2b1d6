/*
 * Owns a fixed set of background food items, 60 for each of ten images, scattered at random map
 * positions and drawn every frame through one multi-texture mesh. Each image's items get their own
 * z order, 1 to 10. Items never leave the list: draw respawns any dead item at a new random spot,
 * and respawnAll moves all of them.
 */
package com.dalvozo.worm.module.game.food;

import com.dalvozo.worm.R;
import com.dalvozo.worm.module.game.gl.MultiTextureQuads;
import com.dalvozo.worm.module.game.snake.BaseVertexInfo;
import com.dalvozo.worm.module.game.snake.SnakeConfig;
import com.dalvozo.worm.module.game.snake.SnakeMeshGrid;
import com.dalvozo.worm.module.game.util.MathUtil;

import java.util.ArrayList;
import java.util.Random;

public class FoodSpawner{
	private static int screenHeight = SnakeConfig.mapWidth;
	private static int screenWidth = SnakeConfig.mapHeight;
	/**
	 * Static, so every instance shares one Random.
	 */
	private static Random random = new Random();
	// drawable resource ids of the food images
	private static Object[] foodImageIds = { R.drawable.food_1, R.drawable.food_2,
			R.drawable.food_3, R.drawable.food_4,
			R.drawable.food_5, R.drawable.food_6, R.drawable.food_7,
			R.drawable.food_8, R.drawable.food_9, R.drawable.food_10 };
	/**
	 * Static and rewritten by each constructor; the drawn square is twice this wide.
	 */
	public static float scale;
	private ArrayList<FoodInfo> foods;
	public MultiTextureQuads mesh;
	
	public FoodSpawner() {
		foods = new ArrayList<FoodInfo>();
		scale = MathUtil.pixelToGlX(SnakeConfig.paddingPx);
		mesh = new MultiTextureQuads( 600 );
		mesh.setTextures(foodImageIds);
		initFoods();
	}
	
	/**
	 * Picks a sign, then a magnitude of nextInt(screenWidth/2) minus three paddings, and converts
	 * pixels to GL units. For example, with screenWidth/2 = 500 and paddingPx = 10 the magnitude
	 * runs from -30 to 469 px before the sign is applied, so a small draw can land on the opposite
	 * side.
	 */
	public static float randomX(){
		float tx = random.nextInt(2)== 0?-1:1;
		tx *= random.nextInt(screenWidth/2) - SnakeConfig.paddingPx*3;
		return MathUtil.pixelToGlX(tx);
	}
	
	public static float randomY(){
		float ty = random.nextInt(2)== 0?-1:1;
		ty *= random.nextInt(screenHeight/2) - SnakeConfig.paddingPx*3;
		return MathUtil.pixelToGlX(ty);
	}

	private ArrayList<FoodInfo> createFoods(int count,int zOrder){
		ArrayList<FoodInfo> res = new ArrayList<FoodInfo>();
		for(int i=0;i<count;++i){
			FoodInfo info = new FoodInfo(randomX(),randomY());
			info.zorder = zOrder;
			res.add(info);
		}
		return res;
	}

	private void initFoods() {
		int typeCount = foodImageIds.length;
		for(int i=0;i<typeCount;++i){
			// 600/10 gives 60 per type, exactly filling the mesh's 600 quads; a type count that
			// does not divide 600 leaves fewer items.
			foods.addAll(createFoods(600/typeCount,i + 1));
		}
	}

	private void fillVertices(float[] buf) {
		float w = FoodSpawner.scale * 2;
		int offset = 0;
		final int itemCount = foods.size();
		for(int i=0;i<itemCount;++i){
			FoodInfo info = foods.get(i);
			float x,y;
			// A dead item is moved and revived during drawing, so eaten food reappears in the same
			// frame at a random spot.
			if(info.isDead()){
				info.posX = randomX();
				info.posY = randomY();
				info.status = FoodInfo.STATUS_NORMAL;
				x = info.posX;
				y = info.posY;
			}else if(info.isAnimating()){
				x = info.animateX();
				y = info.animateY();
			}else{
				x = info.posX;
				y = info.posY;
			}
			BaseVertexInfo.getRectVertices(buf, offset, x, y, w, w, info.zorder);
			offset += 18;
		}
	}
	
	public void draw() {
		int count = foods.size();
		// Room is reserved for every item each frame, since none are ever removed.
		float[] buf = mesh.reserve( count );
		fillVertices( buf);
		mesh.flushVertices();
		mesh.draw( 0.0f );
	}
	
	public void submitTo(SnakeMeshGrid renderer){
		renderer.addFoods(foods);
	}

	/**
	 * Setting STATUS_NORMAL also stops any running move animation, so every item jumps straight to
	 * its new spot.
	 */
	public void respawnAll() {
		int itemCount = foods.size();
		for(int i=0;i<itemCount;++i){
			FoodInfo info = foods.get(i);
			info.posX = randomX();
			info.posY = randomY();
			info.status = FoodInfo.STATUS_NORMAL;
		}
	}
}
