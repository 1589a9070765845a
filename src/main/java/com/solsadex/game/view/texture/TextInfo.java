/*
 * Bundles the settings for a text texture: the string, font size and font name, text, background
 * and border colors, alignment, vertical centering, line spacing and horizontal scale. It also
 * carries a size and an opaque private data slot, which are filled in after construction. Every
 * constructor chains down to the eight-argument one. A missing font becomes null, alignment
 * becomes LEFT, background and border colors become 0, and vCentered becomes false.
 */
package com.solsadex.game.view.texture;

import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.TextureState;

public class TextInfo {
	private String text;
	private int fontSize;
	private int color;
	/**
	 * Starts as a default V2d, and setSize changes it in place, so a vector already returned by
	 * getSize shows later sizes.
	 */
	private V2d size= new V2d();
	private Object privateData;
	private String font;
	private int backgroundColor;
	private TextureState loaded=TextureState.UNLOADED;
	private int borderColor;
	private TextAlign align= TextAlign.LEFT;
	private boolean vCentered=false;
	/**
	 * No constructor sets this or scaleX, so they stay at 0 and 1 until their setters are called.
	 */
	private float spaceBetweenLines=0;
	private float scaleX=1f;
	

	/**
	 * The only constructor that assigns fields; each shorter overload passes its defaults through
	 * to here.
	 */
	public TextInfo(String text, int fontSize, int color, String font, TextAlign align, int backgroundColor, boolean vCentered, int borderColor) {
		this.text = text;
		this.fontSize = fontSize;
		this.color=color;
		this.font=font;
		this.align=align;
		this.backgroundColor=backgroundColor;
		this.borderColor=borderColor;
		this.vCentered=vCentered;
	}

	public TextInfo(String text, int fontSize, int color, String font, TextAlign align, int backgroundColor, boolean vCentered) {
		this(text,fontSize,color,font,align,backgroundColor,vCentered,0);
	}

	public TextInfo(String text, int fontSize, int color, String font, TextAlign align, int backgroundColor) {
		this(text,fontSize,color,font,align,backgroundColor,false);
	}

	public TextInfo(String text, int fontSize, int color) {
		this(text,fontSize,color,null,TextAlign.LEFT,0);
	}

	public TextInfo(String text, int fontSize, int color, String font) {
		this(text,fontSize,color,font,TextAlign.LEFT,0);
	}

	public TextInfo(String text, int fontSize, int color, String font, TextAlign align) {
		this(text,fontSize,color,font,align,0);
	}

	public TextInfo(String text, int fontSize, int color, TextAlign align) {
		this(text,fontSize,color,null,align,0);
	}

	public String getText() {
		return text;
	}

	public String getFont() {
		return font;
	}

	public Object getPrivateData() {
		return privateData;
	}

	public void setPrivateData(Object privateData) {
		this.privateData = privateData;
	}

	public V2d getSize() {
		return size;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Writes into the existing size vector instead of replacing it; getWidth and getHeight read
	 * the same vector.
	 */
	public void setSize(int width, int height) {
		size.setXY(width, height);
	}

	public int getFontSize() {
		return fontSize;
	}
	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isVCentered() {
		return vCentered;
	}

	public void setVCentered(boolean vCentered) {
		this.vCentered = vCentered;
	}

	/**
	 * Both values come from the size vector, so they stay at the default V2d's coordinates until
	 * setSize has been called.
	 */
	public int getWidth() {
		return size.getX();
	}

	public int getHeight() {
		return size.getY();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public TextAlign getAlign() {
		return align;
	}

	public void setAlign(TextAlign align) {
		this.align = align;
	}

	public float getSpaceBetweenLines() {
		return spaceBetweenLines;
	}

	public void setSpaceBetweenLines(float spaceBetweenLines) {
		this.spaceBetweenLines = spaceBetweenLines;
	}
	public float getTextScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

}
