package com.dorlador.gq.india.utils;

import com.dorlador.gq.india.models.Issue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders issues oldest first by their "yyyy-MM-dd HH:mm:ss" date string; issues whose date is
 * missing or does not parse come before all others, equal among themselves.
 */
public class IssuesComparer implements Comparator<Issue> {

	@Override
	public int compare(Issue lhs, Issue rhs) {

		try {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        
	        // A missing or malformed date gives null.
	        Date d1 = lhs.getDate() == null ? null : sdf.parse(lhs.getDate(), new ParsePosition(0));
	        Date d2 = rhs.getDate() == null ? null : sdf.parse(rhs.getDate(), new ParsePosition(0));

	        if(d1 == null || d2 == null){
	        	return (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
	        }else if(d1.after(d2)){
	        	return 1;
	        }else if(d1.before(d2)){
	        	return -1;
	        }else{
	        	return 0;
	        }
	        
	    } catch (Exception e) {

	    }
		
		return 0;	
	}
}
