package com.calvetro.checkalign.logos;

/**
 * Holds one letter, stored as an int, together with its double value; there are no setters.
 */
public class Symbol {
  
  private int letter;
  private double value;
  
  /**
   * Constructor.
   * @param letter The symbol letter.
   * @param value The value.
   */
  public Symbol(final int letter, final double value) {
    this.letter = letter;
    this.value = value;
  }
  
  /**
   * Get the symbol letter.
   * @return The symbol letter.
   */
  public int getLetter() {
    return letter;
  }
  
  /**
   * Get the value.
   * @return The value.
   */
  public double getValue() {
    return value;
  }
}
