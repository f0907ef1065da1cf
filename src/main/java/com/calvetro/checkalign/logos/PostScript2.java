/*
 * Builds the text of a PostScript sequence logo from a letter-by-position matrix of heights.
 * createFile first writes a fixed set of drawing procedures. It then walks the requested positions
 * and stacks each column's letters bottom-up in rising order of value, and getFileText returns the
 * stored text. Letter order and colour follow the row index, and getColor picks the active
 * alphabet from the row count, so a matrix needs 4, 5, 20 or 21 rows. Columns advance 12 units to
 * the right and wrap under a new axis every 40 drawn columns.
 */
package com.calvetro.checkalign.logos;

public class PostScript2 {

	/**
	 * Columns per logo row; each column is 12 units wide, so a full row spans 480 units, the
	 * distance the wrap step moves back left.
	 */
	private final int lettersPerLine = 40;
	private final char[] letter4 = new char[] { 'A', 'C', 'G', 'T' };
	private final char[] letter5 = new char[] { 'A', 'C', 'G', 'T', '-' };
	private final char[] letter20 = new char[] { 'A', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'K', 'L', 'M', 'N', 'P', 'Q',
			'R', 'S', 'T', 'V', 'W', 'Y' };
	private final char[] letter21 = new char[] { 'A', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'K', 'L', 'M', 'N', 'P', 'Q',
			'R', 'S', 'T', 'V', 'W', 'Y', '-' };
	/**
	 * Alphabet in use, set by getColor from the row count; it stays null until getColor first
	 * runs, so every lookup in createFile must come after that call.
	 */
	private char[] letterActive;

	/**
	 * Last generated document; empty until createFile has run.
	 */
	private String result = "";

	PostScript2() {

	}

