// Stand-in for the visualizer library's (net.coocent.tool.visualizer) full-screen visualizer
// Activity, which can't be had. It shows one VisualizerView with a bar graph, linked to the audio
// session in the int extra "AUDIOSESSION_ID", and releases it when closed.
package net.coocent.tool.visualizer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evbeto.mainpro.equalizer.visualizer.BarGraphRenderer;
import com.evbeto.mainpro.equalizer.visualizer.VisualizerView;

public class VisualizerActivity extends Activity {

    private static final String EXTRA_AUDIOSESSION_ID = "AUDIOSESSION_ID";

    private VisualizerView mVisualizerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mVisualizerView = new VisualizerView(this);
        mVisualizerView.setBackgroundColor(Color.BLACK);
        setContentView(mVisualizerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Paint paint = new Paint();
        paint.setStrokeWidth(6f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 252, 255));
        mVisualizerView.addRenderer(new BarGraphRenderer(4, paint, false));
        mVisualizerView.link(getIntent().getIntExtra(EXTRA_AUDIOSESSION_ID, 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the session as soon as the activity is closing, so the caller can relink it
        if (isFinishing()) {
            mVisualizerView.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVisualizerView.release();
    }
}
