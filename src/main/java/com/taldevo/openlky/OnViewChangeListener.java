/*
 * Single-method callback that passes an int view index to whoever implements it.
 */
package com.taldevo.openlky;

public interface OnViewChangeListener
{
	 void OnViewChange(int view);
}
