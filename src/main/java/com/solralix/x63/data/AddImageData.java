/*
 * Parses a JSON object into a length, a version and an ordered list of index and mid pairs taken
 * from its "index" array. fillThis is the entry point: it reads the two numbers, then builds one
 * AddImageDetail per array element by passing that element to fillDetail.
 */
package com.solralix.x63.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddImageData implements Serializable {

	private static final long serialVersionUID = -629746540886925915L;

	private int length;

	private int version;

	private ArrayList<AddImageDetail> addImageDetail;

	public AddImageData() {
		addImageDetail = new ArrayList<AddImageDetail>();
	}

	public ArrayList<AddImageDetail> getAddImageDetail() {
		return addImageDetail;
	}

	public void setAddImageDetail(ArrayList<AddImageDetail> addImageDetail) {
		this.addImageDetail = addImageDetail;
	}

	/**
	 * A missing or non-numeric "length" or "version" becomes 0 through optInt. Details are
	 * appended, so calling this twice on the same object doubles the list.
	 */
	public void fillThis(JSONObject json) {
		length = json.optInt("length");

		version = json.optInt("version");

		JSONArray array = json.optJSONArray("index");
		if (array != null && array.length() > 0) {

			for (int i = 0; i < array.length(); i++) {

				AddImageDetail detail = new AddImageDetail();
				detail.fillDetail(array.optJSONObject(i));

				addImageDetail.add(detail);

			}
		}
	}

	/**
	 * Because this is a non-static inner class, each detail keeps a reference to the AddImageData
	 * that created it.
	 */
	public class AddImageDetail implements Serializable {

		private int index;

		private int mid;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getMid() {
			return mid;
		}

		public void setMid(int mid) {
			this.mid = mid;
		}

		public void fillDetail(JSONObject json) {
			index = json.optInt("index");
			mid = json.optInt("mid");
		}

	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
