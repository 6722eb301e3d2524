/*
 * Filled by Utils.toBean from the "get_version" reply, so version needs no setter and each field
 * name must match its JSON key.
 */
package com.renrorio.travel.beans;

/**
 * The version the server offers, with its notes.
 */
public class Version {
	String version;
	String content;
	public String getVersion() {
		return version;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
