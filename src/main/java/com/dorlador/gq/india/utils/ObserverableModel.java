/*
 * Observable that broadcasts an Object array of type, magazine id and pages; setChanged comes
 * first so notifyObservers delivers.
 */
package com.dorlador.gq.india.utils;

import com.dorlador.gq.india.models.Page;

import java.util.List;
import java.util.Observable;

public class ObserverableModel extends Observable{
	
	public void triggerObservers(int type, String magazineId, List<Page> pages){
		Object[] objs = new Object [] {type, magazineId, pages};
		this.setChanged();
	    notifyObservers(objs);
	}

}
