package app.protocol;

/**
 * Defines the members associated with a given packet type.
 */
public enum PacketType {
	
	/**
	 * Empty packet
	 */
	EMPTY(new PacketField[] {PacketField.VERSION, PacketField.TYPE}),
	/**
	 * Version check
	 */
	VERSION_CHECK(new PacketField[] {PacketField.VERSION, PacketField.TYPE}),
	/**
	 * Error packet
	 */
	ERROR(new PacketField[] {PacketField.VERSION, PacketField.TYPE, PacketField.ERROR}),
	/**
	 * Error reported by the user
	 */
	ERROR_REPORT(new PacketField[] {PacketField.VERSION, PacketField.BUG_STACKTRACE, PacketField.BUG_ADDITIONAL_INFO, PacketField.BUG_CONTACT}),
	/**
	 * User submits review
	 */
	REVIEW(new PacketField[] {PacketField.VERSION, PacketField.REVIEW_PRODUCT, PacketField.REVIEW_RATING, PacketField.REVIEW_TEXT, PacketField.REVIEW_NAME, PacketField.REVIEW_ROLE}),
	/**
	 * Initial request for fingerprint similarity search
	 */
	FINGERPRINT_SIMILARITY_REQUEST(new PacketField[] {PacketField.VERSION, PacketField.TYPE, PacketField.FINGERPRINT_IMAGE, PacketField.FINGERPRINT_DATA}),
	/**
	 * Response sent to fingerprint request
	 */
	FINGERPRINT_SIMILARITY_RESPONSE(new PacketField[] {PacketField.VERSION, PacketField.TYPE, PacketField.FINGERPRINT_SIMILARITY}),
	/**
	 * Request for the full protection data
	 */
	PROTECTION_FULL_REQUEST(new PacketField[] {PacketField.VERSION, PacketField.TYPE, PacketField.LICENSE, PacketField.PROTECTION_DATA, PacketField.FINGERPRINT_DATA}),
	/**
	 * Request to update the protection data
	 */
	PROTECTION_UPDATE_REQUEST(new PacketField[] {PacketField.VERSION, PacketField.TYPE, PacketField.LICENSE, PacketField.PROTECTION_DATA, PacketField.FINGERPRINT_IMAGE, PacketField.FINGERPRINT_DATA}),
	/**
	 * Response to protection request packets
	 */
	PROTECTION_RESPONSE(new PacketField[] {PacketField.VERSION, PacketField.TYPE, PacketField.PROTECTION_DATA, PacketField.FINGERPRINT_IMAGE});
	
	/**
	 * The packet's required fields.
	 */
	public final PacketField[] fields;
	
	/**
	 * PacketReader requires every field listed for a type; ERROR_REPORT and REVIEW omit TYPE,
	 * although the reader needs it to pick the type at all.
	 */
	PacketType(PacketField []fields) {
		this.fields = fields;
	}
	
	/**
	 * Defines fields associated with a packet.
	 */
	public enum PacketField {
		/**
		 * The version of the sender's program.
		 */
		VERSION,
		/**
		 * The type of the packet.
		 */
		TYPE,
		/**
		 * The error message.
		 */
		ERROR,
		/**
		 * The image data.
		 */
		FINGERPRINT_IMAGE,
		/**
		 * The image fingerprint.
		 */
		FINGERPRINT_DATA,
		/**
		 * The image similarities.
		 */
		FINGERPRINT_SIMILARITY,
		/**
		 * The license key.
		 */
		LICENSE,
		/**
		 * The licence key's validity. 
		 */
		LICENSE_VALID,
		/**
		 * The protection data.
		 */
		PROTECTION_DATA,
		/**
		 * The bug report stack trace.
		 */
		BUG_STACKTRACE,
		/**
		 * The additional report information.
		 */
		BUG_ADDITIONAL_INFO,
		/**
		 * The user's contact information.
		 */
		BUG_CONTACT,
		/**
		 * The review's product.
		 */
		REVIEW_PRODUCT,
		/**
		 * The review's rating.
		 */
		REVIEW_RATING,
		/**
		 * The review's text.
		 */
		REVIEW_TEXT,
		/**
		 * The reviewer's name
		 */
		REVIEW_NAME,
		/**
		 * The reviewer's role
		 */
		REVIEW_ROLE;
	}
}
