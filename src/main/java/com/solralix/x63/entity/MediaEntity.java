package com.solralix.x63.entity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video, music or voice: its own atom (id, name, times in seconds) plus the atoms of its files
 * in mediaDetails (cover pictures, the video file, the audio file).
 */
public class MediaEntity extends XFile {

	private static final long serialVersionUID = 4417963524417810312L;

	private ArrayList<XFile> mediaDetails = new ArrayList<XFile>();

	public ArrayList<XFile> getMediaDetails() {
		if (mediaDetails == null) {
			mediaDetails = new ArrayList<XFile>();
		}
		return mediaDetails;
	}

	/**
	 * Keeps the list itself when it is already this package's ArrayList, else a copy of it.
	 */
	public void setMediaDetails(List<XFile> mediaDetails) {
		if (mediaDetails == null || mediaDetails instanceof ArrayList) {
			// A null stays null here; getMediaDetails then replaces it with an empty list.
			this.mediaDetails = (ArrayList<XFile>) mediaDetails;
		} else {
			this.mediaDetails = new ArrayList<XFile>(mediaDetails);
		}
	}

	/**
	 * Its own formats, or those of its first detail when it has none itself, so a media shows the
	 * cover of its files.
	 */
	@Override
	public HashMap<String, RPicture> getMediaInfoHashMap() {
		HashMap<String, RPicture> own = super.getMediaInfoHashMap();
		// Only the first detail is consulted; later details are never used for formats.
		if (own.isEmpty() && getMediaDetails().size() > 0) {
			return getMediaDetails().get(0).getMediaInfoHashMap();
		}
		return own;
	}

	/**
	 * Fills from {mid, name, times, ..., mediaDetails:[atom, ...]}.
	 */
	public void fillOne(JSONObject json) {
		if (json == null) {
			return;
		}
		fillAtom(json);
		// A fresh list each fill, so details never accumulate; a null entry adds an empty XFile,
		// keeping indexes aligned with the reply.
		mediaDetails = new ArrayList<XFile>();
		JSONArray details = json.optJSONArray("mediaDetails");
		if (details != null) {
			for (int i = 0; i < details.length(); i++) {
				XFile one = new XFile();
				one.fillAtom(details.optJSONObject(i));
				mediaDetails.add(one);
			}
		}
	}
}
