/*
 * The four calls DialogStack makes on a stacked dialog; after hide, the dialog must be able to
 * come back through display.
 */
package com.pritatix.sdk.dialog;

/**
 * A dialog that DialogStack can stack: show/dismiss open and close it, hide/display cover and
 * uncover it while another dialog is on top.
 */
public interface IDialog {

    void show();

    void dismiss();

    void hide();

    void display();
}
