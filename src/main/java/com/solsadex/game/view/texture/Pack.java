/*
 * Contract for a pack: a name, a size, a settable opaque data slot and a color matrix.
 */
package com.solsadex.game.view.texture;

import com.solsadex.game.util.V2d;

public interface Pack {

	public abstract String getName();

	public abstract V2d getSize();

	public abstract Object getPrivateData();

	public abstract void setPrivateData(Object privateData);

	public abstract float[] getColorMatrix();

}
