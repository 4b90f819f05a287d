/*
 * Two constant arrays of model names, one for the touch group and one for the P100 group.
 */
package com.galvafen.melomania;

public final class DeviceModels {

    public static final String[] touchModelNames = new String[]{
            "Melomania 1+",
            "Melomania Touch"
    };

    public static final String[] p100ModelNames = new String[]{
            "Melomania A100",
            "Melomania M100",
            "Melomania P100"
    };
}
