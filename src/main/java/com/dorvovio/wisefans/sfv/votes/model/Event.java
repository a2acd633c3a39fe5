/*
 * A serializable data holder for a vote event, with only String fields and plain getters and
 * setters. Every value, including the dates and maxVotePerUser, is kept exactly as given and never
 * parsed or checked here, so callers must do any conversion and handle nulls.
 */
package com.dorvovio.wisefans.sfv.votes.model;

import java.io.Serializable;

/** A vote event; maxVotePerUser holds a number. */
public class Event implements Serializable {
	/**
	 * The fixed serial version keeps saved forms readable as long as fields stay compatible. A
	 * field added later reads as null from older data.
	 */
	private static final long serialVersionUID = 1L;

	private String eventId;
	private String name;
	private String description;
	private String thumbnail;
	/**
	 * Stored as text, so callers must parse it, and parsing throws NumberFormatException on a
	 * value that is null or not a number.
	 */
	private String maxVotePerUser;
	private String status;
	private String startDate;
	private String endDate;
	private String updatedAt;

	public String getEventId() { return eventId; }
	public void setEventId(String eventId) { this.eventId = eventId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
	public String getMaxVotePerUser() { return maxVotePerUser; }
	public void setMaxVotePerUser(String maxVotePerUser) { this.maxVotePerUser = maxVotePerUser; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getUpdatedAt() { return updatedAt; }
	public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
}
