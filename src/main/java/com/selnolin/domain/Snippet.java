/*
 * Declares a main method whose empty body returns immediately.
 */
package com.selnolin.domain;

public class Snippet {
    public static void main(String[] args) {
    }
}
