/*
 * Receives which of the two choice buttons was tapped in a dialog.
 */
package com.dalvozo.worm.helper.dialog;

public interface ChoiceListener {
  void onPositive();
  void onNegative();
}
