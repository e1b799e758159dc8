/*
 * Derives a key from the seed each time one is set, by constructor or setSeed, and exposes the key
 * whole or byte by byte.
 */
package com.quaretix.myenergica.model;

public class SecurityAccess {
	public final Integer mask_a = 0xAAAAAAAA;
	public final Integer mask_b = 0x55555555;
	public final Integer offset = 0xC1A0BABE;

	private Integer seed;
	private Integer key;

	public SecurityAccess(Integer seed) {
		this.seed = seed;
		// Bits under mask_a shift right one place and bits under mask_b shift left one place. The
		// two results are ORed, then offset is added with int wraparound.
		key = ((((this.seed&mask_a) >> 1) | ((this.seed&mask_b) << 1)) + this.offset);
	}

	public void setSeed(Integer seed) {
		this.seed = seed;
		key = ((((this.seed&mask_a) >> 1) | ((this.seed&mask_b) << 1)) + this.offset);
	}

	public Integer getKey() {	return this.key; }

	/**
	 * Byte 0 is the least significant; a number outside 0 to 3 returns 0.
	 */
	public byte getKeyByte(int byteNumber) {
		byte keyb = 0;
		switch(byteNumber) {
			case 0: keyb = Integer.valueOf(key & 0xFF).byteValue(); break;
			case 1: keyb = Integer.valueOf((key >> 8) & 0xFF).byteValue(); break;
			case 2: keyb = Integer.valueOf((key >> 16) & 0xFF).byteValue(); break;
			case 3: keyb = Integer.valueOf((key >> 24) & 0xFF).byteValue(); break;
		}
		return keyb;
	}
}
