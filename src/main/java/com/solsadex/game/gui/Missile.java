/*
 * Creates an animated projectile that flies from one entity view to another. The constructor picks
 * a launch point, a facing and a texture from the missile type, adds the sprite to the foreground
 * layer and attaches a position modifier aimed at the target. When that modifier reports
 * completion through onEvent, the sprite is removed, and fire types cast a spell on the target.
 */
package com.solsadex.game.gui;

import com.pelnonor.logic.MissileType;
import com.solsadex.game.GS;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.model.impl.PositionModifier;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.TextureInfo;

public class Missile extends Playable{

	private EntityView target;
	private Direction direction;
	private MissileType type;
	
	public Missile(GameContext gameContext,EntityView source,EntityView target,int speed,MissileType type){		
		super(gameContext);
		this.target = target;
		this.type = type;
		// Starts from the source sprite's position, shifted by its center offset when one is set;
		// the target's raw sprite position is the destination.
		V2d sourcePosition = new V2d(source.getSpriteModel().getPosition().toV2d());
		if(source.getCenter()!=null)
			sourcePosition.add(source.getCenter());
		V2d destPosition = new V2d(target.getSpriteModel().getPosition().toV2d());
		direction = Direction.getDirection(sourcePosition, destPosition);			
		// Textured sources use their requested sprite size, otherwise their view size. A quarter
		// of it, applied along the facing vector, moves the launch point off the source's anchor
		// towards the target.
		V2d sourceSize = null;
		if(source.getSpriteModel().getTextureInfo()!=null)
			sourceSize = source.getSpriteModel().getRequestedSize();
		else sourceSize = source.getViewSize();
		//first position: moved a quarter of the source size towards the target
		sourcePosition.add(V2d.mul(direction.getVector(), V2d.div(sourceSize, 4)));
		TextureInfo textureInfo = null;
		if(type==MissileType.ARROW || type==MissileType.FIRE_ARROW){			
			// Arrows have 16 rotated frames, one per 22.5 of the computed angle; a quotient that
			// rounds to 16 is wrapped to frame 0, so the index stays in 0..15.
			int textureNumber = (int) Math.round((Calculator.calcAngel(sourcePosition, destPosition)/22.5));
			if(textureNumber==16)
				textureNumber=0;
			textureInfo = new TextureInfo(type==MissileType.ARROW?RpgPack.ARROW:RpgPack.FIRE_ARROW,textureNumber);
		}else if(type==MissileType.CANON){
			textureInfo = new TextureInfo(RpgPack.MISSILES,0);
		}else if(type == MissileType.FISH || type == MissileType.KNIFE || type == MissileType.AXE){
			if(type == MissileType.KNIFE)
				textureInfo = new TextureInfo(RpgPack.KNIFE,0,32);
			else{
				// Fish and axe textures are looked up by lower-cased type and facing name, for
				// example "throw/axe_" followed by the direction name.
				TexturePack texture = TexturePack.getTexture("throw/"+type.toString().toLowerCase()+"_"+direction.getDirectionName(), V2d.V48);						
				textureInfo = new TextureInfo(texture,0,10);
			}
		}else if(type == MissileType.ICE || type == MissileType.MAGIC){
			// The facing is recomputed from the already shifted launch point before the
			// directional ice texture is chosen.
			direction = Direction.getDirection(sourcePosition, destPosition);
			TexturePack texture = TexturePack.getTexture("throw/ice_"+direction.getDirectionName(), V2d.V64);					
			textureInfo = new TextureInfo(texture,0,8);
		}else{
			if(GS.isAlphaOrOmega())
				textureInfo = new TextureInfo(RpgPack.MISSILES,0);
			else{
				direction = Direction.getDirection(sourcePosition, destPosition);
				TexturePack texture = TexturePack.getTexture("throw/fireball_"+direction.getDirectionName(), V2d.V64);					
				textureInfo = new TextureInfo(texture,0,8);
			}
		}		
		spriteModel = new SpriteModel(textureInfo,new V2d(sourcePosition));		
		gameContext.getLayerManager().getForegroundLayer().addPlayable(this);
		// The modifier is given this missile, whose onEvent handles the MOVE_MODIFIER_FINISHED
		// event once the destination is reached.
		spriteModel.setPositionModifier(new PositionModifier(gameContext,destPosition,speed,this));
		// Arrow and cannon missiles keep a single static frame; spell types animate with 50 and
		// thrown weapons with 100.
		if(type==MissileType.MAGIC || type==MissileType.ICE || type==MissileType.FIRE)					
			spriteModel.setAnimateModifier(new AnimationModifier(gameContext,50,true));
		else if(type==MissileType.FISH || type==MissileType.KNIFE || type==MissileType.AXE){
			spriteModel.setAnimateModifier(new AnimationModifier(gameContext,100,true));	
		}
	}
	
	@Override
	public boolean onEvent(Event event){
		// Returns true only for the finish event, after detaching from the layer; every other
		// event returns false.
		if(event.getEventType()==Event.MOVE_MODIFIER_FINISHED){
			ctx.getLayerManager().getForegroundLayer().remove(this);
			//fire missiles cast a spell on the target
			if((type==MissileType.FIRE || type==MissileType.FIRE_ARROW))
				target.castSpell(6, 2);
			return true;
		}
		return false;
	}

	public Direction getDirection(){
		return direction;
	}
	
}
