/*
 * Holds the drawable state of one sprite: a pixel position, texture or text information, the
 * current frame index, an optional requested size and two optional modifiers. The modifiers are
 * attached through setters that bind them back to this model. updatePosition and updateAnimation
 * then let them change the live position object and the frame number. Static helpers convert
 * between tile coordinates and pixel positions on a 32-pixel grid.
 */
package com.solsadex.game.view.model;

import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class SpriteModel  {

    /**
     * Maps a tile to the centre of its 32-pixel cell: tile (2, 3) becomes (2*32+16, 3*32+16) =
     * (80, 112).
     */
    public static V2d toSpriteModelPosition(V2d tilePosition) {
        V2d result = V2d.mul(tilePosition, 32);

        result.add(16);

        return result;
    }

    /**
     * Reverses toSpriteModelPosition: (80, 112) minus 16 gives (64, 96), and dividing by 32 gives
     * (2, 3).
     */
    public static V2d fromSpriteModelPosition(V2d spriteModelPosition) {
        V2d result = new V2d(spriteModelPosition.getX(), spriteModelPosition.getY());

        result.sub(16);

        result.div(32);

        return result;
    }


    /**
     * Constructors copy into this V2f with setXY, but setPosition(V2f) adopts the caller's object,
     * so later changes to that object move the sprite.
     */
    private V2f position = new V2f();

    private V2d requestedSize;

    /**
     * Frame index within the texture, advanced by AnimationModifier through setTextureNumber.
     */
    private int textureNumber = 0;

    private boolean containsRelativePositioning = false;

    private TextInfo textInfo;

    private boolean shiftable = true;

    private TextureInfo textureInfo;
    /**
     * The texture that was current before the last real change; it equals textureInfo until
     * setTextureInfo receives a different object.
     */
    private TextureInfo prevTextureInfo;

    private SpriteModifier animationModifier = null;
    private SpriteModifier positionModifier = null;

    public SpriteModel(V2d position) {
        this.position.setXY(position);
    }


    public SpriteModel(TextInfo textInfo, V2d position) {
        this.textInfo = textInfo;
        this.position.setXY(position);
    }

    public SpriteModel(TextInfo textInfo, V2d position, boolean containsRelativePositioning) {
        this.textInfo = textInfo;
        this.position.setXY(position);
        this.containsRelativePositioning = containsRelativePositioning;
    }

    public SpriteModel(TextureInfo textureInfo, V2d position) {
        this.textureInfo = textureInfo;
        this.prevTextureInfo = textureInfo;
        this.position.setXY(position);
    }

    public SpriteModel(TextureInfo textureInfo, V2d position, boolean containsRelativePositioning) {
        this(textureInfo, position);
        this.containsRelativePositioning = containsRelativePositioning;
    }

    public V2f getPosition() {
        return position;
    }

    public void setPosition(V2f position) {
        this.position = position;
    }

    public void setPosition(V2d position) {
        this.position = new V2f(position);
    }

    public V2d getSize() {
        // Without a texture or pack, such as in models built only from TextInfo, the size is
        // V2d.V0.
        if (textureInfo != null && textureInfo.getPack() != null) {
            return textureInfo.getPack().getSize();
        }

        return V2d.V0;
    }

    public int getTextureNumber() {
        return textureNumber;
    }

    public void setTextureNumber(int textureNumber) {
        this.textureNumber = textureNumber;
    }

    public boolean isContainsRelativePositioning() {
        return containsRelativePositioning;
    }

    public void setContainsRelativePositioning(boolean containsRelativePositioning) {
        this.containsRelativePositioning = containsRelativePositioning;
    }

    public TextureInfo getTextureInfo() {
        return textureInfo;
    }

    public void setTextureInfo(TextureInfo textureInfo) {
        // Setting the same object again leaves prevTextureInfo untouched.
        if (this.textureInfo != textureInfo) {
            this.prevTextureInfo = this.textureInfo;
            this.textureInfo = textureInfo;
        }
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public void updatePosition() {
        if (positionModifier != null) {
            positionModifier.update();
        }
    }

    public void updateAnimation() {
        if (animationModifier != null) {
            animationModifier.update();
        }
    }

    /**
     * Binds the modifier to this model so its update can reach it; AnimationModifier's reset and
     * the setters that call it need this binding first.
     */
    public void setAnimateModifier(SpriteModifier modifier) {
        this.animationModifier = modifier;
        if (animationModifier != null) {
             modifier.setSpriteModel(this);
        }
    }

    /**
     * Needs a texture with a pack. Each pack dimension is multiplied and truncated, so a 64x48
     * pack at 1.5 becomes 96x72, and a 10-pixel side at 0.25 becomes 2.
     */
    public void scale(double koeff) {
        requestedSize = new V2d((int) (textureInfo.getPack().getSize().getX()*koeff),
                (int) (textureInfo.getPack().getSize().getY()*koeff));
    }

    public V2d getRequestedSize() {
        // An explicitly set or scaled size takes precedence over the texture size.
        if (requestedSize != null) {
            return requestedSize;
        } else {
            return getSize();
        }
    }

    public void setRequestedSize(V2d requestedSize) {
        this.requestedSize = requestedSize;
    }

    public SpriteModifier getAnimationModifier() {
        return animationModifier;
    }

    public Object getPositionModifier() {
        return positionModifier;
    }

    public void setPositionModifier(SpriteModifier modifier) {
        // Binding a PositionModifier computes its direction from the current position, so set the
        // position before attaching it. Passing null detaches the modifier, which is how finished
        // position modifiers remove themselves.
        this.positionModifier = modifier;
        if (positionModifier != null) {
            positionModifier.setSpriteModel(this);
        }
    }

    public boolean isShiftable() {
        return shiftable;
    }

    public void setShiftable(boolean shiftable) {
        this.shiftable = shiftable;
    }

    public TextureInfo getPrevTextureInfo() {
        return prevTextureInfo;
    }
}
