/*
 * Listener list whose add and remove calls only queue changes in synchronized side lists; getList
 * applies the queued changes and returns the backing list, so an add or remove during an iteration
 * does not touch the list being iterated.
 */
package com.zenriza.engine.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListenerList<T> {

	private List<T>	list	= new ArrayList<T>();
	private List<T> toAdd = Collections.synchronizedList(new ArrayList<T>());
	private List<T> toRemove = Collections.synchronizedList(new ArrayList<T>());
	
	public void add(T listener) {
		toAdd.add(listener);
	}
	public void remove(T listener) {
		toRemove.add(listener);
	}
	/**
	 * Adds are applied before removes, so a listener queued for both since the last call ends up
	 * absent, and removeAll drops every equal entry. The live list is returned, not a copy.
	 */
	public List<T> getList() {
		synchronized (toAdd) {	
			if (toAdd.size() > 0) {
				list.addAll(toAdd);
				toAdd.clear();
			}
		}
		synchronized (toRemove) {
			if (toRemove.size() > 0) {
				list.removeAll(toRemove);
				toRemove.clear();
			}
		}

		return list;
	}
	
	public void clear() {
		synchronized (toAdd) {
			toAdd.clear();
		}
		synchronized (toRemove) {
			toRemove.clear();
		}
		synchronized (list) {	
			list.clear();
		}
	}
}
