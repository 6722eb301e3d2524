/*
 * Holds one information item as strings. InformationListAdapter shows the new mark only when isnew
 * is "1", and it formats time through StringUtil.pareData.
 */
package com.renrorio.travel.beans;

/**
 * One information item; collect is the user's collect flag.
 */
public class InformationBean {
	String id;
	String title;
	String content;
	/**
	 * The raw time string; formatting is left to whatever displays it.
	 */
	String time;
	String path;
	String isnew;
	String collect;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getIsnew() {
		return isnew;
	}
	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
}
