/*
 * Horizontal alignment of a drawn string, as passed to HudRenderer.drawText.
 */
package com.ixdano.mathstar;

/**
 * 文字列の横方向の寄せ方。
 */
enum Alignment
{
	LEFT,
	CENTER,
	RIGHT
}
