/*
 * Declares an empty class with no fields or methods.
 */
package com.ixnotro.txtapp;

public class BookInfoServiceImpl {}
