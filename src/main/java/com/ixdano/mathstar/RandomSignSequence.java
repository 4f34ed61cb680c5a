package com.ixdano.mathstar;

import java.util.Random;

/**
 * +1,-1をランダムに出力し続けるシーケンス。
 */
public class RandomSignSequence
{
	/**
	 * 符号指定用配列。
	 */
	private int[] signs = null;

	/**
	 * 配列長。
	 */
	private int size = 0;

	/**
	 * カレントインデックス。
	 */
	private int index = 0;

	/**
	 * Ctor.
	 * size の長さのランダム並びのシーケンスを生成する。
	 * @param size シーケンスの長さ。
	 */
	public RandomSignSequence(int size)
	{
		this.size = size;
		Random random = new Random();
		signs = new int[size];
		
		for (int i = 0; i < size; i++)
		{
			signs[i] = random.nextBoolean() ? -1 : +1;
		}
	}

	/**
	 * 次の値を取得する。
	 * @return -1もしくは1。
	 */
	public int nextSign()
	{
		// Increments before reading, so the first call returns signs[1], not signs[0]; size must
		// be at least 1 or the modulo throws.
		index = ((index + 1) % size);
		return signs[index];
	}
}
