/*
 * Read-only mapping of one notification. code selects how the row is shown, type together with
 * ideaId or username selects what opens on a tap, and readDate separates read from unread.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

import java.util.Date;

/**
 * One entry of the "notifications" array. A null readDate means unread.
 */
@JSONType
public class Notification {
////    ATTRIBUTES
	@JSONAttribute (name = "id")
	private int id;

	/**
	 * The kind of event, matched by NotificationItemHolder (1 comment on your idea, 3 support,
	 * 7 new follower, ...).
	 */
	@JSONAttribute (name = "code")
	private int code;

	/**
	 * "idea" opens the idea given by ideaId; any other non-null type opens the call-up screen, and
	 * null opens the profile of username.
	 */
	@JSONAttribute (name = "type")
	private String type;

	/**
	 * Used only when type is "idea"; it reads 0 when the reply leaves it out.
	 */
	@JSONAttribute (name = "ideaId")
	private int ideaId;

	@JSONAttribute (name = "username")
	private String username;

	/**
	 * The sender's photo address, kept as the server gave it.
	 */
	@JSONAttribute (name = "profile_photo")
	private String profile_photo;

	@JSONAttribute (name = "postDate")
	private Date postDate;

	@JSONAttribute (name = "readDate")
	private Date readDate;

////    METHODS
	public int getId() {
		return id;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Example: type "idea" with ideaId 42 opens idea 42, and a null type with username "ana" opens
	 * that user's profile.
	 */
	public String getType() {
		return type;
	}

	public int getIdeaId() {
		return ideaId;
	}

	public String getUsername() {
		return username;
	}

	public String getProfile_photo() {
		return profile_photo;
	}

	public Date getPostDate() {
		return postDate;
	}

	public Date getReadDate() {
		// Any non-null date counts as read, whatever its value.
		return readDate;
	}
}
