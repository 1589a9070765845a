/*
 * Draws a small map, an optional map image plus one point per tracked entity, inside a button
 * whose border is left out of the drawing area. init() sets that area and the ratio of world
 * pixels to minimap pixels; onEntityCreated adds a point, and onEntityPositionChanged or update()
 * move points by dividing world positions by that ratio. points links each entity view to its
 * point, which is also placed in playables so it can be shown and later removed.
 */
package com.solsadex.game.model.ui.impl;

import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.TexturePack;
import com.solsadex.game.UIHelper;
import com.solsadex.game.gui.EntityView;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.HashMap;

public class MiniMap extends Button {
    
    private Icon map;
    private V2f internalSize;
    private V2f ratio = new V2f(1f, 1f);
    private V2d sizeInTiles;
    private HashMap<EntityView, MapPoint> points = new HashMap<>();

    public MiniMap(GameContext ctx, TextureInfo imgInfo) {
	super(ctx, imgInfo);
    }
    
    public void init(V2d sizeInTiles, String mapTag, boolean renderMap, int borderSize) {
		playables.clear();
		this.sizeInTiles = sizeInTiles;
		// The inner area is the requested size minus a border on each side, so 200 with border 10
		// gives 180.
		internalSize = V2f.sub(getSpriteModel().getRequestedSize(), borderSize * 2);
		try {
                    if(renderMap) {
					map = new Icon(ctx, new TextureInfo(TexturePack.getTexture("map_" + mapTag + (GS.isAlphaOrOmega() ? "_map" : ""), V2d.V100), 0), V2d.V0, false);
					map.getSpriteModel().setRequestedSize(internalSize.toV2d());
					playables.add(map);
                    }
			// World pixels per minimap pixel at 32 per tile: 60 tiles on a 180 inner area give
			// 1920 / 180, about 10.7. If the texture lookup throws, this line is skipped and the
			// previous ratio stays.
			ratio = V2f.div(V2f.mul(sizeInTiles, 32), internalSize);
		} catch (Exception e) {

		}
    }
    
    @Override
    public void setPosition(V2d position) {
	spriteModel.setPosition(position);
    }
    
    public void onEntityPositionChanged(EntityView entityView) {
	MapPoint mapEntity = points.get(entityView);
	if(mapEntity != null) {
	    V2f pos = V2f.div(entityView.getSpriteModel().getPosition(), ratio);
	    // Moves the origin so world position (0, 0) lands at minus half the inner area.
	    pos.sub(V2f.div(internalSize, 2));
	    mapEntity.getSpriteModel().setPosition(pos);
	    // Each move resets the point to the 0.1 scaled icon size, replacing the size set when the
	    // point was created.
	    mapEntity.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.1));
        }
    }
    
    public void onEntityRemoved(EntityView entityView) {
	Playable entity = points.remove(entityView);
	// Only views added through onEntityCreated have a point; any other view leaves playables
	// untouched.
	if(entity != null)
	    this.playables.remove(entity);
    }
    
    public void onEntityCreated(EntityView entityView, int iconIndex) {
        MapPoint ico = new MapPoint(ctx, iconIndex);
        playables.add(ico);
	points.put(entityView, ico);
	onEntityPositionChanged(entityView);
    }
    
    public void update() {
    	for(EntityView ev : points.keySet()){
    		onEntityPositionChanged(ev);
    	}
    }

    private class MapPoint extends Playable{
    	private MapPoint(GameContext ctx, int iconIndex){
	    super(ctx);
	    this.spriteModel = new SpriteModel(new TextureInfo(SpecificPack.POINTS, iconIndex), V2d.V0, true);
	    this.spriteModel.setRequestedSize(UIHelper.getScaledIconSize(0.5 / 6));
	    this.spriteModel.setShiftable(false);
        }
    }

    public void setSize(V2d size, int borderSize) {
	this.spriteModel.setRequestedSize(size);
	this.internalSize = V2f.sub(this.getSpriteModel().getRequestedSize(), borderSize * 2);
	if(map != null)
	    map.getSpriteModel().setRequestedSize(this.internalSize.toV2d());
	// Before init() there is no tile size, so the ratio is left as it was.
	if(this.sizeInTiles != null)
	    this.ratio = V2f.div(V2f.mul(this.sizeInTiles, 32), this.internalSize);
    }
    
    public V2d getSize() {
	return this.spriteModel.getRequestedSize();
    }
}
