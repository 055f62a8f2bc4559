// Stand-in for the maker's Bluetooth VCI library (com.priralio.bluetooth), which can't be had:
// the holder of one int, with only the members that this project calls.
package com.priralio.bluetooth;

public class VciInterger {
	private int mData;

	public int getData() {
		return mData;
	}

	public void setData(int data) {
		mData = data;
	}
}
