package com.cy.cy.os;

import java.io.Serializable;

/**
 * Stand-in for the offer-wall SDK's TaskPayload (the points carried by its broadcast; the SDK is
 * not here): only whether it was consumed.
 */
public class TaskPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean consumed;

	public boolean isConsumed() {
		return consumed;
	}
}
