package com.dorvovio.wisefans.server;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the club's account service: accounts (by e-mail), sessions and device tokens in
 * memory. Refusals are {"error": text} with the texts that the app's screens know.
 */
public class AccountHandler extends ClubServer.Handler {
	static final String REFUSED = "Authentication failed due to system error";
	static final String BAD_LOGIN = "Login failed. The username(or email) or password you entered were incorrect";
	public static final Set<String> deviceTokens = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

	protected synchronized Object answer(String path, Map<String, String> p, String method) throws Exception {
		String email = p.containsKey("email") ? p.get("email") : "";
		JSONObject u = users.get(email);
		if (path.equals("/account/register")) {
			return register(email, p);
		} else if (path.equals("/account/login")) {
			for (JSONObject a : users.values()) {
				if ((email.equalsIgnoreCase(a.getString("email")) || email.equals(a.getString("username")))
						&& a.getString("password").equals(p.get("password"))) {
					return session(a);
				}
			}
			throw new IllegalArgumentException(BAD_LOGIN);
		} else if (path.equals("/account/facebook")) {
			JSONObject a = account(p.get("sessionToken"));
			if (!p.containsKey("socialUserId")) {
				throw new IllegalArgumentException(REFUSED);
			}
			a.put("socialUserId", p.get("socialUserId")).put("FBToken", p.get("FBToken"))
					.put("FBTokenExpireDate", p.get("FBTokenExpireDate"));
			return new JSONObject();
		} else if (path.equals("/account/password")) {
			return u == null ? new JSONObject().put("returnCode", "1").put("errorMsg",
					"The given email address is not registered.") : new JSONObject().put("returnCode", "0");
		} else if (path.equals("/account/device")) {
			String token = p.get("deviceToken");
			if (token == null || token.isEmpty()) {
				throw new IllegalArgumentException("No device token");
			}
			deviceTokens.add(token);
			return new JSONObject();
		} else if (path.equals("/account/email")) {
			return new JSONObject().put("used", u != null).put("verified", u != null && u.getBoolean("verified"))
					.put("digitalId", u == null ? "" : u.getString("digitalId"));
		} else if (path.equals("/account/verify") && u != null) {
			// the link of the verification mail: the account gets its digital ID
			u.put("verified", true).put("digitalId", String.format("WF%08d", u.getInt("userId")));
			return "<html><body><p>E-mail verified.</p></body></html>";
		}
		return null;
	}

	private JSONObject register(String email, Map<String, String> p) throws Exception {
		String username = String.valueOf(p.get("username")), phone = p.get("phone");
		if (email.isEmpty() || !p.containsKey("password")) {
			throw new IllegalArgumentException(REFUSED);
		} else if (users.containsKey(email)) {
			throw new IllegalArgumentException("The given email address is already registered.");
		} else if (!username.matches("[A-Za-z0-9_@.]{5,40}")) {
			throw new IllegalArgumentException("Username must be 5-40 characters in length. It can contain alphanumeric characters, underscore (_), at(@), or dot(.) sign");
		} else if (String.valueOf(p.get("name")).length() > 50) {
			throw new IllegalArgumentException("The full name must be no larger than 50 characters long");
		} else if (phone != null && !phone.matches("\\+\\d{6,15}")) {
			throw new IllegalArgumentException("The phone number must be in the following format: +XX XX XXX XXXX");
		}
		for (JSONObject a : users.values()) {
			if (a.getString("username").equalsIgnoreCase(username)) {
				throw new IllegalArgumentException("LogonID already exists, please re-enter LogonID");
			} else if (phone != null && phone.equals(a.optString("phone"))) {
				throw new IllegalArgumentException("The provided phone number is already used");
			}
		}
		JSONObject a = new JSONObject(p).put("userId", String.valueOf(users.size() + 1)).put("avatar", "")
				.put("verified", false).put("digitalId", "");
		users.put(email, a);
		return session(a);
	}

	/** The account of a session token; an unknown token is refused (400). */
	synchronized JSONObject account(String token) {
		JSONObject a = sessions.get(token);
		if (a == null) {
			throw new IllegalArgumentException(REFUSED);
		}
		return a;
	}

	/** A new session: {user: the account without password, verified, digitalId}. */
	private JSONObject session(JSONObject a) throws Exception {
		String token = UUID.randomUUID().toString();
		sessions.put(token, a);
		JSONObject user = new JSONObject(a.toString()).put("sessionToken", token);
		user.remove("password");
		user.remove("verified");
		user.remove("digitalId");
		return new JSONObject().put("user", user).put("verified", a.getBoolean("verified"))
				.put("digitalId", a.getString("digitalId"));
	}
}
