// Stand-in for Minecraft's (blaze3d) Uniform (not the real class): keeps the values set on it; no GL upload.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

/**
 * Each set overload writes into fixed buffers of sixteen floats and four ints whatever the
 * uniform's type, where the real Uniform sizes its buffer from its type and count.
 */
public class Uniform {
    private final String name;
    private final float[] floatValues = new float[16];
    private final int[] intValues = new int[4];
    private boolean dirty;

    public Uniform(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void set(float x) { floatValues[0] = x; dirty = true; }
    public void set(float x, float y) { floatValues[0] = x; floatValues[1] = y; dirty = true; }
    public void set(float x, float y, float z) { floatValues[0] = x; floatValues[1] = y; floatValues[2] = z; dirty = true; }
    public void set(float x, float y, float z, float w) {
        floatValues[0] = x; floatValues[1] = y; floatValues[2] = z; floatValues[3] = w; dirty = true;
    }
    public void set(int x) { intValues[0] = x; dirty = true; }
    public void set(int x, int y) { intValues[0] = x; intValues[1] = y; dirty = true; }
    public void set(float[] values) {
        System.arraycopy(values, 0, floatValues, 0, Math.min(values.length, floatValues.length)); dirty = true;
    }
    public void set(Matrix4f m) { m.get(floatValues); dirty = true; }

    public void upload() { dirty = false; }

    public boolean isDirty() { return dirty; }
    public float getFloat(int i) { return floatValues[i]; }
    public int getInt(int i) { return intValues[i]; }
}
