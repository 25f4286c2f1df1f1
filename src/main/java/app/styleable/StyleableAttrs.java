/*
 * Holds shared int constants and int arrays in static fields; nothing here computes a value, and
 * every field is public and non-final, so any code can reassign it.
 */
package app.styleable;

/**
 * Styleable attribute arrays and the indices of their entries.
 */
public abstract class StyleableAttrs {

  /**
   * defaultOption is initialised from optionOne, so it starts at 1; changing optionOne later does
   * not change it.
   */
  public static int
    optionOne = 1, optionTwo = 2,  optionThree = 3, optionFour = 4, optionFive = 5, optionSix = 6,
    optionSeven = 7, optionEight = 8, optionNine = 9, optionTen = 10,
    modeOne = 1, modeTwo = 2, modeThree = 3,
    gravityOne = 1, gravityTwo = 2, gravityThree = 3,
    defaultOption = optionOne;

  /**
   * These four start at 0, the Java default, until assigned.
   */
  public static int
    pendingMode, pendingState, pendingFlag, pendingLevel;

  public static int[]
    themeAttrs = new int[]{ 16842960, 2130969022, 2130969086, 2130969099, 2130969292, 2130969610, 2130969611, 2130969612, 2130969613, 2130969614, 2130969658 },
    spinnerAttrs = new int[]{ 16842755, 16843245, 2130968644, 2130969563 },
    switchAttrs = new int[]{ 16844014, 2130968578, 2130969492, 2130969993 },
    badgeAttrs = new int[]{ 2130969763 },
    tabAttrs = new int[]{ 16842753, 16842960, 2130969664 };

  public static int
    defaultValue = 2;

}
