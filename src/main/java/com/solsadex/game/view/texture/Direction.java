/*
 * Maps eight compass directions plus a neutral O to ids, short names and step vectors.
 * getDirection turns the angle between two vectors into one of them by rounding to the nearest
 * 45-degree step.
 */
package com.solsadex.game.view.texture;

import com.solsadex.game.util.Calculator;
import com.solsadex.game.util.V2d;

public enum Direction {
	N(0,"n"),
	NE(1,"ne"),
	E(2,"e"),
	SE(3,"se"),
	S(4,"s"),
	SW(5,"sw"),
	W(6,"w"),
	NW(7,"nw"),
	O(8,"o"), ;
	
	private static Direction[] directions=values();
	/**
	 * Indexed by ordinal(), so its order must match the constants: N is (0,1), E is (1,0), O is
	 * (0,0).
	 */
	private static V2d[] vectors={new V2d(0, 1), new V2d(1, 1), new V2d(1, 0), new V2d(1, -1), 
		new V2d(0, -1), new V2d(-1, -1), new V2d(-1, 0), new V2d(-1, 1), new V2d(0, 0)};
	
	private int directionId;
	private String directionName;

	private Direction(int directionNumber, String directionName) {
		this.directionId = directionNumber;
		this.directionName = directionName;
	}

	public static Direction getDirection(V2d startVector, V2d targetVector) {
		// Example: an angle of 100 gives 100/45 = 2.22, which rounds to 2, so the result is E.
		int number = (int) Math.round((Calculator.calcAngel(startVector, targetVector)) / 45d);
		// an angle rounding up to a full turn wraps back to north
		return directions[number == 8 ? 0 : number];
	}

	public int getDirectionId() {
		return directionId;
	}

	public String getDirectionName() {
		return directionName;
	}

	public V2d getVector() {
		return vectors[ordinal()];
	}
}
