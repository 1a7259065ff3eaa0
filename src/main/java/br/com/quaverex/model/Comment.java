/*
 * Holds one comment record whose fields are bound to JSON keys of matching names, and both Callup
 * and Idea embed it as an array element. Setters store values and getters return them directly,
 * with no checks.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

import java.util.Date;

@JSONType
public class Comment {
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getAuthor_name() {
		return author_name;
	}
	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}
	
	public String getAvatarPicture() {
		return avatarPicture;
	}
	public void setAvatarPicture(String avatarPicture) {
		this.avatarPicture = avatarPicture;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The Date passed in is kept by reference, so mutating it afterwards changes post_ts here too.
	 */
	public Date getPost_ts() {
		return post_ts;
	}
	public void setPost_ts(Date post_ts) {
		this.post_ts = post_ts;
	}
	
	/**
	 * Returns false until setMayDelete is called, because the field is a primitive boolean.
	 */
	public boolean getMayDelete() {
		return mayDelete;
	}
	public void setMayDelete(boolean mayDelete) {
		this.mayDelete = mayDelete;
	}

	@JSONAttribute (name = "id")
	private int id;
	
	@JSONAttribute (name = "author")
	private String author;
	
	@JSONAttribute (name = "author_name")
	private String author_name;
	
	@JSONAttribute (name = "avatarPicture")
	private String avatarPicture;
	
	@JSONAttribute (name = "text")
	private String text;
	
	@JSONAttribute (name = "post_ts")
	private Date post_ts;

	@JSONAttribute (name = "mayDelete")
	private boolean mayDelete;
}
