/*
 * Serializable holder for one broker message, filled only through the two-argument constructor
 * since it has no setters.
 */
package com.welrozo.push;

import java.io.Serializable;

/**
 * One message from the push broker: the raw payload and the topic it came on (the target
 * package).
 */
public class HupuPublishEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String topic;

	/**
	 * Leaves both fields null.
	 */
	public HupuPublishEntity() {
	}

	public HupuPublishEntity(String content, String topic) {
		this.content = content;
		this.topic = topic;
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}
}
