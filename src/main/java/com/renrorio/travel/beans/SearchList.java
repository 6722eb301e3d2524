/*
 * Holds one entry of the "search" reply; Utils.toBean fills it by reflection, so each field name
 * must match the server key it reads.
 */
package com.renrorio.travel.beans;

/**
 * One search result.
 */
public class SearchList {
	String id;
	String name;
	String type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
