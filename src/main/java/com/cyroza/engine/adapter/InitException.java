/*
 * Checked exception that reports a failed initialization step by its code.
 */
package com.cyroza.engine.adapter;

public final class InitException extends Exception {

    public InitException(int code) {
        super(String.format("%s init failed. code:%s", "AVL", code));
    }

}
