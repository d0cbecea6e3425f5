package de.gartavo.allaboutsamsung.object;

public class YouTubePlaylistItem {
	private String title;
	private String thumbUrl;
	private String videoId;

	public YouTubePlaylistItem(String title, String thumbUrl, String videoId) {
		this.title = title;
		this.thumbUrl = thumbUrl;
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getVideoId() {
		return videoId;
	}
}
