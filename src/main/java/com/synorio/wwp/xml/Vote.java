/*
 * Holds one poll: title, link, pubdate and guid as strings, plus three string lists (action,
 * options, choices). It implements Serializable, and String and ArrayList are serializable too, so
 * a whole Vote can be written out as one serializable value. The setters keep the caller's list
 * itself rather than a copy, so later changes to that list show through the getters.
 */
package com.synorio.wwp.xml;

import java.io.Serializable;
import java.util.ArrayList;

public class Vote implements Serializable {
	private String title;
	private String link;
	private String pubdate;
	private String guid;
	private ArrayList<String> action;
	private ArrayList<String> options;
	private ArrayList<String> choices;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public ArrayList<String> getAction() {
		return action;
	}

	public void setAction(ArrayList<String> action) {
		this.action = action;
	}

	public ArrayList<String> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<String> options) {
		this.options = options;
	}

	public ArrayList<String> getChoices() {
		return choices;
	}

	public void setChoices(ArrayList<String> choices) {
		this.choices = choices;
	}
}
