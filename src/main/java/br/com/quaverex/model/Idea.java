/*
 * Holds one idea record whose fields are bound to JSON keys of the same names, with its comments
 * nested as a Comment array. It appears as an element of Portfolio's ideas array and as the fields
 * payload of IdeaSearchResult. Accessors store and return references as given, and every field
 * keeps its Java default until it is set.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

import java.util.Date;

@JSONType
public class Idea {
	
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
	
	public void setPost_ts(Date post_ts) {
		this.post_ts = post_ts;
	}
	public Date getPost_ts() {
		return post_ts;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
	public String getThumb_url() {
		return thumb_url;
	}

	/**
	 * media_type and content_type are separate ints, and no check ties either one to media_url,
	 * image_url or file_name.
	 */
	public void setMedia_type(int media_type) {
		this.media_type = media_type;
	}
	public int getMedia_type() {
		return media_type;
	}

	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}
	public String getMedia_url() {
		return media_url;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	public String getFile_name() {
		return file_name;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthor() {
		return author;
	}

	public void setAvatarPicture(String avatarPicture) {
		this.avatarPicture = avatarPicture;
	}
	public String getAvatarPicture() {
		return avatarPicture;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * credit_amount and supporters_count are independent ints, and nothing here checks their sign
	 * or keeps them consistent.
	 */
	public void setCredit_amount(int credit_amount) {
		this.credit_amount = credit_amount;
	}
	public int getCredit_amount() {
		return credit_amount;
	}

	public void setSupporters_count(int supporters_count) {
		this.supporters_count = supporters_count;
	}
	public int getSupporters_count() {
		return supporters_count;
	}

	/**
	 * comment_count is a stored value, not computed from comments, so it may differ from
	 * comments.length.
	 */
	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	/**
	 * Returns the stored array itself, or null if it was never set, so edits to its elements
	 * affect this Idea.
	 */
	public Comment[] getComments() {
		return comments;
	}

	public void setComments(Comment[] comments) {
		this.comments = comments;
	}

	public int getContent_type() {
		return content_type;
	}

	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}
	
	@JSONAttribute (name = "id")
	private int id;
	
	@JSONAttribute (name = "title")
	private String title;
	
	@JSONAttribute (name = "post_ts")
	private Date post_ts;
	
	@JSONAttribute (name = "thumb_url")
	private String thumb_url;
	
	@JSONAttribute (name = "media_type")
	private int media_type;
	
	@JSONAttribute (name = "media_url")
	private String media_url;
	
	@JSONAttribute (name = "file_name")
	private String file_name;
	
	@JSONAttribute (name = "author")
	private String author;
	
	@JSONAttribute (name = "avatarPicture")
	private String avatarPicture;
	
	@JSONAttribute (name = "description")
	private String description;
	
	@JSONAttribute (name = "credit_amount")
	private int credit_amount;
	
	@JSONAttribute (name = "supporters_count")
	private int supporters_count;
	
	@JSONAttribute (name = "comment_count")
	private int comment_count;
	
	/**
	 * collectionArrayClass repeats Comment as the element type of the array field, so change both
	 * together if the field type changes.
	 */
	@JSONAttribute (name = "comments", collectionArrayClass = Comment.class)
	private Comment[] comments;
	
	@JSONAttribute (name = "content_type")
	private int content_type;
	
	/**
	 * The fields from image_url down sit beside their accessors and not in the field block above,
	 * so look here too when adding or renaming keys.
	 */
	@JSONAttribute (name = "image_url")
	private String image_url;
	
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	/**
	 * callUp_id and callUp_title are stored as given, and nothing here resolves them against a
	 * Callup object.
	 */
	@JSONAttribute (name = "callUp_id")
	private int callUp_id;
	
	public int getCallUp_id() {
		return callUp_id;
	}
	public void setCallUp_id(int callUp_id) {
		this.callUp_id = callUp_id;
	}
	
	@JSONAttribute (name = "callUp_title")
	private String callUp_title;
	
	public String getCallUp_title() {
		return callUp_title;
	}
	public void setCallUp_title(String callUp_title) {
		this.callUp_title = callUp_title;
	}
	
	/**
	 * getSupported returns false until it is set.
	 */
	@JSONAttribute (name = "supported")
	private boolean supported;
	
	public boolean getSupported() {
		return supported;
	}
	public void setSupported(boolean supported) {
		this.supported = supported;
	}
}
