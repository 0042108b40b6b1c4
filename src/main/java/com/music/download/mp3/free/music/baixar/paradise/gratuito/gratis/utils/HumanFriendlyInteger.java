/*
 * Formats counts with one decimal and a thousands suffix: 999 stays "999", 1500 gives exp 1 and
 * "1.5 k", 2500000 gives exp 2 and "2.5 m".
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils;

public class HumanFriendlyInteger {
	public static String humanReadableInt(long number) {
		String prettySize;
		if (number < 1000) {
			prettySize = number + "";
		} else {
			int exp = (int) (Math.log10(number) / 3);
			prettySize = String.format("%.1f %c", number / Math.pow(1000, exp),
					"kmgTPE".charAt(exp - 1));
		}

		return prettySize;
	}
}
