package com.dorlador.gq.india.utils;

import com.dorlador.gq.india.models.Issue;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders issues oldest first by their "yyyy-MM-dd HH:mm:ss" date string.
 */
public class IssuesComparer implements Comparator<Issue> {

	@Override
	public int compare(Issue lhs, Issue rhs) {

		try {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        
	        Date d1 = sdf.parse(lhs.getDate());
	        Date d2 = sdf.parse(rhs.getDate());

	        if(d1.after(d2)){
	        	return 1;
	        }else if(d1.before(d2)){
	        	return -1;
	        }else{
	        	return 0;
	        }
	        
	    } catch (Exception e) {

	    }
		
		// Any parse failure, including a null date, makes the pair compare as equal.
		return 0;	
	}
}
