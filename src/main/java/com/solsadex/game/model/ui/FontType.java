/*
 * Pairs each font name with a fill color and a border color as int values, which Number reads
 * through the public fields when it builds its TextInfo.
 */
package com.solsadex.game.model.ui;

/**
 * Defines fonts for the text elements.
 * 
 */
public enum FontType {
	
	BLACK("NotoSans-Regular", -16777216, -1),
	RED("NotoSans-Regular", -65536, -1), 
	WHITE("NotoSans-Regular", -1, -1), 
	OMEGA("NotoSans-Regular", 0xff709a52, 0x00000000), 
	OMEGA_BOLD("NotoSans-Bold", 0xff709a52, 0x00000000),
	OMEGA_YELLOW_BOLD("NotoSans-Bold", 0xffc16d20, 0x00000000);
	
	public String font;
	public int color;
	public int borderColor;
	
	private FontType(String font, int color, int borderColor) {
		this.font = font;
		this.color = color;
		this.borderColor = borderColor;
	}
}
