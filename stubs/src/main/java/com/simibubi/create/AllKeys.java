// Stand-in for Create's AllKeys (not the real class): there is no keyboard here; the modifier
// state can be set by a test.
package com.simibubi.create;

public enum AllKeys {
    ;

    private static volatile boolean altDown;
    private static volatile boolean shiftDown;
    private static volatile boolean ctrlDown;

    public static boolean altDown() { return altDown; }
    public static boolean shiftDown() { return shiftDown; }
    public static boolean ctrlDown() { return ctrlDown; }

    public static void setModifiers(boolean alt, boolean shift, boolean ctrl) {
        altDown = alt;
        shiftDown = shift;
        ctrlDown = ctrl;
    }
}
