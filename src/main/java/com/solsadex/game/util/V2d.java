/*
 * Integer 2D vector whose static operations return a new vector and whose instance operations
 * change this one in place; every conversion from double or float truncates toward zero, and
 * fromString and toString read and write the same dotted text form.
 */
package com.solsadex.game.util;

/**
 * Integer 2D vector. The static methods return new vectors; the instance methods change this one in
 * place. Coordinates given as doubles are truncated to int. The text form is "x.y", e.g. "64.64"
 * for the icon_size setting and the .list data files.
 */
public class V2d {

	public static final V2d V0 = new ConstantV2d(0, 0);
	public static final V2d V16 = new ConstantV2d(16, 16);
	public static final V2d V32 = new ConstantV2d(32, 32);
	public static final V2d V48 = new ConstantV2d(48, 48);
	public static final V2d V64 = new ConstantV2d(64, 64);
	public static final V2d V96 = new ConstantV2d(96, 96);
	public static final V2d V100 = new ConstantV2d(100, 100);
	public static final V2d V128 = new ConstantV2d(128, 128);
	public static final V2d V192 = new ConstantV2d(192, 192);
	public static final V2d V256 = new ConstantV2d(256, 256);

	public int x;
	public int y;

	public V2d() {
	}

	public V2d(int xy) {
		this.x = xy;
		this.y = xy;
	}

	/**
	 * The casts truncate toward zero, so (2.9, -1.7) becomes (2, -1).
	 */
	public V2d(double x, double y) {
		this.x = (int) x;
		this.y = (int) y;
	}

	public V2d(V2d v) {
		this.x = v.x;
		this.y = v.y;
	}

	/**
	 * The dot is escaped because split takes a regex, and a bare "." would match every character
	 * and leave no parts; "64.64" gives (64, 64), "1.2.3" gives (1, 2), text without a dot throws
	 * ArrayIndexOutOfBoundsException and a non-integer part throws NumberFormatException.
	 */
	public static V2d fromString(String s) {
		String[] parts = s.split("\\.");
		return new V2d(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
	}

	public static V2d add(V2d a, V2d b) {
		return new V2d(a.x + b.x, a.y + b.y);
	}

	public static V2d add(V2d a, int d) {
		return new V2d(a.x + d, a.y + d);
	}

	public static V2d add(V2d a, int dx, int dy) {
		return new V2d(a.x + dx, a.y + dy);
	}

	/**
	 * The float sums go through the double constructor and are truncated, so (1.9, 0.5) plus (1,
	 * 1) gives (2, 1).
	 */
	public static V2d add(V2f a, V2d b) {
		return new V2d(a.x + b.x, a.y + b.y);
	}

	public static V2d add(V2f a, int dx, int dy) {
		return new V2d(a.x + dx, a.y + dy);
	}

	public static V2d sub(V2d a, V2d b) {
		return new V2d(a.x - b.x, a.y - b.y);
	}

	public static V2d mul(V2d a, V2d b) {
		return new V2d(a.x * b.x, a.y * b.y);
	}

	public static V2d mul(V2d a, int m) {
		return new V2d(a.x * m, a.y * m);
	}

	/**
	 * Integer division truncates toward zero, so (7, -7) divided by 2 gives (3, -3); d of 0 throws
	 * ArithmeticException.
	 */
	public static V2d div(V2d a, int d) {
		return new V2d(a.x / d, a.y / d);
	}

	public void add(V2d v) {
		x += v.x;
		y += v.y;
	}

	public void add(int d) {
		x += d;
		y += d;
	}

	public void add(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public void sub(int d) {
		x -= d;
		y -= d;
	}

	/**
	 * Each product is truncated, so (3, 5) times 0.5 becomes (1, 2).
	 */
	public void mul(double m) {
		x = (int) (x * m);
		y = (int) (y * m);
	}

	public void div(int d) {
		x /= d;
		y /= d;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setXY(V2d v) {
		this.x = v.x;
		this.y = v.y;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument fails instanceof and gives false; any V2d subclass instance compares by
		// coordinates alone.
		if (!(o instanceof V2d)) {
			return false;
		}
		V2d v = (V2d) o;
		return x == v.x && y == v.y;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, since equal coordinates give equal hashes; (1, 2) hashes to 33.
		return 31 * x + y;
	}

	@Override
	public String toString() {
		// Output parses back through fromString for negative values too, since "1.-2" splits into
		// "1" and "-2".
		return x + "." + y;
	}
}
