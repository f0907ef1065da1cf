/*
 * Looks up a row of a statistics table stored as a class-path resource, chosen by alphabet size
 * and number of sequences, and pulls single fields out of such a row. getLine returns the text
 * line, and getE and getSd parse its 8th and 9th whitespace-separated fields.
 */
package com.calvetro.checkalign.logos;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class SearchTable {

	public String getLine(int numSeq, int numLetters, boolean includeGaps) {
		String input = "";
		String line = "";
		int counter = 0;
		ResourceBundle resources = null;
		try {
			// The bundle maps the keys below to resource paths of the tables for 4, 5, 20 and 21
			// letters.
			resources = ResourceBundle.getBundle("resources.config", Locale.getDefault());
		} catch (MissingResourceException mre) {
			mre.printStackTrace();
		}

		// Without gaps, the gapped alphabets fall back to their plain tables.
		if (numLetters == 5 && !includeGaps) {
			numLetters = 4;
		}
		if (numLetters == 21 && !includeGaps) {
			numLetters = 20;
		}
		if (numLetters == 4) {
			input = resources.getString("calhnb4");
		} else if (numLetters == 5) {
			input = resources.getString("calhnb5");
		} else if (numLetters == 20) {
			input = resources.getString("calhna4");
		} else if (numLetters == 21) {
			input = resources.getString("calhna5");
		} else {
			// Any other alphabet size ends the whole program.
			System.out.println("Table not valid");
			System.exit(0);
		}
		InputStream is = this.getClass().getResourceAsStream(input);

		// Sequence counts above 200 read the row for 200.
		if (numSeq > 200) {
			numSeq = 200;
		}
		int lineStart = -1;
		// Search line of matrix
		boolean startRead = false;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			// lineStart ends as the number of leading '#' lines minus one, and the check runs
			// before the current line is counted, so the loop stops on the numSeq-th line after
			// the header. Example: two '#' lines and numSeq 3 stop at the fifth line. If the file
			// ends first, null is returned.
			while ((line = br.readLine()) != null) {
				if (startRead) {
					if (counter == numSeq + lineStart) {
						break;
					}
				}

				counter++;

				if (line.charAt(0) == '#') {
					lineStart++;
				}
				else{
					startRead = true;
				}
				
			}
			br.close();

		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
		return line;
	}

	/**
	 * Returns the token at index 7, or the last token when there are fewer.
	 */
	double getE(String line) {
		int counter = 0;
		StringTokenizer st = new StringTokenizer(line);
		String value = "";
		while (st.hasMoreTokens()) {
			value = st.nextToken();
			if (counter == 7) {
				break;
			}
			counter++;
		}
		return Double.parseDouble(value);
	}

	/**
	 * Same walk as getE, stopping at index 8.
	 */
	double getSd(String line) {
		int counter = 0;
		StringTokenizer st = new StringTokenizer(line);
		String value = "";
		while (st.hasMoreTokens()) {
			value = st.nextToken();
			if (counter == 8) {
				break;
			}
			counter++;
		}
		return Double.parseDouble(value);
	}

}
