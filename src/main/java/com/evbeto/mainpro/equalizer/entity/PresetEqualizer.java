/*
 * Mutable holder for a named set of five integer levels; the setters store what they are given
 * with no range check, so any limits on the levels are up to whoever fills it.
 */
package com.evbeto.mainpro.equalizer.entity;

/**
 * A named equalizer preset: the five band levels arg1..arg5, as stored by DBManager.
 */
public class PresetEqualizer {
    private String name;
    /**
     * The five levels are separate fields rather than an array, so code handling a preset reads
     * and writes each one through its own accessor.
     */
    private int arg1, arg2, arg3, arg4, arg5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public int getArg3() {
        return arg3;
    }

    public void setArg3(int arg3) {
        this.arg3 = arg3;
    }

    public int getArg4() {
        return arg4;
    }

    public void setArg4(int arg4) {
        this.arg4 = arg4;
    }

    public int getArg5() {
        return arg5;
    }

    public void setArg5(int arg5) {
        this.arg5 = arg5;
    }
}
