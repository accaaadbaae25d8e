/*
 * Groups MyProduct lists under insert, update and delete, plus a long lastTime, read and written
 * only through getters and setters. The lists stay null until set and lastTime starts at 0, so a
 * reader must check each list before looping over it.
 */
package com.renvovik.oppein.entity;

import java.util.List;

public class MyProductData {
	private List<MyProduct> insert;
	private List<MyProduct> update;
	private List<MyProduct> delete;
	private long lastTime;

	public List<MyProduct> getInsert() {
		return insert;
	}

	public void setInsert(List<MyProduct> insert) {
		this.insert = insert;
	}

	public List<MyProduct> getUpdate() {
		return update;
	}

	public void setUpdate(List<MyProduct> update) {
		this.update = update;
	}

	public List<MyProduct> getDelete() {
		return delete;
	}

	public void setDelete(List<MyProduct> delete) {
		this.delete = delete;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

}
