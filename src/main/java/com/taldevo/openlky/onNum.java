/*
 * Package-private callback passing one int; the guide screen uses it for page numbers.
 */
package com.taldevo.openlky;

interface onNum 
{
	public void Num(int num);
}
