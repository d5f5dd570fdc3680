/*
 * Each constant fixes its scene number at declaration and getScene returns it unchanged, so OTHER
 * always yields 1000.
 */
package com.allalix.hfs;

/**
 * Where the user asked to follow the official WeChat account; told to WeChat as the scene of the
 * subscribe request, so the answer can be traced back.
 */
public enum AttentionAccountFrom {
    /** A page of the app other than the dedicated ones. */
    OTHER(1000);

    private final int scene;

    AttentionAccountFrom(int scene) {
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }
}
