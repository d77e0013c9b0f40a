/*
 * Event holding an int result that stays 0 when the no-argument constructor is used.
 */
package com.brivario.bbmanga.event;

public class CheckEvent {
	public int mResult = 0;

	public CheckEvent() {

	}

	public CheckEvent(int result) {
		mResult = result;
	}

}
