/*
 * Records when a pairing attempt starts and later reports its outcome and wait time to the server.
 * setStartTime must run before sendPost for the wait to be measured from the right moment. Both
 * methods lazily open the same private preference file.
 */
package com.taldevo.model;

import SelmeTra.HashTableXml;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldevo.socket.tcp.SocketTcpClient;

public class PairStatistics {
	public static SharedPreferences pairSharedPreferences;

	public static void setStartTime(Context c) {
		if (pairSharedPreferences == null) {
			pairSharedPreferences = c.getSharedPreferences(
					"pairSharedPreferences",
					Context.MODE_PRIVATE);
		}
		pairSharedPreferences.edit()
				.putLong("startTime", System.currentTimeMillis()).commit();
	}

	public static void sendPost(Context c, int issuccess) {
		if (pairSharedPreferences == null) {
			pairSharedPreferences = c.getSharedPreferences(
					"pairSharedPreferences",
					Context.MODE_PRIVATE);
		}
		long startTime = pairSharedPreferences.getLong("startTime", 0);
		// If setStartTime never ran, startTime defaults to 0, so the difference is the full epoch
		// time in milliseconds, truncated by the int cast.
		int waitTime = (int) (System.currentTimeMillis() - startTime);
		int pairSex, pairAge, pairArea, pairTime, pairTopic;
		// The five match options are read by position: sex, age, area, time and topic, in indexes
		// 0 to 4.
		int[] conditions = Static.getMatchOptionCondition(c);
		pairSex = conditions[0];
		pairAge = conditions[1];
		pairArea = conditions[2];
		pairTime = conditions[3];
		pairTopic = conditions[4];
		// successful pairings that took under 3 seconds are not reported
		if (issuccess == 1 && waitTime < 3000) {
			return;
		}
		HashTableXml _xml = new HashTableXml();
		_xml.setItem("CMD", "AddPairStat");
		_xml.setItem("PairTopic", pairTopic);
		_xml.setItem("IsSuccess", issuccess);
		_xml.setItem("PairArea", pairArea);
		_xml.setItem("PairAge", pairAge);
		_xml.setItem("PairSex", pairSex);
		_xml.setItem("PairTime", pairTime);
		_xml.setItem("WaitTime", waitTime);
		SocketTcpClient.SendData(_xml.GetByte());
	}
	
}
