/*
 * Builds a V2d with fixed coordinates whose shown mutators all throw, so a shared value can be
 * read but not changed in place.
 */
package com.solsadex.game.util;

/**
 * A V2d that must not change, such as the shared V2d.V0..V256 constants. Every mutator throws
 * UnsupportedOperationException.
 */
public class ConstantV2d extends V2d {

	/**
	 * If the V2d constructor went through setX, setY or setXY, construction itself would throw,
	 * because the overrides already apply during super(x, y).
	 */
	public ConstantV2d(int x, int y) {
		super(x, y);
	}

	@Override
	public void add(V2d v) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void add(int d) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void add(int dx, int dy) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void sub(int d) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void mul(double m) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void div(int d) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setX(int x) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setY(int y) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setXY(int x, int y) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setXY(V2d v) {
		throw new UnsupportedOperationException();
	}
}
