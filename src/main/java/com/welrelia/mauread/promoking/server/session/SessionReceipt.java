/*
 * Holds the JSON body returned by the session init and validate calls, filled by Gson from the
 * response object. updateSession reads meta.code first, and only when it is 200 copies data.token
 * and the application fields hasUpdate, message and shareURL into the user settings.
 */
package com.welrelia.mauread.promoking.server.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of session init and validation.
 */
public class SessionReceipt {

	/**
	 * Left null when the response has no "data" key; updateSession only reads it after meta code
	 * 200.
	 */
	@SerializedName("data")
	@Expose
	public Data data;

	@SerializedName("meta")
	@Expose
	public Meta meta;

	class Application {

		@SerializedName("code")
		@Expose
		public String code;
		@SerializedName("name")
		@Expose
		public String name;
		@SerializedName("locale")
		@Expose
		public String locale;
		/**
		 * Boxed Boolean, so it is null when the key is missing; updateSession passes it straight
		 * to setForceUpdate.
		 */
		@SerializedName("hasUpdate")
		@Expose
		public Boolean hasUpdate;
		@SerializedName("message")
		@Expose
		public String message;
		@SerializedName("website")
		@Expose
		public String website;
		@SerializedName("shareURL")
		@Expose
		public String shareURL;
		@SerializedName("hashtag")
		@Expose
		public String hashtag;

	}

	class Data {

		@SerializedName("locale")
		@Expose
		public String locale;
		@SerializedName("token")
		@Expose
		public String token;
		@SerializedName("application")
		@Expose
		public Application application;
		@SerializedName("sessionId")
		@Expose
		public Integer sessionId;

	}

	class Meta {

		/**
		 * updateSession compares this with 200, and passes any other value on to
		 * SessionListener.onError.
		 */
		@SerializedName("code")
		@Expose
		public Integer code;

		/**
		 * 
		 * @return The code
		 */
		public Integer getCode() {
			return code;
		}

		/**
		 * 
		 * @param code
		 *            The code
		 */
		public void setCode(Integer code) {
			this.code = code;
		}

	}


}
