/*
 * Groups one skin's wreck and drop batches with a shared quad mesh. Wrecks take z orders starting
 * at START_WRECK_Z_ORDER, one per wreck image, and drops take the next order after them. update
 * prunes both batches, writes wrecks then drops into one buffer, and draws it.
 */
package com.dalvozo.worm.module.game.food;

import com.dalvozo.worm.module.game.gl.MultiTextureQuads;
import com.dalvozo.worm.module.game.skin.SkinInfo;

public class ExtraInfo {
	public static int START_WRECK_Z_ORDER = 1;
	public WreckBatch wreck;
	public DropBatch drop;
	public MultiTextureQuads node;
	
	public ExtraInfo(SkinInfo skinInfo){
		node	= new MultiTextureQuads( 200 );
		node.setTextures(skinInfo.getImages());
		int wreckCount = skinInfo.getWreckCount();
		wreck = new WreckBatch(START_WRECK_Z_ORDER,wreckCount);
		drop = new DropBatch(START_WRECK_Z_ORDER+wreckCount);
	}
	
	public void update(){
		wreck.updateWrecks();
		drop.updateDrops();
		int total = wreck.items.size()+drop.items.size();
		// With no items at all, nothing is reserved or drawn.
		if(0 == total)return;
		float[] buf = node.reserve(total);
		wreck.fillVertices(buf, 0);
		// Drop vertices start right after the wreck ones, at 18 floats per wreck item.
		drop.fillVertices(buf,wreck.items.size()*18);
		node.flushVertices();
		node.draw(0.0f);
	}

	public void clear(){
		wreck.reset();
		drop.reset();
	}
}
