package com.solralix.gifview;

import android.graphics.Movie;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that decode GIF files for GifViews. The screen that made the newest instance owns
 * the decoding; its destory() stops the decodes still waiting and the animations they fed.
 */
public class GifViewThreads {
	private static GifViewThreads current;
	/**
	 * At most two files decode at once; later requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Every view given a decode, so that destory can pause it. Kept until destory.
	 */
	private final List<GifView> views = new ArrayList<GifView>();
	private boolean destroyed;

	public GifViewThreads() {
		synchronized (GifViewThreads.class) {
			current = this;
		}
	}

	static synchronized GifViewThreads getCurrent() {
		// After destory, the next decode gets a fresh instance.
		if (current == null || current.destroyed) {
			current = new GifViewThreads();
		}
		return current;
	}

	/**
	 * Decodes the file off the main thread and hands the movie to the view on its thread.
	 */
	synchronized void decode(final GifView view, final String path) {
		if (destroyed) {
			return;
		}
		if (!views.contains(view)) {
			views.add(view);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Movie movie = Movie.decodeFile(path);
				view.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the view's thread, so a decode that finishes after destory is
						// never shown.
						if (!destroyed) {
							view.onDecoded(path, movie);
						}
					}
				});
			}
		});
	}

	public synchronized void destory() {
		destroyed = true;
		// Drops the decodes still queued and interrupts the running ones.
		executor.shutdownNow();
		for (GifView view : views) {
			view.pauseAnimation();
		}
		views.clear();
		synchronized (GifViewThreads.class) {
			if (current == this) {
				current = null;
			}
		}
	}
}
