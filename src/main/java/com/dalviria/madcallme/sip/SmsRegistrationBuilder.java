package com.dalviria.madcallme.sip;

import android.content.Context;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsRegistrationBuilder {

	private Context context;
	private HashMap<String, String> mapAnswer = new HashMap<String, String>();
	private boolean isAnswerCorrect = false;

	/**
	 * Requires at least two semicolons within a single line, because "." does not match line
	 * breaks, so multi-line answers fail.
	 */
	private static Pattern checkPattern = Pattern.compile("^.*;.*;.*$");

	private static String LOGIN = "login";
	private static String PASSWORD = "password";

	public SmsRegistrationBuilder(String answer) {
		if (answer != null) {
			Matcher m = checkPattern.matcher(answer);
			try {
				if (m.matches()) {
					// split drops trailing empty fields. "a;b;c" gives "a" and "b", but "a;;" or
					// ";;" yields too few elements, and the index error is caught below, leaving
					// the answer marked incorrect.
					String[] parameters = answer.split(";");
					mapAnswer.put(LOGIN, parameters[0]);
					mapAnswer.put(PASSWORD, parameters[1]);
					isAnswerCorrect = true;
				}
			} catch (Exception ex) {
				isAnswerCorrect = false;
			}
		}
	}

	public boolean isAnswerCorrect() {
		return isAnswerCorrect;
	}

	public String getLogin() {
		return mapAnswer.get(LOGIN);
	}

	public String getPassword() {
		return mapAnswer.get(PASSWORD);
	}

}
