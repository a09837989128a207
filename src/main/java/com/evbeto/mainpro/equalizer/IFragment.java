/*
 * Selection hooks; the fragments below start and stop their playback-driven work in them.
 */
package com.evbeto.mainpro.equalizer;

public interface IFragment {
    public void onFragmentSelected();
    public void onFragmentUnSelected();
}
