/*
 * Pairs a Long i with an int p, which stays 0 unless passed.
 */
package com.cybetec.cybetec;

public class Position {
    Long i = 0L;
    int p = 0;

    public Position(Long i) {
        this.i = i;
    }

    public Position(Long i, int p) {
        this.i = i;
        this.p = p;
    }
}
