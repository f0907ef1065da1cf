/*
 * Turns a letter-by-position frequency matrix into logo heights. calculateSchneider computes each
 * column's Shannon entropy H in bits and its information R as log2 of the alphabet size minus H,
 * or a corrected Rc using hg and e. It then gives each letter its share of that information as a
 * fraction of hg. getMatrix and getHg return null and 0 until calculateSchneider has run.
 */
package com.calvetro.checkalign.logos;

public class Schneider {

	private double[][] W;
	private double[] H, R, Rc;
	private double e, hg;

	public void calculateSchneider(double[][] freqMatrix, boolean gaps, boolean correction, double e) {
		int numLetters = freqMatrix.length;
		int longSeq = freqMatrix[0].length;
		this.e = e;

		// Without gaps, the alphabet size used for R and hg drops by one, but H and W still read
		// every row, the gap row included.
		if (!gaps) {
			if (numLetters == 5 || numLetters == 21) {
				numLetters--;
			}
		}
		H = getHMatrix(freqMatrix);
		R = getRMatrix(H, numLetters, longSeq);
		// hg is log2 of the alphabet size to two decimals, the most information a column can hold;
		// for other sizes it keeps its earlier value.
		if (numLetters == 4) {
			hg = 2;
		} else if (numLetters == 5) {
			hg = 2.32;
		} else if (numLetters == 20) {
			hg = 4.32;
		} else if (numLetters == 21) {
			hg = 4.39;
		}
		if (correction) {
			Rc = getRcMatrix(H, e, hg);
		}

		if (correction) {
			W = getW(freqMatrix, Rc, hg);
		} else {
			W = getW(freqMatrix, R, hg);
		}
	}

	private double[] getHMatrix(double[][] freqMatrix) {
		int numLetters = freqMatrix.length;
		int longSeq = freqMatrix[0].length;
		double[] H = new double[longSeq];
		double sum = 0;
		for (int pos = 0; pos < longSeq; pos++) {
			sum = 0;
			for (int letter = 0; letter < numLetters; letter++) {
				// Zero frequencies are skipped, since 0 times log 0 would give NaN; they add
				// nothing to the entropy.
				if (freqMatrix[letter][pos] != 0) {
					sum += freqMatrix[letter][pos] * (Math.log(freqMatrix[letter][pos]) / Math.log(2));
				}
			}
			H[pos] = -sum;
		}
		return H;
	}

	private double[] getRMatrix(double[] H, int numLetters, int longSeq) {
		double[] R = new double[longSeq];
		for (int pos = 0; pos < longSeq; pos++) {
			R[pos] = (Math.log(numLetters) / Math.log(2)) - H[pos];
		}
		return R;
	}

	private double[] getRcMatrix(double[] H, double e, double hg) {
		double[] Rc = new double[H.length];
		for (int i = 0; i < H.length; i++) {
			// e is added to the entropy before subtracting, and Rc is measured against hg rather
			// than log2 of the row count.
			Rc[i] = hg - (H[i] + e);
		}
		return Rc;
	}

	private double[][] getW(double[][] freqMatrix, double[] R, double hg) {
		int numLetters = freqMatrix.length;
		int longSeq = freqMatrix[0].length;

		double[][] W = new double[numLetters][longSeq];
		for (int col = 0; col < longSeq; col++) {
			for (int letter = 0; letter < numLetters; letter++) {
				if (freqMatrix[letter][col] != 0) {
					// Height is frequency times column information over hg, rounded to 2 decimals.
					// With 4 letters, A and C at 0.5 give H 1, R 1 and W 0.25 each, while a column
					// of only A gives H 0, R 2 and W 1.00.
					W[letter][col] = roundDecimals(freqMatrix[letter][col] * R[col] / hg, 2);
				} else {
					W[letter][col] = 0;
				}
			}
		}
		return W;
	}

	void showMatrix(double[][] matrix) {
		int numLetters = matrix.length;
		int longSeq = matrix[0].length;
		for (int i = 0; i < numLetters; i++) {
			System.out.print(i + ": ");
			for (int j = 0; j < longSeq; j++) {
				System.out.print(matrix[i][j] + " ");
			}
			System.out.print("\n");
		}
	}

	private double roundDecimals(double num, int decimals) {
		double res = num * Math.pow(10, decimals);
		res = Math.round(res);
		res /= Math.pow(10, decimals);
		return res;
	}

	public double[][] getMatrix() {
		return W;
	}

	public double getHg() {
		return hg;
	}
}
