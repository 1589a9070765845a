package com.pelnonor.logic;

/**
 * One line of a conversation; my is true for the player's own lines. Sent by Kryo, so it keeps a
 * no-argument constructor.
 */
public class Sentence {
	private boolean my;
	private String text;

	public Sentence() {
	}

	public Sentence(boolean my, String text) {
		this.my = my;
		this.text = text;
	}

	public boolean isMy() {
		return my;
	}

	public String getText() {
		return text;
	}
}
