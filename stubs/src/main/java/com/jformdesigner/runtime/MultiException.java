/*
 * Stand-in for the JFormDesigner runtime, written from the calls in the generator's
 * ClassGenerator; not the real library.
 */
package com.jformdesigner.runtime;

/**
 * The exception FormSaver.save declares. The stand-in FormSaver never throws it.
 */
public class MultiException extends Exception {

    private static final long serialVersionUID = 1L;

    public MultiException(String message) {
        super(message);
    }
}
