/*
 * An ORMLite entity for the "messages" table. The id is both the primary key and the "_id" column
 * that a cursor adapter needs. Title, link and post date are set at construction, as
 * MelrerelClient does from the server's answer. The read and deleted flags change only through
 * their setters. The package-private no-argument constructor lets ORMLite create instances when it
 * reads rows.
 */
package com.melrerel.inbox;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An inbox message as stored in the local database.
 */
@DatabaseTable(tableName = "messages")
public class Message {

	/**
	 * As the id field it is not generated; the server's id is stored as given.
	 */
	@DatabaseField(id = true, columnName = "_id")
	private long id;

	@DatabaseField(columnName = "title")
	private String title;

	@DatabaseField(columnName = "link")
	private String link;

	@DatabaseField(columnName = "post_date")
	private Date postDate;

	@DatabaseField(columnName = "read")
	private boolean read;

	@DatabaseField(columnName = "deleted")
	private boolean deleted;

	Message() {
	}

	public Message(long id, String title, String link, Date postDate) {
		this.id = id;
		this.title = title;
		this.link = link;
		this.postDate = postDate;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public Date getPostDate() {
		return postDate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
