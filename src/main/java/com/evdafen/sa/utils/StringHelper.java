package com.evdafen.sa.utils;

import java.util.List;

/**
 * Static string helpers shared by the services and their data objects.
 */
public class StringHelper {

	// Returns true if the string is not null and holds at least one non-whitespace character
	public static boolean hasText(String value) {
		return value != null && value.trim().length() > 0;
	}

	// Returns "" for null, otherwise the value unchanged
	public static String makeEmptyIfNull(String value) {
		return value == null ? "" : value;
	}

	// Joins the values with commas; a null element is passed through as is ("null")
	public static String makeCommaSeparatedList(List<String> values) {
		// A null or empty list gives "". The list [a, b] gives "a,b".
		StringBuilder result = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				// This tests the length built so far, so leading empty strings add no comma: ["",
				// "b"] gives "b".
				if (result.length() > 0) {
					result.append(",");
				}
				result.append(value);
			}
		}
		return result.toString();
	}
}
