/*
 * Holds one commenter's name, text and time as plain strings; the time is not parsed or formatted
 * here.
 */
package com.renrorio.travel.beans;

/**
 * One comment on a goods.
 */
public class Comment {
	String name;
	String content;
	String time;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
