package com.ixdano.mathstar;

/**
 * A touch area of the HUD, placed as fractions of the board.
 */
public class MenuButton
{
	/**
	 * All fields are final, so a button's id and area never change once made.
	 */
	public final String id;
	public final float x;
	public final float y;
	public final float width;
	public final float height;

	public MenuButton(String id, String label, float x, float y, float width, float height, boolean flag)
	{
		this.id = id;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
