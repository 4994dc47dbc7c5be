/*
 * Adds no members, so it has exactly Videobean's members and can stand wherever a Videobean is
 * expected.
 */
package com.selnolin.domain;

public class Audiobean extends Videobean {
}
