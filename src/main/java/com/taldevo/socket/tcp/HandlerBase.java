/*
 * Pairs a HandlerEvent with an int Type; both setters return this so a registration can be built
 * in one chained expression.
 */
package com.taldevo.socket.tcp;

public class HandlerBase {
	public int Type;
	
	public HandlerBase setType(int type){
		this.Type=type;
		return this;
	}
	
	public HandlerEvent handler;
	
	public HandlerBase setHandler(HandlerEvent handler){
		this.handler=handler;
		return this;
	}
}
