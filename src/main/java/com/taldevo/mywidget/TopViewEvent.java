/*
 * Callback that TopView.KeyBoardCancle forwards to once a listener is registered.
 */
package com.taldevo.mywidget;

public interface TopViewEvent {
	public void KeyBoardCancle();
}
