/*
 * Turns a FASTA-style alignment text into per-column letter counts and then into per-column
 * frequencies. createMatrix runs the steps in order: the text is reduced to one line per sequence,
 * the row count is chosen from the protein flag and whether any gap appears, letters are tallied
 * column by column, and each count is divided by the sequence total. The results stay in fields
 * for the getters, and numSeq is updated as a side effect of the frequency step.
 */
package com.calvetro.checkalign.logos;

public class Matrix {
    private String matrix;                      //Strings with alignment (fileLines)
    private int[][] absMatrix;                  //Matrix with absolute values
    private double[][] freqMatrix;              //Matrix with freq values
    private int numSeq = 0;                     //Number of raw seq.
    private Functions functions = new Functions();
    private boolean protein = false;

    void createMatrix(String input, boolean protein) {
        // The flag is stored before the count matrix is built, because getNumLetters reads it to
        // pick the alphabet size.
        this.protein = protein;
        matrix=filterAlignment(input);
        absMatrix=createAbsMatrix(matrix);
        freqMatrix=createFreqMatrix(absMatrix);
    }

    String getMatrix() { return matrix; }

    private String filterAlignment(String input) {
        StringBuffer sb = new StringBuffer();
        // StringBuffer best for operation on strings
        //A StringBuffer object represents a String of characters, at any moment the
        // string of characters represented by a StringBuffer object is fixed
        //but can be dynamically changed by operations such as insert,set, and delete.
        boolean firstLine = true;

        // Carriage returns and spaces are stripped before splitting, so Windows line endings and
        // spaced sequence text still give clean rows.
        input = input.replaceAll("\r","");
        input = input.replaceAll(" ","");
        String [] lines = input.split("\n");
        for (int i=0;i<lines.length;i++){
            // A header line only starts a new row; the lines after it are joined, so '>a', 'AC',
            // 'GT', '>b', 'AG', 'CT' gives "ACGT\nAGCT". Lines before the first header join the
            // first row.
            if (lines[i].startsWith(">")) {
                if (!firstLine) {
                    sb.append("\n");
                }
                firstLine=false;
                //When you append a new name line,a "\n" is appended before
                // except when it is the first line
                // So we don't need a name line in the output String only sequences
            }
            else sb.append(lines[i]);
        }

        return sb.toString();
    }

    /**
     * The column count comes from the first row only; createAbsMatrix reads that many characters
     * from every row, so a shorter row throws StringIndexOutOfBoundsException.
     */
    private int getLongSeq(String input) {
        String [] lines = input.split("\n");
        return lines[0].length();
    }

    private int getNumLetters(String input){
        int letters=0;
        boolean hasGaps=false;
        int alignLength = input.length();
        // One '-' anywhere in the text is enough to add the gap row, which sits last (index 20 for
        // protein, 4 for DNA).
        for (int i=0;i<alignLength;i++) {
            if (input.charAt(i)=='-'){
                hasGaps=true;
                break;
            }
        }

        if (protein) {
            if (hasGaps) letters=21;
            else letters=20;
        }
        else {
            if (hasGaps) letters=5;
            else letters=4;
        }

        return(letters);
    }

    /**
     * Sums the first column over all rows; this equals the number of sequences only when every
     * first-column character was tallied, since letters outside the alphabet add to no row. The
     * total is also stored in the field.
     */
    int getNumSeq(int[][] absMatrix) {
        int counter=0;
        int numLetters=absMatrix.length;

        for (int i=0;i<numLetters;i++) counter=counter+absMatrix[i][0];
        numSeq=counter;
        return counter;
    }

    /**
     * Returns 0 until a matrix has been built, because only getNumSeq(int[][]) sets the field.
     */
    int getNumSeq() { return numSeq; }

