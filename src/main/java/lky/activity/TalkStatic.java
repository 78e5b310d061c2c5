/*
 * Holds shared mutable static booleans and ints, two starting at 255 and two at 10, with no logic.
 */
package lky.activity;

public class TalkStatic {
	
	public static boolean isEnd =true;
	public static boolean isTalk =false;
	public static boolean isMatch =false;
	public static int topAlpha =255;
	public static int topAlphaType =10;
	
	public static int topAlpha2 =255;
	public static int topAlphaType2 =10;
}