	/**
	 * method = 1 draws every letter; method = 2 draws only letters whose value
	 * reaches the given percent.
	 */
	void createFile(double[][] matrix, int method, double hg, double sd, double percent, int initialIndex,
			int finalIndex) {
		int numLetters = matrix.length;
		int drawnColumnCounter = 0;
		boolean firstWhite = true;
		String colorActual = "0 0 0";
		// Reused for every position; sortColumn reorders it in place.
		Symbol[] column = new Symbol[numLetters];
		StringBuffer sb = new StringBuffer();
		sb.append("%!PS-Adobe-3.1\n");
		sb.append("\n% ***********   procedures    ***********\n");
		// charPrint expects on the stack, from the bottom: the string, three RGB components, then
		// the x and y scale factors, which is the order each letter line pushes them.
		sb.append("/charPrint{\n");
		sb.append("gsave\n");
		sb.append("scale\n");
		sb.append("0 0 moveto\n");
		sb.append("setrgbcolor\n");
		sb.append("show\n");
		sb.append("grestore\n");
		sb.append("}def\n\n");
		// drawAxis draws a 100-unit vertical axis with ticks every 25 units and labels its top
		// with hg and the rotated word bits, so a letter height of 1.0 reaches the hg label.
		sb.append("/drawAxis{\n");
		sb.append("newpath\n");
		sb.append("0 0 moveto\n");
		sb.append("0 0 0 setrgbcolor\n");
		sb.append("0 100 rlineto\n");
		sb.append("-4 0 rlineto\n");
		sb.append("4 0 rmoveto\n");
		sb.append("0 -100 rmoveto\n");
		sb.append("%480 0 rlineto\n");
		sb.append("stroke\n");
		sb.append("closepath\n");
		sb.append("0 0 moveto\n");
		sb.append("0 25 rmoveto\n");
		sb.append("-4 0 rlineto\n");
		sb.append("4 0 rmoveto\n");
		sb.append("0 25 rmoveto\n");
		sb.append("-4 0 rlineto\n");
		sb.append("4 0 rmoveto\n");
		sb.append("0 25 rmoveto\n");
		sb.append("-4 0 rlineto\n");
		sb.append("4 0 rmoveto\n");
		sb.append("stroke\n");
		sb.append("0 0 moveto\n");
		sb.append("gsave\n");
		sb.append("/Courier findfont  [9 0 0 9 0 0] makefont\n");
		sb.append("setfont\n");
		sb.append("-20 92 moveto\n");
		sb.append("(").append(hg).append(") show\n").append("90 rotate\n").append("40 10 moveto\n").append("(bits) show\n");
		sb.append("grestore\n");
		sb.append("}def\n\n");
		// posPrint shows the string left on the stack, rotated 90 degrees so the position number
		// reads upward below its column.
		sb.append("/posPrint{\n");
		sb.append("gsave\n");
		sb.append("/Courier findfont  [9 0 0 9 0 0] makefont\n");
		sb.append("setfont\n");
		sb.append("0 0 moveto\n");
		sb.append("90 rotate\n");
		sb.append("-6 -10 rmoveto\n");
		sb.append("show\n");
		sb.append("grestore\n");
		sb.append("}def\n\n");
		// drawSd draws an error bar sd units above and below a point just right of the current
		// origin, which is the top of the letter stack when it is called.
		sb.append("/drawSd{\n");
		sb.append("gsave\n");
		sb.append("3 0 moveto\n");
		sb.append("4 0 rmoveto\n");
		sb.append("%up\n");
		sb.append("0 ").append(sd).append(" rlineto\n");
		sb.append("-2 0 rmoveto\n");
		sb.append("4 0 rlineto\n");
		sb.append("-2 -").append(sd).append(" rmoveto\n");
		sb.append("%down\n");
		sb.append("0 -").append(sd).append(" rlineto\n");
		sb.append("-2 0 rmoveto\n");
		sb.append("4 0 rlineto\n");
		sb.append("stroke\n");
		sb.append("grestore\n");
		sb.append("}def\n\n");
		// drawBase draws the 12-unit baseline under one column.
		sb.append("/drawBase{\n");
		sb.append("0 0 moveto\n");
		sb.append("12 0 rlineto\n");
		sb.append("stroke\n");
		sb.append("}def\n\n");
		sb.append("% body\n");
		// Letters use a font 100 units wide and 137 tall, scaled per letter by charPrint; 60 640
		// places the first row near the top left of the page.
		sb.append("60 640 translate\n");
		sb.append("/Arial-BoldMT findfont [100 0 0 137 0 0] makefont\n");
		sb.append("setfont\n");
		sb.append("drawAxis\n");

		for (int pos = initialIndex; pos < finalIndex; pos++) {
			// Wrap after 40 drawn columns: -480 returns to the left edge, -130 drops one row, and
			// a new axis is drawn. The counter resets to 0, so the modulo test only fires at 40.
			if (drawnColumnCounter % lettersPerLine == 0 && drawnColumnCounter != 0) {
				sb.append("-480 -130 translate\n");
				sb.append("drawAxis\n");
				drawnColumnCounter = 0;
			}
			for (int letter = 0; letter < numLetters; letter++) {
				column[letter] = new Symbol(letter, matrix[letter][pos]);
			}
			// Ascending order puts the smallest value at the bottom and the largest on top; equal
			// values keep row order because only a strict greater-than swaps.
			column = sortColumn(column);
			int sumHeight = 0;
			String widthLetter = " 0.2 ";
			double heightValue = 0;
			int paddingRight = 0;
			int paddingTop = 0;
			int counter = 0;
			for (int i = 0; i < column.length; i++) {
				if (i == 0) {
					sb.append("drawBase\n");
				}
				// Must come before the switch below, because getColor is what sets letterActive.
				colorActual = getColor(numLetters, column[i].getLetter());
				heightValue = column[i].getValue();
				paddingRight = 0;
				widthLetter = " 0.2 ";
				paddingTop = 0;
				// Per-letter tweaks: the round letters S, G, Q and C shrink to 96% and are raised
				// by getPaddingTop, and I, S, T and V are nudged right. Example: a G of 0.80
				// becomes 0.77 and is raised 3 units.
				switch (letterActive[column[i].getLetter()]) {
				case 'I':
					widthLetter = " 0.4 ";
					paddingRight = 1;
					break;
				case 'S':
					widthLetter = " 0.18 ";
					paddingRight = 1;
					heightValue = roundDecimals(heightValue * 0.96, 2);
					paddingTop = getPaddingTop(heightValue);
					break;
				case 'T':
					widthLetter = " 0.18 ";
					paddingRight = 2;
					break;
				case 'G':
					widthLetter = " 0.18 ";
					heightValue = roundDecimals(heightValue * 0.96, 2);
					paddingTop = getPaddingTop(heightValue);
					break;
				case 'W':
					widthLetter = " 0.16 ";
					break;
				case 'Q':
					widthLetter = " 0.18 ";
					heightValue = roundDecimals(heightValue * 0.96, 2);
					paddingTop = getPaddingTop(heightValue);
					break;
				case 'V':
					widthLetter = " 0.18 ";
					paddingRight = 2;
					break;
				case 'D':
					widthLetter = " 0.18 ";
					break;
				case 'C':
					widthLetter = " 0.18 ";
					heightValue = roundDecimals(heightValue * 0.96, 2);
					paddingTop = getPaddingTop(heightValue);
					break;
				case 'M':
					widthLetter = " 0.18 ";
					break;
				default:
					widthLetter = " 0.2 ";
					paddingRight = 0;
				}

				// Values below 0.01 and the gap row are never drawn, and none of their offsets are
				// applied.
				if (heightValue >= 0.01 && letterActive[column[i].getLetter()] != '-') {
					if (paddingRight != 0) {
						sb.append(paddingRight).append(" 0 translate\n");
					}
					if (paddingTop != 0) {
						sb.append("0 ").append(paddingTop).append(" translate\n");
					}
					// Method 1 draws every letter, using widthLetter as the x scale and
					// heightValue as the y scale, then moves the origin up by the height in whole
					// units. For example, 0.45 gives a scale of 0.2 by 0.45 and a 45-unit step;
					// sumHeight tracks the step so the column can be undone.
					if (method == 1) {
						sb.append("(").append(letterActive[column[i].getLetter()]).append(") ").append(colorActual)
								.append(widthLetter).append(heightValue).append(" charPrint\n");
						sb.append("0 ").append(Math.round(heightValue * 100)).append(" translate\n");
						sumHeight += Math.round(heightValue * 100);
						counter++;
					} else if (method == 2 && column[i].getValue() >= (percent / 100)) {
						sb.append("(").append(letterActive[column[i].getLetter()]).append(") ").append(colorActual)
								.append(widthLetter).append(heightValue).append(" charPrint\n");
						sb.append("0 ").append(Math.round(heightValue * 100)).append(" translate\n");
						sumHeight += Math.round(heightValue * 100);
						counter++;
					}

					// The right shift is undone per letter, but the top padding stays in place and
					// is only added to sumHeight, so the whole stack is removed in one step at the
					// end of the column.
					if (paddingRight != 0) {
						sb.append("-").append(paddingRight).append(" 0 translate\n");
					}
					if (paddingTop != 0) {
						sumHeight += paddingTop;
					}

				}

			}
			// A column where method 2 drew no letter still takes back the paddings it translated.
			if (counter == 0 && sumHeight != 0) {
				sb.append("0 -").append(sumHeight).append(" translate\n");
			}
			// After a drawn column, the sd bar goes on top of the stack and the origin drops by
			// the stack height and by padPos. The 1-based position is then printed, and the origin
			// moves 12 right and back up to the next column's baseline.
			if (counter > 0) {
				if(sd != 0){
					sb.append("drawSd\n");
				}
				int posValue = pos + 1;
				String posText = String.valueOf(posValue);
				int padPos = 0;
				// padPos grows by 5 per digit so the rotated number fits below the axis; position
				// index 41 prints 42 with padPos 9.
				if (posValue < 10) {
					padPos = 4;
				} else if (posValue < 100) {
					padPos = 9;
				} else if (posValue < 1000) {
					padPos = 14;
				} else {
					padPos = 19;
				}
				sb.append("0 -").append(sumHeight).append(" translate\n");
				sb.append("0 -").append(padPos).append(" translate\n");
				sb.append("(").append(posText).append(") posPrint\n");
				sb.append("12 ").append(padPos).append(" translate\n");
				drawnColumnCounter++;
				firstWhite = true;
			} else if (firstWhite) {
				sb.append("0 -12 translate\n");
				sb.append("( *) posPrint\n");
				sb.append("12 12 translate\n");
				drawnColumnCounter++;
				firstWhite = false;
			}
		}

		sb.append("\nshowpage");
		result = sb.toString();
	}

