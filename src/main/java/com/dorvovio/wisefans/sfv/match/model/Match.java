/*
 * Bean for one match: private fields with getters and setters and no logic, so every field is null
 * until something sets it. The two teams are Team objects; times, the score and the update stamp
 * stay as strings, and nothing here parses or checks them.
 */
package com.dorvovio.wisefans.sfv.match.model;

/**
 * A match; status is "finish" or "waiting", GMT the hour offset of startTime
 * ("yyyy-MM-dd HH:mm:ss"), language the request language it was fetched in.
 */
public class Match {
	private String id;
	private String tournamentId;
	private String seasonId;
	private String tourname;
	private String stadium;
	/**
	 * The getters return the held Team itself, so a change made through it shows in this match.
	 */
	private Team teamHome;
	private Team teamAway;
	private String startTime;
	/**
	 * Kept apart from startTime; nothing here derives one from the other.
	 */
	private String displayTime;
	private String GMT;
	/**
	 * AdapterMatch shows this text in place of "vs" when status equals "finish".
	 */
	private String ratio;
	private String status;
	/**
	 * A string, unlike the long last-updated times in WebServiceConfig; nothing here converts
	 * between the two.
	 */
	private String updatedTime;
	private String urlTicket;
	private String language;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTournamentId() { return tournamentId; }
	public void setTournamentId(String tournamentId) { this.tournamentId = tournamentId; }
	public String getSeasonId() { return seasonId; }
	public void setSeasonId(String seasonId) { this.seasonId = seasonId; }
	public String getTourname() { return tourname; }
	public String getStadium() { return stadium; }
	public void setStadium(String stadium) { this.stadium = stadium; }
	public Team getTeamHome() { return teamHome; }
	public void setTeamHome(Team teamHome) { this.teamHome = teamHome; }
	public Team getTeamAway() { return teamAway; }
	public void setTeamAway(Team teamAway) { this.teamAway = teamAway; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getDisplayTime() { return displayTime; }
	public void setDisplayTime(String displayTime) { this.displayTime = displayTime; }
	public String getGMT() { return GMT; }
	public void setGMT(String GMT) { this.GMT = GMT; }
	public String getRatio() { return ratio; }
	public void setRatio(String ratio) { this.ratio = ratio; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getUpdatedTime() { return updatedTime; }
	public void setUpdatedTime(String updatedTime) { this.updatedTime = updatedTime; }
	public String getUrlTicket() { return urlTicket; }
	public void setUrlTicket(String urlTicket) { this.urlTicket = urlTicket; }
	public String getLanguage() { return language; }
}
