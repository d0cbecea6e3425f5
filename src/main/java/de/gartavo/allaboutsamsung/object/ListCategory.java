package de.gartavo.allaboutsamsung.object;

public class ListCategory {
	public String title;
	public String slug;

	public ListCategory(String title, String slug) {
		this.title = title;
		this.slug = slug;
	}
}