	String getFileText() {
		return result;
	}

	/**
	 * Prints each row as its index followed by its values written back to back with no separator;
	 * needs at least one row.
	 */
	void showMatrix(double[][] freqMatrix) {
		int numLetters = freqMatrix.length;
		int longSeq = freqMatrix[0].length;
		for (int i = 0; i < numLetters; i++) {
			System.out.print(i + ": ");
			for (int j = 0; j < longSeq; j++) {
				System.out.print(freqMatrix[i][j]);
			}
			System.out.print("\n");
		}
	}

	/**
	 * Besides returning the RGB triple for row index num, this sets letterActive from numLetters;
	 * for other counts letterActive keeps its earlier value. With 4 or 5 rows, A and G are black,
	 * C and T are red, and the gap row falls to the black default.
	 */
	private String getColor(int numLetters, int num) {
		// colors
		String colorOrange = "1 0.5 0";
		String colorBlack = "0 0 0";
		String colorRed = "1 0 0";
		String colorYellow = "0.8 0.8 0";
		String colorPink = "1 0 1";
		String colorGray = "0.3 0.3 0.3";
		String colorBlue = "0 0 1";
		String colorActual = colorBlack;

		if (numLetters == 4) {
			letterActive = letter4;
		} else if (numLetters == 5) {
			letterActive = letter5;
		} else if (numLetters == 20) {
			letterActive = letter20;
		} else if (numLetters == 21) {
			letterActive = letter21;
		}

		if (numLetters == 4 || numLetters == 5) {
			switch (num) {
			case 0:
				colorActual = colorBlack;
				break; // A
			case 1:
				colorActual = colorRed;
				break; // C
			case 2:
				colorActual = colorBlack;
				break; // G
			case 3:
				colorActual = colorRed;
				break; // T
			default:
				colorActual = colorBlack;
			}
		} else {
			// Protein rows are coloured by index in the order of letter20; the gap row, index 20,
			// falls to the black default.
			switch (num) {
			case 0:
				colorActual = colorBlack;
				break; // A
			case 1:
				colorActual = colorBlue;
				break; // C
			case 2:
				colorActual = colorOrange;
				break; // D
			case 3:
				colorActual = colorOrange;
				break; // E
			case 4:
				colorActual = colorBlack;
				break; // F
			case 5:
				colorActual = colorGray;
				break; // G
			case 6:
				colorActual = colorRed;
				break; // H
			case 7:
				colorActual = colorBlack;
				break; // I
			case 8:
				colorActual = colorRed;
				break; // K
			case 9:
				colorActual = colorBlack;
				break; // L
			case 10:
				colorActual = colorBlack;
				break; // M
			case 11:
				colorActual = colorYellow;
				break; // N
			case 12:
				colorActual = colorGray;
				break; // P
			case 13:
				colorActual = colorYellow;
				break; // Q
			case 14:
				colorActual = colorRed;
				break; // R
			case 15:
				colorActual = colorPink;
				break; // S
			case 16:
				colorActual = colorPink;
				break; // T
			case 17:
				colorActual = colorBlack;
				break; // V
			case 18:
				colorActual = colorBlack;
				break; // W
			case 19:
				colorActual = colorBlack;
				break; // Y
			default:
				colorActual = colorBlack;
			}
		}
		return colorActual;
	}

