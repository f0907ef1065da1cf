package com.calvetro.checkalign.logos;

public class Model {
    private Matrix matrix=new Matrix();
    private SearchTable stable=new SearchTable();
    private Schneider sch=new Schneider();
    private PostScript2 ps2=new PostScript2();
    private IllegalChars ic = new IllegalChars();
    
    private boolean hasIllegalChars = false;

    private double [][] freqMatrix;         //freq values matrix
    private double [][] finalMatrix;        //freq values matrix (a "pure" or a schneider)
    private String [] psFiles;
    private int maxPosPerPage = 200;        //Maximun number of positions per page.
                                            //If alignment is longer than maxPosPerPage,
                                            //program will construct more than one page

    void setAlignment(String input, boolean protein) {
        matrix.createMatrix(input,protein);
        freqMatrix=matrix.getFreqMatrix();

        ic.setMatrix(matrix.getMatrix());
        hasIllegalChars = ic.searchIllegalChars();
    }

    void calculate(int method,boolean protein,boolean gaps,boolean correction, boolean sd, double percent){
        //method: 1-> Schneider 2-> Frequencies
        //protein: true-> protein, false-> DNA
        //gaps: true-> with gaps, false-> without gaps
        //correction: true-> Small sample size correction, false-> not correction
        //sd: standard deviation present
        //percent: Frequency characth height maximum

        String tableLine;
        double eValue=0;
        double sdValue=0;

        if (method==1){
           tableLine=stable.getLine(matrix.getNumSeq(),freqMatrix.length,gaps);
           eValue=stable.getE(tableLine);
           sdValue=stable.getSd(tableLine);
           // The standard deviation becomes a whole-number percentage of hg; e.g. 0.215 with hg
           // 4.3 gives 5.
           sdValue=Math.round(sdValue*100/getHg(freqMatrix.length,gaps));

           sch.calculateSchneider(freqMatrix,gaps,correction,eValue);
           finalMatrix=sch.getMatrix();
        }
        else if (method==2) finalMatrix=freqMatrix;

        if (!sd) sdValue=0;

        boolean firstWhite=false;
        boolean draw=false;
        int drawCount=0;
        double ratio=0;
        int numGap=0;

        //The following block calculates ratio and numGap
        if (method==1) ratio = 0.01;
        else ratio = percent/100;
        // numGap is the gap row index. The gap row never makes a column drawable. With no gap row,
        // j never reaches this index.
        if (protein) numGap=20;
        else numGap=4;

        //This block is the main block - It calculates the number of columns (drawCount).
        //These colums must be draw.
        for (int i=0;i< finalMatrix[0].length;i++) {
            draw=false;
            for (int j=0;j< finalMatrix.length;j++){
                if ( finalMatrix[j][i]>=ratio && j!=numGap ) {
                    draw=true;
                    break;
                }
            }
            if (draw) {
                drawCount++;
                firstWhite=false;
            }
            else if (!firstWhite) {
                firstWhite=true;
                drawCount++;
            }
        }
        //=======================================================================

        int parts = drawCount/maxPosPerPage;
        int rest = drawCount%maxPosPerPage;
        int docNum=0;
        if (parts==0) docNum=1;
        else {
            docNum=parts;
            if (rest>0) docNum++;
        }

        //In this part the program determine the number of PS files (docNum)
        //============================================================================

        psFiles=new String [docNum];
        int indexIni=0, indexFin=0;     //a "standard" file contains part of the alignment
                                        //from (columns) indexIni to indexFin
        int docCounter=0;
        drawCount = 0;
        firstWhite=false;

        //If there is more than one part (will be more than one page of the graphic)
        if (parts!=0) {
            //In this block, the program determine the start and end columns (indexIni and indexFin)
            //for each "normal" page of the graphic
            for (int i=0;i< finalMatrix[0].length;i++){
               draw=false;
                for (int j=0;j< finalMatrix.length;j++){
                    if ( finalMatrix[j][i]>=ratio && j!=numGap ) {
                        draw=true;
                        break;
                    }
                }
                if (draw) {
                    drawCount++;
                    firstWhite=false;
                }
                else if (!firstWhite) {
                    firstWhite=true;
                    drawCount++;
                }
                // A page closes once it reaches 200 positions. createFile takes an exclusive end,
                // hence indexFin+1.
                if (drawCount==maxPosPerPage) {
                    drawCount=0;
                    indexFin=i;
                    //Call the PostScript2 class for construct this "part"
                    //And save the file in the Array psFiles
                    ps2.createFile(finalMatrix,method,getHg(freqMatrix.length,gaps),sdValue,percent,
                                indexIni,indexFin+1);
                    psFiles[docCounter++]=ps2.getFileText();
                    //The index start of the next page (part) is the following position (indexFin+1)
                    indexIni=i+1;
                }
            }
            if (rest>0) {
                //The rest is the last file
                ps2.createFile(finalMatrix,method,getHg(freqMatrix.length,gaps),sdValue,percent,
                            indexFin+1,finalMatrix[0].length);
                psFiles[docCounter++]=ps2.getFileText();
            }
        }
        else {
             ps2.createFile(finalMatrix,method,getHg(freqMatrix.length,gaps),sdValue,percent,
                            0,finalMatrix[0].length);
             psFiles[docCounter++]=ps2.getFileText();
        }
    }

    String [] getPsFiles() { return psFiles; }

    /**
     * hg is roughly log2 of the alphabet size. When gaps are excluded, the gap row is not counted,
     * so 21 becomes 20 and 5 becomes 4. Any other size gives 0.
     */
    double getHg(int numLetters, boolean gaps) {
        double hg=0;
        if (!gaps) {
            if (numLetters==21 || numLetters==5) numLetters=numLetters-1;
        }
        switch (numLetters){
            case 4: hg=2; break;
            case 5: hg=2.3; break;
            case 20: hg=4.3; break;
            case 21: hg=4.4; break;
        }
        return(hg);
    }

    boolean hasIllegalChars() {
        return hasIllegalChars;
    }
}
