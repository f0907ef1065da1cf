package com.calvetro.checkalign.logos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModelTest {

	/** The logo of an alignment, as Create logos makes it. */
	private static String[] logos(String fasta, boolean protein, int method, boolean gaps, boolean correction,
			boolean sd, double percent) {
		final Model model = new Model();
		model.setAlignment(fasta, protein);
		model.calculate(method, protein, gaps, correction, sd, percent);
		return model.getPsFiles();
	}

	private static String[] information(String fasta, boolean protein, boolean gaps, boolean correction, boolean sd) {
		return logos(fasta, protein, 1, gaps, correction, sd, 10);
	}

	private static String repeat(String text, int times) {
		return new String(new char[times]).replace("\0", text);
	}

	@Test
	public void informationMethodDrawsDnaColumnsByTheirInformation() {
		final String[] ps = information(">a\nAC\n>b\nAG\n", false, false, false, false);
		assertEquals(1, ps.length);
		assertTrue(ps[0].contains("(2.0) show"));
		// conserved: 2 bits of 2, full height; C and G, 1 bit shared by two letters
		assertTrue(ps[0].contains("(A) 0 0 0 0.2 1.0 charPrint"));
		assertTrue(ps[0].contains("(G) 0 0 0 0.18 0.24 charPrint"));
		assertFalse(ps[0].contains("drawSd\n"));
	}

	@Test
	public void correctionAndDeviationBarsTakeTheTableOfTheAlphabet() {
		// two sequences: e = 1.25 and sd = 0.4330 bits (22% of 2 bits) for 4 letters
		String ps = information(">a\nA-\n>b\nAC\n", false, false, true, true)[0];
		assertTrue(ps.contains("(A) 0 0 0 0.2 0.38 charPrint"));
		assertTrue(ps.contains("drawSd\n"));
		assertTrue(ps.contains("0 22.0 rlineto"));
		// with gaps, 5 letters: e = log2 5 - 0.8, hg 2.32
		ps = information(">a\nA-\n>b\nAC\n", false, true, true, false)[0];
		assertTrue(ps.contains("(2.3) show"));
		assertTrue(ps.contains("(A) 0 0 0 0.2 0.34 charPrint"));
		assertFalse(ps.contains("(-)"));
		// protein, 20 letters: e = log2 20 - 0.95, hg 4.32
		ps = information(">a\nWK\n>b\nWR\n", true, false, true, false)[0];
		assertTrue(ps.contains("(4.3) show"));
		assertTrue(ps.contains("(W) 0 0 0 0.16 0.22 charPrint"));
		// protein with gaps, 21 letters
		ps = information(">a\nW-\n>b\nWR\n", true, true, true, false)[0];
		assertTrue(ps.contains("(4.4) show"));
		assertTrue(ps.contains("(W) 0 0 0 0.16 0.22 charPrint"));
	}

	/** How far the origin stands above the first row's baseline at the end of a logo. */
	private static double heightAtEnd(String ps) {
		double y = 0;
		for (String line : ps.substring(ps.indexOf("60 640 translate\n") + 17).split("\n")) {
			if (line.endsWith(" translate")) {
				y += Double.parseDouble(line.split(" ")[1]);
			}
		}
		return y;
	}

	@Test
	public void frequencyMethodListsTheLettersAtTheMinimumFrequency() {
		String ps = logos(">a\nA\n>b\nA\n>c\nA\n>d\nC\n>e\nG\n", false, 2, false, false, false, 40)[0];
		assertTrue(ps.contains("(A) 0 0 0 0.2 0.6 charPrint"));
		assertFalse(ps.contains("(C)"));
		assertFalse(ps.contains("(G)"));
		assertEquals(0, heightAtEnd(ps), 0);
		// a first column with no letter at 40%, its C a third: the next column stands on the baseline
		ps = logos(">a\nCA\n>b\nCA\n>c\nGA\n>d\nGA\n>e\nAA\n>f\nTA\n", false, 2, false, false, false, 40)[0];
		assertTrue(ps.contains("(A) 0 0 0 0.2 1.0 charPrint"));
		assertEquals(0, heightAtEnd(ps), 0);
	}

	@Test
	public void alignmentsLongerThan200PositionsTakeAFileEach200() {
		final String row = repeat("ACGT", 110);
		String[] ps = information(">a\n" + row + "\n>b\n" + row + "\n", false, false, false, false);
		assertEquals(3, ps.length);
		assertTrue(ps[0].contains("(200) posPrint") && !ps[0].contains("(201) posPrint"));
		assertTrue(ps[1].contains("(201) posPrint") && ps[1].contains("(400) posPrint"));
		assertTrue(ps[2].contains("(440) posPrint"));

		// 400 positions, the first and the last of them gaps alone
		final String gapped = "-" + repeat("A", 398) + "-";
		ps = information(">a\n" + gapped + "\n>b\n" + gapped + "\n", false, true, false, false);
		assertEquals(2, ps.length);
		assertNotNull(ps[1]);
	}
}
