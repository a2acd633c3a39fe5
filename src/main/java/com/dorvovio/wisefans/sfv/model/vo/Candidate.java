/*
 * A serializable value object for one event's candidate: its id, event id, name, position and
 * image address.
 */
package com.dorvovio.wisefans.sfv.model.vo;

import java.io.Serializable;

public class Candidate implements Serializable {
	private static final long serialVersionUID = 1L;

	public int candidateId;
	public String eventId;
	public String candidateName;
	public String candidatePosition;
	public String imageUrl;
}
