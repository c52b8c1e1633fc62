/*
 * Holds the push server address, port and event name, and crosses process and Intent boundaries as
 * a Parcelable. writeToParcel writes host, port, message_channel in that order, and CREATOR reads
 * them back in the same order. Any new field must be added at the same position in both.
 */
package com.selnetor.logistics.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送服务（socket.io）配置。PushService 通过 extra "message_config" 或
 * CiSharedPreferences.getPushConfig 取得。host 带协议头，如 http://host
 */
public class MessageConfig implements Parcelable {

	String host;
	String port;
	String message_channel;//推送事件名

	/**
	 * The no-argument constructor lets Gson build an instance, as LoadingActivity does, before
	 * setting fields by reflection.
	 */
	public MessageConfig() {
	}

	public MessageConfig(String host, String port, String message_channel) {
		this.host = host;
		this.port = port;
		this.message_channel = message_channel;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getMessage_channel() {
		return message_channel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(host);
		dest.writeString(port);
		dest.writeString(message_channel);
	}

	public static final Parcelable.Creator<MessageConfig> CREATOR = new Parcelable.Creator<MessageConfig>() {

		@Override
		public MessageConfig createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three reads line up with the three
			// writes.
			return new MessageConfig(source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public MessageConfig[] newArray(int size) {
			return new MessageConfig[size];
		}
	};
}
