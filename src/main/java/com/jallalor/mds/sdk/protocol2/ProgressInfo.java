/*
 * A mutable holder for a progress label, current count and total, which BluetoothTransferClient
 * posts as Message.obj with what 10000.
 */
package com.jallalor.mds.sdk.protocol2;

public class ProgressInfo {
	private String text;
	private int current;
	private int total;
	
 

	public int getCurrent() {
		return current;
	}

	public String getText() {
		return text;
	}

	public int getTotal() {
		return total;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
