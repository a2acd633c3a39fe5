/*
 * A plain data holder for one vote slot of an event. It holds the candidate's identity and several
 * name fields, the vote numbers, profile details and a voted flag. Every field is a String except
 * voted, and the getters and setters store and return values unchanged, with no checks, parsing or
 * derived values. Unlike Event, it does not implement Serializable.
 */
package com.dorvovio.wisefans.sfv.votes.model;

/** A vote slot of an event: the candidate voted for at voteRank (1-based), or empty. */
public class VotedCandidate {
	private String eventId;
	/**
	 * Together with eventId, identifies which candidate fills the slot. Nothing here links it to
	 * the voted flag.
	 */
	private String candidateId;
	private String name;
	/**
	 * name, popularName, firstName and lastName are kept separately, and no display name is built
	 * from them here.
	 */
	private String popularName;
	private String firstName;
	private String lastName;
	/**
	 * The point and count fields are text, so callers parse them and must cope with null or values
	 * that are not numbers.
	 */
	private String votePoint;
	/**
	 * Per the class comment this rank starts at 1, but as text it has to be parsed before being
	 * used as a list index.
	 */
	private String voteRank;
	private String voteCount;
	private String status;
	private String position;
	private String number;
	private String imageUrl;
	private String placeOfBirth;
	private String voteAt;
	private String type;
	private String group;
	/**
	 * Defaults to false until setVoted(true). It is set separately from the candidate fields, so a
	 * filled or empty slot is not inferred from them.
	 */
	private boolean voted;

	public String getEventId() { return eventId; }
	public void setEventId(String eventId) { this.eventId = eventId; }
	public String getCandidateId() { return candidateId; }
	public void setCandidateId(String candidateId) { this.candidateId = candidateId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPopularName() { return popularName; }
	public void setPopularName(String popularName) { this.popularName = popularName; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getVotePoint() { return votePoint; }
	public void setVotePoint(String votePoint) { this.votePoint = votePoint; }
	public String getVoteRank() { return voteRank; }
	public void setVoteRank(String voteRank) { this.voteRank = voteRank; }
	public String getVoteCount() { return voteCount; }
	public void setVoteCount(String voteCount) { this.voteCount = voteCount; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getPosition() { return position; }
	public void setPosition(String position) { this.position = position; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public String getPlaceOfBirth() { return placeOfBirth; }
	public void setPlaceOfBirth(String placeOfBirth) { this.placeOfBirth = placeOfBirth; }
	public String getVoteAt() { return voteAt; }
	public void setVoteAt(String voteAt) { this.voteAt = voteAt; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getGroup() { return group; }
	public void setGroup(String group) { this.group = group; }
	public boolean isVoted() { return voted; }
	public void setVoted(boolean voted) { this.voted = voted; }
}
