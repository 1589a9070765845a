package com.solsadex.game.event;

import com.solsadex.game.TextInputListener;

/**
 * Text the user entered, with the listener that asked for it.
 */
public class TextInputEvent extends Event
{
	private String text;
	private TextInputListener listener;

	public TextInputEvent(String text, TextInputListener listener)
	{
		super(TEXT_INPUT);
		this.text = text;
		this.listener = listener;
	}

	public String getText()
	{
		return text;
	}

	public TextInputListener getListener()
	{
		return listener;
	}
}
