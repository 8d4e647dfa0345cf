/*
 * Holds one feed's id and name, as read from the admin XML by PrismBacking.getFeedDataList.
 */
package LormeRel;

public class FeedData {
	private String feedName;
	private String feedId;


	public String getFeedName() {
		return feedName;
	}
	public void setFeedName(String feedName) {
		this.feedName = feedName;
	}
	public String getFeedId() {
		return feedId;
	}
	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
		
}
