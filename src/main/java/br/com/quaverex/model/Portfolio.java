/*
 * Groups a Profile with arrays of Idea and Callup records plus follower counts, each bound to a
 * JSON key of the same name. The arrays and the Profile are held by reference and default to null.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

@JSONType
public class Portfolio {
	
	public Idea[] getIdeas() {
		return ideas;
	}
	public void setIdeas(Idea[] ideas) {
		this.ideas = ideas;
	}

	public Profile getProfile() {
		return profile;
	}
	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	/**
	 * total_followeds and total_followers are stored counts, not derived from any array here.
	 */
	public int getTotal_followeds() {
		return total_followeds;
	}
	public void setTotal_followeds(int total_followeds) {
		this.total_followeds = total_followeds;
	}

	public int getTotal_followers() {
		return total_followers;
	}
	public void setTotal_followers(int total_followers) {
		this.total_followers = total_followers;
	}

	public Callup[] getCallUps() {
		return callUps;
	}
	public void setCallUps(Callup[] callUps) {
		this.callUps = callUps;
	}

	/**
	 * followedStatus is a plain int, and Profile has a field of the same name; nothing keeps the
	 * two equal.
	 */
	public int getFollowedStatus() {
		return followedStatus;
	}
	public void setFollowedStatus(int followedStatus) {
		this.followedStatus = followedStatus;
	}

	@JSONAttribute (name = "ideas", collectionArrayClass = Idea.class)
	private Idea[] ideas;
	
	@JSONAttribute (name = "profile")
	private Profile profile;
	
	@JSONAttribute (name = "total_followeds")
	private int total_followeds;
	
	@JSONAttribute (name = "total_followers")
	private int total_followers;
	
	@JSONAttribute (name = "callUps", collectionArrayClass = Callup.class)
	private Callup[] callUps;
	
	@JSONAttribute (name = "followedStatus")
	private int followedStatus;
}
