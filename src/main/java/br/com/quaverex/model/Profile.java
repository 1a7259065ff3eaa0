/*
 * Holds one user profile record whose fields are bound to JSON keys of the same names, nesting a
 * ProfileEmail array and a single ProfileAddress. It is embedded in Portfolio and, as the fields
 * payload, in ProfileSearchResult. Every setter assigns without validation and every getter
 * returns the stored value, so strings, dates, the array and the address object are shared by
 * reference. Unset fields keep Java defaults: 0, 0.0, false or null.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

import java.util.Date;

@JSONType
public class Profile {
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * balance is a double with no range or sign check, so negative values are accepted.
	 */
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * gender, community, followerStatus and followedStatus are plain ints, and no code here limits
	 * them to a fixed set of values.
	 */
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBio_abstract() {
		return bio_abstract;
	}
	public void setBio_abstract(String bio_abstract) {
		this.bio_abstract = bio_abstract;
	}

	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * sign_date and birth_date hold mutable Date objects by reference, so changing the caller's
	 * Date changes the profile too.
	 */
	public Date getSign_date() {
		return sign_date;
	}
	public void setSign_date(Date sign_date) {
		this.sign_date = sign_date;
	}

	/**
	 * Returns the stored array itself. Nothing here requires exactly one entry with is_main set to
	 * true, so zero or several entries may be marked main.
	 */
	public ProfileEmail[] getUser_emails() {
		return user_emails;
	}
	public void setUser_emails(ProfileEmail[] user_emails) {
		this.user_emails = user_emails;
	}

	/**
	 * Returns null when no address was set, so callers must check for null before reading address
	 * fields.
	 */
	public ProfileAddress getUser_address() {
		return user_address;
	}
	public void setUser_address(ProfileAddress user_address) {
		this.user_address = user_address;
	}

	/**
	 * These boolean getters use the get prefix, which JavaBeans introspection also accepts for
	 * boolean properties.
	 */
	public boolean getMayFollow() {
		return mayFollow;
	}
	public void setMayFollow(boolean mayFollow) {
		this.mayFollow = mayFollow;
	}

	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getFollowerStatus() {
		return followerStatus;
	}
	public void setFollowerStatus(int followerStatus) {
		this.followerStatus = followerStatus;
	}

	public int getFollowedStatus() {
		return followedStatus;
	}
	public void setFollowedStatus(int followedStatus) {
		this.followedStatus = followedStatus;
	}

	public Date getBirth_date() {
		return birth_date;
	}
	public void setBirth_date(Date birth_date) {
		this.birth_date = birth_date;
	}
	
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * Stored as an untouched string, with no format validation done here.
	 */
	public String getUser_cpf_cnpj() {
		return user_cpf_cnpj;
	}
	public void setUser_cpf_cnpj(String user_cpf_cnpj) {
		this.user_cpf_cnpj = user_cpf_cnpj;
	}

	public int getCommunity() {
		return community;
	}
	public void setCommunity(int community) {
		this.community = community;
	}

	public boolean getIsPublisher() {
		return isPublisher;
	}
	public void setIsPublisher(boolean isPublisher) {
		this.isPublisher = isPublisher;
	}
	
	/**
	 * The parent_* fields and parentalConsent are independent, and nothing here requires the
	 * parent fields to be filled when parentalConsent is true.
	 */
	public String getParent_cpf() {
		return parent_cpf;
	}
	public void setParent_cpf(String parent_cpf) {
		this.parent_cpf = parent_cpf;
	}
	
	public String getParent_name() {
		return parent_name;
	}
	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}
	
	public String getParent_email() {
		return parent_email;
	}
	public void setParent_email(String parent_email) {
		this.parent_email = parent_email;
	}

	public boolean getParentalConsent() {
		return parentalConsent;
	}
	public void setParentalConsent(boolean parentalConsent) {
		this.parentalConsent = parentalConsent;
	}

	@JSONAttribute (name = "id")
	private int id;
	
	@JSONAttribute (name = "balance")
	private double balance;
	
	@JSONAttribute (name = "username")
	private String username;
	
	@JSONAttribute (name = "name")
	private String name;
	
	@JSONAttribute (name = "gender")
	private int gender;
	
	@JSONAttribute (name = "bio_abstract")
	private String bio_abstract;
	
	@JSONAttribute (name = "avatar")
	private String avatar;
	
	@JSONAttribute (name = "sign_date")
	private Date sign_date;
	
	/**
	 * collectionArrayClass repeats ProfileEmail as the element type, so keep it in step with the
	 * field type.
	 */
	@JSONAttribute (name = "user_emails", collectionArrayClass = ProfileEmail.class)
	private ProfileEmail[] user_emails;
	
	@JSONAttribute (name = "user_address")
	private ProfileAddress user_address;
	
	@JSONAttribute (name = "mayFollow")
	private boolean mayFollow;
	
	@JSONAttribute (name = "photo")
	private String photo;
	
	@JSONAttribute (name = "followerStatus")
	private int followerStatus;
	
	@JSONAttribute (name = "followedStatus")
	private int followedStatus;
	
	@JSONAttribute (name = "birth_date")
	private Date birth_date;
	
	@JSONAttribute (name = "website")
	private String website;
	
	@JSONAttribute (name = "user_cpf_cnpj")
	private String user_cpf_cnpj;
	
	@JSONAttribute (name = "community")
	private int community;
	
	@JSONAttribute (name = "isPublisher")
	private boolean isPublisher;

	@JSONAttribute (name = "parent_cpf")
	private String parent_cpf;
	
	@JSONAttribute (name = "parent_name")
	private String parent_name;
	
	@JSONAttribute (name = "parent_email")
	private String parent_email;

	@JSONAttribute (name = "parentalConsent")
	private boolean parentalConsent;
}
