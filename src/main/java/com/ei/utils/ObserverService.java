package com.ei.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered observers that a web service has finished, with or without error.
 */
public final class ObserverService {

	/**
	 * Copy-on-write: an observer may add or remove itself inside a notification without breaking
	 * the loop, but the running loop does not see that change.
	 */
	private static final CopyOnWriteArrayList<ObserverInterface> observers = new CopyOnWriteArrayList<>();

	private ObserverService() {
	}

	public static void addObserver(ObserverInterface observer) {
		// Registering the same observer twice keeps one entry, so it is notified once.
		observers.addIfAbsent(observer);
	}

	public static void removeObserver(ObserverInterface observer) {
		observers.remove(observer);
	}

	public static void notify(Object args) {
		for (ObserverInterface observer : observers) {
			observer.notifyObserver(args);
		}
	}

	public static void notifyError(Object args) {
		for (ObserverInterface observer : observers) {
			observer.notifyError(args);
		}
	}

	public interface ObserverInterface {
		/**
		 * @param wsName class name of the web service that finished on error
		 */
		void notifyError(Object wsName);

		void notifyObserver(Object args);
	}
}
