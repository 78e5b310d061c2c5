/*
 * Bundles a mode type with an array of companion corpus entries and a PVPModel holding the pairing
 * data.
 */
package com.taldevo.QingJingTalk.bean;

import java.io.Serializable;

/**
 *游伴模式 
 *type:1 游伴模式
 *PVP 模式中的游伴
 */
public class YouPvpModel implements Serializable {
	public static final long serialVersionUID = 2390120321L;
      public int Type;
      
      public YouLingModel[] YouLing;
      
      public PVPModel Data;
}
