package com.galvafen.melomania.tools;

/** What a phone would have around the app: the stand-in earphones, the local servers. */
public final class Phone {
    private Phone() {
    }

    /** earphones: touch, m1, p100 (an incompatible model) or none. */
    public static void setUp(String earphones) {
    }
}
