/*
 * Pairs a section title with its comment list. getComments never returns null: if setComments was
 * given null, the next call stores a new empty list and returns it.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

/**
 * A group header of the comment list (hot or latest) with its comments.
 */
public class CommentDate implements Serializable {

	private static final long serialVersionUID = 2981150032637165519L;

	private String title;

	private boolean hasData;

	private ArrayList<Comment> comments = new ArrayList<Comment>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public ArrayList<Comment> getComments() {
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
