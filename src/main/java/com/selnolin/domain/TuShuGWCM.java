/*
 * Declares no members, so it has only the implicit no-argument constructor and Object's methods.
 */
package com.selnolin.domain;

public class TuShuGWCM {
}
