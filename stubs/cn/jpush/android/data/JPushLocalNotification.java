/* Stand-in for JPush's local notification: what to show and when. */
package cn.jpush.android.data;

/**
 * Holds a local notification's text, ids and broadcast time as plain fields.
 */
public class JPushLocalNotification {
	private long builderId;
	private String content;
	private String title;
	private long notificationId;
	private long broadcastTime;

	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}
}
