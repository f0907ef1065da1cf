/*
 * Small output and rounding helpers: a double is rounded to a set number of decimals, and matrices
 * are printed row by row to standard output, integer ones with a column-index header and values
 * under 10 padded to two characters.
 */
package com.calvetro.checkalign.logos;

public class Functions {
    
    /**
     * Scales by 10^decimals, rounds to nearest and scales back: 0.4286 with 2 decimals gives
     * 42.86, then 43, then 0.43.
     */
    public double roundDecimals(double num,int decimals){
        double res=num*Math.pow(10,decimals);
        res=Math.round(res);
        res/=Math.pow(10,decimals);
        return res;
    }
    
    public void showMatrix(double[][] matrix){
        int i,j,numLetters,longSeq;
        numLetters=matrix.length;
        longSeq=matrix[0].length;

        for (i=0; i<numLetters; i++) {
            System.out.print(i+": ");
            for (j=0; j<longSeq; j++) {
                System.out.print(matrix[i][j]+" ");
            }
            System.out.print("\n");
        }
    }
    
    public void showMatrix(int[][] matrix){
        int i,j,numLetters,longSeq;
        numLetters=matrix.length;
        longSeq=matrix[0].length;

        System.out.print("   ");

        for (i=0; i<longSeq; i++){
            if (i<10) System.out.print(" ");
            System.out.print(i+" ");
        }
        System.out.println("");

        for (i=0; i<numLetters; i++) {
            System.out.print(i+": ");
            for (j=0; j<longSeq; j++) {                
                if (matrix[i][j]<10) System.out.print(" ");
                System.out.print(matrix[i][j]+" ");
            }
            System.out.print("\n");
        }
    }
}
