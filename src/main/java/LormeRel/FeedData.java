package LormeRel;

public class FeedData {
	/**
	 * Static fields, so every instance shares one name and id, and the last setter call wins.
	 */
	private static String feedName;
	private static String feedId;


	public String getFeedName() {
		return feedName;
	}
	public void setFeedName(String feedName) {
		FeedData.feedName = feedName;
	}
	public String getFeedId() {
		return feedId;
	}
	public void setFeedId(String feedId) {
		FeedData.feedId = feedId;
	}
		
}