    private int[][] createAbsMatrix(String input) {
        int numLetters=getNumLetters(input);
        int longSeq=getLongSeq(input);
        // Rows follow alphabetical letter order with the gap last; any character with no case,
        // such as lowercase letters or 'X', is skipped and counted nowhere.
        int[][] absMatrix=new int[numLetters][longSeq];
        String [] line = input.split("\n");

        for (int i=0;i<line.length;i++) {
            for (int j=0;j<longSeq;j++) {
                char letter=line[i].charAt(j);
                if (numLetters==21) {
                    switch (letter) {
                        case 'A': absMatrix[0][j]++; break;
                        case 'C': absMatrix[1][j]++; break;
                        case 'D': absMatrix[2][j]++; break;
                        case 'E': absMatrix[3][j]++; break;
                        case 'F': absMatrix[4][j]++; break;
                        case 'G': absMatrix[5][j]++; break;
                        case 'H': absMatrix[6][j]++; break;
                        case 'I': absMatrix[7][j]++; break;
                        case 'K': absMatrix[8][j]++; break;
                        case 'L': absMatrix[9][j]++; break;
                        case 'M': absMatrix[10][j]++; break;
                        case 'N': absMatrix[11][j]++; break;
                        case 'P': absMatrix[12][j]++; break;
                        case 'Q': absMatrix[13][j]++; break;
                        case 'R': absMatrix[14][j]++; break;
                        case 'S': absMatrix[15][j]++; break;
                        case 'T': absMatrix[16][j]++; break;
                        case 'V': absMatrix[17][j]++; break;
                        case 'W': absMatrix[18][j]++; break;
                        case 'Y': absMatrix[19][j]++; break;
                        case '-': absMatrix[20][j]++; break;
                   }
                }
                else if (numLetters==20) {
                    switch (letter) {
                        case 'A': absMatrix[0][j]++; break;
                        case 'C': absMatrix[1][j]++; break;
                        case 'D': absMatrix[2][j]++; break;
                        case 'E': absMatrix[3][j]++; break;
                        case 'F': absMatrix[4][j]++; break;
                        case 'G': absMatrix[5][j]++; break;
                        case 'H': absMatrix[6][j]++; break;
                        case 'I': absMatrix[7][j]++; break;
                        case 'K': absMatrix[8][j]++; break;
                        case 'L': absMatrix[9][j]++; break;
                        case 'M': absMatrix[10][j]++; break;
                        case 'N': absMatrix[11][j]++; break;
                        case 'P': absMatrix[12][j]++; break;
                        case 'Q': absMatrix[13][j]++; break;
                        case 'R': absMatrix[14][j]++; break;
                        case 'S': absMatrix[15][j]++; break;
                        case 'T': absMatrix[16][j]++; break;
                        case 'V': absMatrix[17][j]++; break;
                        case 'W': absMatrix[18][j]++; break;
                        case 'Y': absMatrix[19][j]++; break;
                    }
                }
                else if(numLetters==5) {
                    switch (letter) {
                        case 'A': absMatrix[0][j]++; break;
                        case 'C': absMatrix[1][j]++; break;
                        case 'G': absMatrix[2][j]++; break;
                        case 'T': absMatrix[3][j]++; break;
                        case '-': absMatrix[4][j]++; break;
                    }
                }
                else if (numLetters==4) {
                    switch (letter){
                        case 'A': absMatrix[0][j]++; break;
                        case 'C': absMatrix[1][j]++; break;
                        case 'G': absMatrix[2][j]++; break;
                        case 'T': absMatrix[3][j]++; break;
                    }
                }
           }
        }
        return absMatrix;
    }

    private double[][] createFreqMatrix(int [][] absMatrix) {
        int numLetters, longSeq, i, j, numSeq;
        numLetters=absMatrix.length;
        longSeq=absMatrix[0].length;
        // Frequencies keep the count matrix's shape, so row and column indices mean the same in
        // both.
        double[][] freqMatrix = new double[numLetters][longSeq];
        numSeq=0;

        for(i=0;i<numLetters;i++) for (j=0;j<longSeq;j++) freqMatrix[i][j]=0;

        numSeq=getNumSeq(absMatrix);

        for(i=0;i<numLetters;i++) {
            for (j=0;j<longSeq;j++) {
                // Each count is divided by the column-0 total and rounded to two decimals, e.g. 3
                // of 7 gives 0.428..., stored as 0.43; with a zero total the division gives NaN,
                // which Math.round turns into 0, so the frequency becomes 0.0.
                freqMatrix[i][j]=functions.roundDecimals((double)absMatrix[i][j]/numSeq,2);
            }
        }

        return freqMatrix;
    }

    double[][] getFreqMatrix() { return freqMatrix; }
}
