/*
 * Orders ModeMove entries by ascending LocationNum, so nearer or smaller values sort first and
 * equal values compare as 0.
 */
package com.taldevo.table;

import java.util.Comparator;

class ChineseCharCompMove implements Comparator<ModeMove> {  
    
    @Override  
    public int compare(ModeMove arg0, ModeMove arg1) {  
    	double _num1=arg0.LocationNum;
    	double _num2=arg1.LocationNum;
    	if(_num1<_num2) return -1;
    	if(_num1>_num2) return 1;
    	return 0;
    }
}
