/*
 * Body of a leaderboard post. It is filled once through the constructor and read only by Gson,
 * which uses each field name as a JSON key.
 */
package com.zalladex.grammarlib.net.msg;

public class GameLeaderboardRequest {

	private int gameId;
	private String nickname;
	private int totalPoints;
	private String country;
	private String email;
	private String androidId;
	private int level;
	private int totalTime;

	public GameLeaderboardRequest(int gameId, String nickname, int totalPoints, String country, String email, String androidId, int level, int totalTime) {
		this.gameId = gameId;
		this.nickname = nickname;
		this.totalPoints = totalPoints;
		this.country = country;
		this.email = email;
		this.androidId = androidId;
		this.level = level;
		this.totalTime = totalTime;
	}

}
