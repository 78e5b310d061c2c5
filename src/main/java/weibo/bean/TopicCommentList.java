/*
 * Holds an array of TopicComment items together with a TotalCount.
 */
package weibo.bean;

public class TopicCommentList {

	public int TotalCount;
	
	public TopicComment[] List; 
}
