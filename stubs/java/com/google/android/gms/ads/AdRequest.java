/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (ad services are not run here): what a load
 * asks for, as its Builder collected it.
 */
package com.google.android.gms.ads;

import java.util.Date;
import java.util.LinkedHashSet;

public class AdRequest {
	/**
	 * In this stub the emulator id is a plain word, whereas the SDK's constant is a hashed device
	 * id string.
	 */
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	private final LinkedHashSet<String> mTestDevices;
	private final LinkedHashSet<String> mKeywords;
	private final int mGender;
	private final Date mBirthday;

	private AdRequest(Builder builder) {
		mTestDevices = builder.mTestDevices;
		mKeywords = builder.mKeywords;
		mGender = builder.mGender;
		mBirthday = builder.mBirthday;
	}

	@Override
	public String toString() {
		return "testDevices=" + mTestDevices + " keywords=" + mKeywords + " gender=" + mGender + " birthday=" + mBirthday;
	}

	public static final class Builder {
		private final LinkedHashSet<String> mTestDevices = new LinkedHashSet<String>();
		private final LinkedHashSet<String> mKeywords = new LinkedHashSet<String>();
		private int mGender = -1;
		private Date mBirthday;

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public Builder addKeyword(String keyword) {
			mKeywords.add(keyword);
			return this;
		}

		public Builder setGender(int gender) {
			mGender = gender;
			return this;
		}

		public Builder setBirthday(Date birthday) {
			mBirthday = birthday;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
