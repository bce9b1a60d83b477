package com.raldelor.client.data;

/**
 * A header row of a grid list, with its name and nav id.
 */
public class ListNavData {

	private String name;
	private int navId;

	public ListNavData(String name, int navId) {
		this.name = name;
		this.navId = navId;
	}

	public String getNavName() {
		return name;
	}
}
