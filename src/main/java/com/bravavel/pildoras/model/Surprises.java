/*
 * Linked list of Surprise items that can count the unread ones.
 */
package com.bravavel.pildoras.model;

import java.util.Iterator;
import java.util.LinkedList;

public class Surprises extends LinkedList<Surprise> {
	
	private static final long serialVersionUID = 1L;

	public Surprises(){
		
	}
	
	/**
	 * Counts items whose isRead() is false, and an empty list gives 0.
	 */
	public int getUnreadSurpriseNumber(){
		Iterator<Surprise> iter = this.iterator();
		int count = 0;
		
		while (iter.hasNext()){
			Surprise surprise = iter.next();
			
			if (surprise.isRead() == false)
				count++;
		}
		
		return count;
	}

}
