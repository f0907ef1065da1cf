/*
 * Guesses from its letters whether an alignment is protein or DNA and, for DNA, reports whether
 * any character falls outside A, C, G, T, the gap sign and line breaks. setMatrix must be called
 * first, since the search reads the trimmed text it stores.
 */
package com.calvetro.checkalign.logos;

public class IllegalChars {
    private String matrix;
    boolean hasIllegalChars = false;

    public void setMatrix (String input) {
        matrix = input.trim();
    }

    boolean searchIllegalChars(){
        // The protein list leaves out A, C, G and T, so those letters count only towards DNA;
        // input is treated as protein only when protein-only letters outnumber DNA letters.
        char [] protein = {'D','E','F','H','I','K','L','M','N','P','Q','R','S','V','W','Y'};
        char [] dna = {'A','C','G','T'};
        char [] total = {'A','C','D','E','F','G','H','I','K','L','M','N','P','Q','R',
                         'S','T','V','W','Y','-'};
        boolean isProtein = false;
        boolean found=false;
        int countProtein = 0;
        int countDna=0;
        double percentProtein=0;
        double percentDna=0;

        int i,j;
        int alignLength = matrix.length();

        //detect protein or not
        for (i=0;i<alignLength;i++){
            for (j=0;j<protein.length;j++) {
                if (matrix.charAt(i)==protein[j]) countProtein++;
             }
        }
        for (i=0;i<alignLength;i++) {
            for (j=0;j<dna.length;j++){
                if (matrix.charAt(i)==dna[j]) countDna++;
             }
        }
        percentProtein = (double)countProtein/alignLength;
        percentDna = (double)countDna/alignLength;

        if ( percentProtein > percentDna ) isProtein = true;

        if (! isProtein ) {
          for (i=0;i<alignLength && !hasIllegalChars;i++){
              found = false;
              for (j=0;j<dna.length && !hasIllegalChars && !found;j++){
                  if ( matrix.charAt(i)==dna[j] || matrix.charAt(i)=='-' ||
                       matrix.charAt(i)=='\n' || matrix.charAt(i)=='\r') found = true;
              }
              // The first unlisted character ends the search with true; protein input, and empty
              // input whose two percentages are both NaN, return false.
              if (!found) return true;
          }
        }

        return false;
    }
}
