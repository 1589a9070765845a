package com.solsadex.game.util;

/**
 * Float 2D vector, used for sprite positions so that small moves can add up. The static methods
 * return new vectors; the instance methods change this one in place.
 */
public class V2f {

	public float x;
	public float y;

	public V2f() {
	}

	public V2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public V2f(V2d v) {
		this.x = v.x;
		this.y = v.y;
	}

	public static V2f add(V2f a, V2d b) {
		return new V2f(a.x + b.x, a.y + b.y);
	}

	public static V2f add(V2f a, int dx, int dy) {
		return new V2f(a.x + dx, a.y + dy);
	}

	public static V2f sub(V2d a, int d) {
		return new V2f(a.x - d, a.y - d);
	}

	public static V2f mul(V2d a, int m) {
		return new V2f(a.x * m, a.y * m);
	}

	public static V2f div(V2f a, V2f b) {
		return new V2f(a.x / b.x, a.y / b.y);
	}

	public static V2f div(V2f a, V2d b) {
		return new V2f(a.x / b.x, a.y / b.y);
	}

	public static V2f div(V2f a, int d) {
		return new V2f(a.x / d, a.y / d);
	}

	public void add(V2d v) {
		x += v.x;
		y += v.y;
	}

	public void add(V2f v) {
		x += v.x;
		y += v.y;
	}

	public void add(float dx, float dy) {
		x += dx;
		y += dy;
	}

	public void sub(V2f v) {
		x -= v.x;
		y -= v.y;
	}

	public void mul(double m) {
		x *= m;
		y *= m;
	}

	public float vectorLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Truncates both coordinates to int.
	 */
	public V2d toV2d() {
		return new V2d(x, y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setXY(V2d v) {
		this.x = v.x;
		this.y = v.y;
	}

	public void setXY(V2f v) {
		this.x = v.x;
		this.y = v.y;
	}
}