	/**
	 * Bubble sort by value, ascending, in place, returning the same array; n - 1 passes suffice
	 * because each pass settles the largest remaining value at the end.
	 */
	private Symbol[] sortColumn(Symbol[] column) {
		int i, j, n;
		Symbol temp;
		n = column.length;
		for (i = 1; i < n; i++) {
			for (j = 0; j < n - i; j++) {
				if (column[j].getValue() > column[j + 1].getValue()) {
					temp = column[j];
					column[j] = column[j + 1];
					column[j + 1] = temp;
				}
			}
		}
		return column;
	}

	/**
	 * Rounds half up to the given number of decimals through Math.round, e.g. 0.768 with 2 gives
	 * 0.77.
	 */
	private double roundDecimals(double num, int decimals) {
		double res = num * Math.pow(10, decimals);
		res = Math.round(res);
		res /= Math.pow(10, decimals);
		return res;
	}

	/**
	 * Upward nudge in units for a shrunk round letter: over 0.75 gives 3, over 0.50 gives 2, over
	 * 0.3 gives 1, else 0; e.g. 0.48 gives 1.
	 */
	private int getPaddingTop(double height) {
		if (height > 0.75) {
			return 3;
		} else if (height > 0.50) {
			return 2;
		} else if (height > 0.3) {
			return 1;
		}
		return 0;
	}
}
