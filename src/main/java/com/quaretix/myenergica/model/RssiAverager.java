/*
 * Averages the last four RSSI samples in a ring buffer. Slots start at -127, so early readings are
 * pulled down: a single -60 gives (-60 - 381)/4 = -110.
 */
package com.quaretix.myenergica.model;

public class RssiAverager {

	private int [] mRssiArray = {-127, -127, -127, -127};
	private int mRssiArrayIdx = 0;

	public RssiAverager() {
		mRssiArrayIdx = 0;
		for(int i = 0; i < 4; i++)
			mRssiArray[i] = -127;
	}

	public void reset() {
		mRssiArrayIdx = 0;

		for(int i = 0; i < 4; i++)
			mRssiArray[i] = -127;
	}

	public void addSample(int rssi) {
		mRssiArray[mRssiArrayIdx] = rssi;
		mRssiArrayIdx++;
		if (mRssiArrayIdx >= 4)
			mRssiArrayIdx = 0;
	}

	public int getRssi() {
		int res = 0;
		for(int i = 0; i < 4; i++)
			res += mRssiArray[i];
		// The double result is narrowed to int, truncating toward zero: a sum of -246 gives -61.
		res /= 4.0;

		return res;
	}
}
