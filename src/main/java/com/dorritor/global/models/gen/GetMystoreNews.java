/*
 * Holder of a news list with no setter; getItems returns the held list itself, null until it is
 * filled.
 */
package com.dorritor.global.models.gen;

import java.util.List;

/**
 * Data of the getMystoreNews answer: the news of the store asked for, newest first.
 */
public class GetMystoreNews {
	private List<StoreNews> items_;

	public GetMystoreNews() {
	}

	public List<StoreNews> getItems() {
		return this.items_;
	}
}
