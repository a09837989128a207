// Stand-in for the visualizer library (net.coocent.tool.visualizer), which can't be had. The
// library's provider builds visualizer views; the app only ever releases it, so this one holds
// nothing and release() has nothing to free.
package net.coocent.tool.visualizer;

public class VisualViewProvider {

    /**
     * Frees what the provider holds, which here is nothing.
     */
    public void release() {
    }
}
