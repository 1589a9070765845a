/*
 * A text label that shows a long value, optionally with a currency prefix and either a fixed
 * suffix character or an automatic 'k' or 'm' suffix when rounding is on. Every public constructor
 * goes through the protected one, sets its option, then calls setNumber, which formats the text
 * and stores it through TextLabel.setText.
 */
package com.solsadex.game.model.ui;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.V2d;
import com.solsadex.game.util.V2f;
import com.solsadex.game.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;

import java.util.ArrayList;

/**
 * An element to display a number as text.
 * 
 */
public class Number extends TextLabel {

	private Character specialCharacter;
	private boolean round;
	private long number = 0;
	private String currency = "";

	protected V2d position;
	protected boolean shiftable;

	/**
	 * Builds the TextInfo with empty text and the font, color and border color of the FontType,
	 * and marks the sprite for relative positioning so a parent Icon passes it clicks relative to
	 * itself.
	 */
	protected Number(GameContext ctx, V2d position, FontType fontType, int fontSize, TextAlign align, String currency) {
		super(ctx, new TextInfo("", fontSize, fontType.color, fontType.font, align, 0, true, fontType.borderColor), position);
		this.position = position;
		this.shiftable = false;
		this.currency = currency;
		getSpriteModel().setContainsRelativePositioning(true);
	}

	/**
	 * The special character is appended to every value, and the digits then carry no grouping
	 * separators.
	 */
	public Number(GameContext ctx, V2d position, long number, FontType fontType, int fontSize, TextAlign align, Character specialCharacter) {
		this(ctx, position, fontType, fontSize, align, "");
		this.specialCharacter = specialCharacter;
		setNumber(number);
	}

	public Number(GameContext ctx, V2d position, long number, FontType fontType, int fontSize, TextAlign align, boolean round) {
		this(ctx, position, fontType, fontSize, align, "");
		this.round = round;
		setNumber(number);
	}

	public Number(GameContext ctx, V2d position, long number, FontType fontType, int fontSize, TextAlign align, boolean round, String currency) {
		this(ctx, position, fontType, fontSize, align, currency);
		this.round = round;
		setNumber(number);
	}

	public Number(GameContext ctx, V2d position, long number, FontType fontType, int fontSize, TextAlign align) {
		this(ctx, position, fontType, fontSize, align, "");
		setNumber(number);
	}

	public Number(GameContext ctx, V2d position, long number, FontType fontType, int fontSize, TextAlign align, String currency) {
		this(ctx, position, fontType, fontSize, align, currency);
		setNumber(number);
	}

	public long getNumber() {
		return number;
	}

	/**
	 * With rounding, values above 10000 are shown divided by 1000 and marked 'k', then again and
	 * marked 'm'. Division truncates. Example: 12345 shows as 12k, and 25000000 as 25000k, then
	 * 25m. 10000 itself is unchanged, and a value that needs no mark shows none. getNumber returns
	 * the value as given.
	 */
	public void setNumber(long number) {
		this.number = number;
		if (round) {
			specialCharacter = null;
			if (number > 10000) {
				number /= 1000;
				specialCharacter = 'k';
			}
			if (number > 10000) {
				number /= 1000;
				specialCharacter = 'm';
			}
		}
		// With a suffix the number is plain concatenation, for example 1234567 rounded gives
		// "1234k"; without one, "%,d" inserts the default locale's grouping, such as "1,234,567"
		// in an English locale.
		if (specialCharacter != null) {
			setText(currency + number + specialCharacter);
		} else {
			setText(currency + String.format("%,d", number));
		}
	}

	@Override
	public ArrayList<Playable> getContainedPlayables() {
		return playables;
	}

	/**
	 * Reads the sprite model, not the position field stored at construction, so it follows
	 * setPosition.
	 */
	public V2d getPosition() {
		return getSpriteModel().getPosition().toV2d();
	}

	public void setPosition(V2f position) {
		getSpriteModel().setPosition(position);
	}

}
