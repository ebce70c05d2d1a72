package com.solralix.x63.data;

/**
 * The state of a user's album (length, version) as the album info and delete-image replies give
 * it; the same reply shape as AddImageData, whose parsing it shares.
 */
public class AlbumsData extends AddImageData {

	/**
	 * Fixed, so the serialized form does not depend on a computed id.
	 */
	private static final long serialVersionUID = 8323547089920817165L;
}
