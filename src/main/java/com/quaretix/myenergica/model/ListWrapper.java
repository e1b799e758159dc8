/*
 * Pairs a list of items with a Meta object as one serializable body; each setter returns the same
 * instance so calls can chain.
 */
package com.quaretix.myenergica.model;

import java.io.Serializable;
import java.util.List;

public class ListWrapper<T> implements Serializable{
	private List<T> data;
	private Meta meta;

	public List<T> getData() {
		return data;
	}

	public ListWrapper setData(List<T> data) {
		this.data = data;
		return this;
	}

	public Meta getMeta() {
		return meta;
	}

	public ListWrapper setMeta(Meta meta) {
		this.meta = meta;
		return this;
	}

	@Override
	public String toString() {
		return "ListWrapper{" +
				"data=" + data +
				", meta=" + meta +
				'}';
	}
}
