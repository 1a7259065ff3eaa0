/*
 * Holds one record whose fields are bound to JSON keys of the same name through @JSONAttribute,
 * with its comments carried as a nested array of Comment records. Each setter stores its argument
 * as given and each getter returns the stored field, so arrays and Date objects are shared with
 * the caller and not copied. Fields never set keep Java defaults: 0 for ints, false for the
 * boolean, and null for strings, dates and the array.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

import java.util.Date;

@JSONType
public class Callup {
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * Date is mutable and the instance passed in stays referenced, so later changes made by the
	 * caller show through getCreation_ts.
	 */
	public void setCreation_ts(Date creation_ts) {
		this.creation_ts = creation_ts;
	}
	public Date getCreation_ts() {
		return creation_ts;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
	public String getThumb_url() {
		return thumb_url;
	}

	public void setAuthor_username(String author_username) {
		this.author_username = author_username;
	}
	public String getAuthor_username() {
		return author_username;
	}

	public void setAuthor_thumb(String author_thumb) {
		this.author_thumb = author_thumb;
	}
	public String getAuthor_thumb() {
		return author_thumb;
	}

	/**
	 * creative_support_reserved and creative_support are separate counters, and nothing here keeps
	 * one in step with the other.
	 */
	public void setCreative_support_reserved(int creative_support_reserved) {
		this.creative_support_reserved = creative_support_reserved;
	}
	public int getCreative_support_reserved() {
		return creative_support_reserved;
	}

	public void setCreative_support(int creative_support) {
		this.creative_support = creative_support;
	}
	public int getCreative_support() {
		return creative_support;
	}
	
	/**
	 * Returns the stored array itself, or null when it was never set, so changing its elements
	 * alters this Callup.
	 */
	public Comment[] getComments() {
		return comments;
	}
	public void setComments(Comment[] comments) {
		this.comments = comments;
	}
	/**
	 * comment_count is stored on its own and is not derived from comments.length, so the two can
	 * differ, for example a count of 12 alongside a 3-element array.
	 */
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	
	public Date getEnd_ts() {
		return end_ts;
	}
	public void setEnd_ts(Date end_ts) {
		this.end_ts = end_ts;
	}
	
	public Date getAward_ts() {
		return award_ts;
	}
	public void setAward_ts(Date award_ts) {
		this.award_ts = award_ts;
	}
	
	public int getAward_qty() {
		return award_qty;
	}
	public void setAward_qty(int award_qty) {
		this.award_qty = award_qty;
	}

	public int getAward_value() {
		return award_value;
	}
	public void setAward_value(int award_value) {
		this.award_value = award_value;
	}

	public String getAllowed_media_types() {
		return allowed_media_types;
	}
	public void setAllowed_media_types(String allowed_media_types) {
		this.allowed_media_types = allowed_media_types;
	}
	
	/**
	 * The three *_type values are plain ints with no range checks, so any int, including a
	 * negative one, is accepted.
	 */
	public int getPrivacy_type() {
		return privacy_type;
	}
	public void setPrivacy_type(int privacy_type) {
		this.privacy_type = privacy_type;
	}

	public int getLicense_type() {
		return license_type;
	}
	public void setLicense_type(int license_type) {
		this.license_type = license_type;
	}

	public int getRestriction_type() {
		return restriction_type;
	}
	public void setRestriction_type(int restriction_type) {
		this.restriction_type = restriction_type;
	}
	
	public boolean getIsSameDomain() {
		return isSameDomain;
	}
	public void setIsSameDomain(boolean isSameDomain) {
		this.isSameDomain = isSameDomain;
	}

	/**
	 * Each annotation name matches its field name, but renaming a field leaves the JSON key
	 * unchanged unless the name value is edited too.
	 */
	@JSONAttribute (name = "id")
	private int id;
	
	@JSONAttribute (name = "title")
	private String title;
	
	@JSONAttribute (name = "description")
	private String description;
	
	@JSONAttribute (name = "creation_ts")
	private Date creation_ts;
	
	@JSONAttribute (name = "thumb_url")
	private String thumb_url;
	
	@JSONAttribute (name = "end_ts")
	private Date end_ts;
	
	@JSONAttribute (name = "award_ts")
	private Date award_ts;
	
	@JSONAttribute (name = "award_qty")
	private int award_qty;
	
	@JSONAttribute (name = "award_value")
	private int award_value;
	
	@JSONAttribute (name = "allowed_media_types")
	private String allowed_media_types;
	
	@JSONAttribute (name = "author_username")
	private String author_username;
	
	@JSONAttribute (name = "author_thumb")
	private String author_thumb;
	
	@JSONAttribute (name = "creative_support_reserved")
	private int creative_support_reserved;
	
	@JSONAttribute (name = "creative_support")
	private int creative_support;
	
	@JSONAttribute (name = "comment_count")
	private int comment_count;
	
	@JSONAttribute (name = "privacy_type")
	private int privacy_type;
	
	@JSONAttribute (name = "license_type")
	private int license_type;
	
	@JSONAttribute (name = "restriction_type")
	private int restriction_type;
	
	@JSONAttribute (name = "isSameDomain")
	private boolean isSameDomain;
	
	/**
	 * collectionArrayClass repeats Comment as the element type of this array field, so it must
	 * change together with the field type.
	 */
	@JSONAttribute (name = "comments", collectionArrayClass = Comment.class)
	private Comment[] comments;
}
