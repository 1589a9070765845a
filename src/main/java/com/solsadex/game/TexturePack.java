/*
 * Caches texture packs in a static map, so repeated requests for the same key return the same
 * instance, together with any private data and color matrix set on it. The overloads build keys in
 * different ways: the path alone, the path plus the matrix text, or a prefix plus the path plus
 * either the matrix or the size. All of these keys share one map. release empties the cache; later
 * requests then create new packs, and packs still held elsewhere stay usable.
 */
package com.solsadex.game;

import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;

import java.util.Arrays;
import java.util.HashMap;

public class TexturePack implements Pack {
	private static HashMap<String, TexturePack> textures = new HashMap<String, TexturePack>();
	private Object privateData;
	private float [] colorMatrix = null;
	private String name;
	private V2d size;

	public TexturePack(String name, V2d size) {
		this.name = name;
		this.size = size;
	}

	/**
	 * The size is used only when a pack is created. A later call for the same path with a
	 * different size returns the first pack unchanged.
	 */
	public static TexturePack getTexture(String path, V2d size) {
		TexturePack texture = textures.get(path);

		if(texture == null) {
			texture = new TexturePack(path, size);
			textures.put(path, texture);
		}

		return texture;
	}

	public static TexturePack getTexture(String path, V2d size, String colorMatrixString) {

		// The matrix text is comma-separated, so "1,0,0.5" becomes [1.0, 0.0, 0.5]. A value that
		// does not parse makes Float.parseFloat throw NumberFormatException.
		String [] matrixStrings = colorMatrixString.split(",");
		float [] colorMatrix = new float[matrixStrings.length];
		for(int i = 0; i < matrixStrings.length; i++) {
			colorMatrix[i] = Float.parseFloat(matrixStrings[i]);
		}
		return getTexture(path, size, colorMatrix);
	}

	public static TexturePack getTexture(String path, V2d size, float [] colorMatrix) {
		if(colorMatrix != null) {
			// The key appends the matrix's values, so equal matrices in different arrays share a
			// pack.
			String colors = Arrays.toString(colorMatrix);
			TexturePack texture = textures.get(path + colors);

			if(texture == null) {
				texture = new TexturePack(path, size);
				texture.setColorMatrix(colorMatrix);
				textures.put(path + colors, texture);
			}

			return texture;
		} else {
			return getTexture(path, size);	
		}
	}
	
	/**
	 * A null prefix becomes an empty string. Without a matrix the key includes the size, so unlike
	 * getTexture(path, size), different sizes for the same path give different packs.
	 */
	public static TexturePack getTexture(String path, V2d size, float [] colorMatrix, String prefix) {
		
		if(prefix == null) {
			prefix = "";
		}
		
		if(colorMatrix != null) {
			String colors = Arrays.toString(colorMatrix);
			TexturePack texture = textures.get(prefix + path + colors);

			if(texture == null) {
				texture = new TexturePack(path, size);
				texture.setColorMatrix(colorMatrix);
				textures.put(prefix + path + colors, texture);
			}

			return texture;
		} else {

			TexturePack texture = textures.get(prefix + path + size.toString());

			if(texture == null) {
				texture = new TexturePack(path, size);
				textures.put(prefix + path + size.toString(), texture);
			}

			return texture;
		}
	}

	public static void release() {
		textures.clear();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public V2d getSize() {
		return size;
	}

	@Override
	public Object getPrivateData() {
		return privateData;
	}

	@Override
	public void setPrivateData(Object o) {
		this.privateData = o;
	}

	@Override
	public float[] getColorMatrix() {
		return colorMatrix;
	}

	/**
	 * The array is stored as given, so later edits by the caller change this pack's matrix but not
	 * the cache key it was filed under.
	 */
	public void setColorMatrix(float [] matrix) {
		this.colorMatrix = matrix;
	}
}
