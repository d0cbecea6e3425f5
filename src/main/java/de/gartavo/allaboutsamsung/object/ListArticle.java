package de.gartavo.allaboutsamsung.object;

/**
 * One post of the news list. categories and tags hold comma-separated slugs; thumbUrl and bigUrl
 * are "nothumb" for a post without a picture.
 */
public class ListArticle {
	public String guid;
	public String title;
	public String date;
	public String thumbUrl;
	public String bigUrl;
	public String tags;
	public String categories;
	public boolean isFirstArticle;
}
