/*
 * Holds one transaction record as plain mutable fields: two ids, a platform name, an operation
 * type code, an integer value and idea amount, a timestamp, two parallel groups of username, name
 * and description strings, a remark, a supporter count and an idea title. Every field carries a
 * JSONAttribute whose name is spelled exactly like the field, and each field has a getter and a
 * setter that only read or assign it, with no checks or conversion. An int field that is never set
 * stays 0, and an object field stays null.
 */
package br.com.quaverex.model;

import br.com.quaverex.annotation.JSONAttribute;
import br.com.quaverex.annotation.JSONType;

import java.util.Date;

/**
 * The JSON key for each field is written out in its annotation's name value, separately from the
 * Java identifier, so renaming one does not rename the other and the two must be kept in step by
 * hand.
 */
@JSONType
public class Transaction {
    @JSONAttribute(name="id")
    private int id;
    @JSONAttribute(name="idea_id")
    private int idea_id;
    @JSONAttribute(name="platform_name")
    private String platform_name;
    /**
     * A bare int code: no constants for it are declared here, so any value is accepted.
     */
    @JSONAttribute(name="operation_type")
    private int operation_type;
    /**
     * Both value and idea_amount are int, so they hold whole numbers only and wrap around past
     * 2147483647.
     */
    @JSONAttribute(name="value")
    private int value;
    @JSONAttribute(name="idea_amount")
    private int idea_amount;
    /**
     * Date is mutable and kept by reference: getTimestamp returns and setTimestamp stores the same
     * object, so changing that object elsewhere changes this record.
     */
    @JSONAttribute(name="timestamp")
    private Date timestamp;
    /**
     * The origin_ and creditor_ groups mirror each other with the same three strings: username,
     * name and description.
     */
    @JSONAttribute(name="origin_username")
    private String origin_username;
    @JSONAttribute(name="origin_name")
    private String origin_name;
    @JSONAttribute(name="origin_description")
    private String origin_description;
    @JSONAttribute(name="creditor_username")
    private String creditor_username;
    @JSONAttribute(name="creditor_name")
    private String creditor_name;
    @JSONAttribute(name="creditor_description")
    private String creditor_description;
    @JSONAttribute(name="remark")
    private String remark;
    @JSONAttribute(name="total_supporters")
    private int total_supporters;
    @JSONAttribute(name="idea_title")
    private String idea_title;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getIdea_id() {
        return idea_id;
    }
    public void setIdea_id(int idea_id) {
        this.idea_id = idea_id;
    }
    public String getPlatform_name() {
        return platform_name;
    }
    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }
    public int getOperation_type() {
        return operation_type;
    }
    public void setOperation_type(int operation_type) {
        this.operation_type = operation_type;
    }
    public int getValue() {
        return value;
    }
    public void setValue(int value) {
        this.value = value;
    }
    public int getIdea_amount() {
        return idea_amount;
    }
    public void setIdea_amount(int idea_amount) {
        this.idea_amount = idea_amount;
    }
    public Date getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    public String getOrigin_username() {
        return origin_username;
    }
    public void setOrigin_username(String origin_username) {
        this.origin_username = origin_username;
    }
    public String getOrigin_name() {
        return origin_name;
    }
    public void setOrigin_name(String origin_name) {
        this.origin_name = origin_name;
    }
    public String getOrigin_description() {
        return origin_description;
    }
    public void setOrigin_description(String origin_description) {
        this.origin_description = origin_description;
    }
    public String getCreditor_username() {
        return creditor_username;
    }
    public void setCreditor_username(String creditor_username) {
        this.creditor_username = creditor_username;
    }
    public String getCreditor_name() {
        return creditor_name;
    }
    public void setCreditor_name(String creditor_name) {
        this.creditor_name = creditor_name;
    }
    public String getCreditor_description() {
        return creditor_description;
    }
    public void setCreditor_description(String creditor_description) {
        this.creditor_description = creditor_description;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public int getTotal_supporters() {
        return total_supporters;
    }
    public void setTotal_supporters(int total_supporters) {
        this.total_supporters = total_supporters;
    }
    
    
    /**
     * @return the idea_title
     */
    public String getIdea_title() {
        return idea_title;
    }
    /**
     * @param idea_title the idea_title to set
     */
    public void setIdea_title(String idea_title) {
        this.idea_title = idea_title;
    }
    
    
}
