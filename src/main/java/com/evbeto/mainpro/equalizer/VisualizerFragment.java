/*
 * Shows a live visualizer for the current playback audio session, with full-screen and more
 * buttons that appear on a tap and fade out after a delay. A first tap on the visualizer only
 * reveals the controls; while they are shown, a click cycles through four renderers. The chosen
 * renderer is kept in EQService.visualizer_index, so each relink can reapply it by passing null to
 * changeVisualizer. The visualizerView field points at the one view that is currently linked,
 * either the embedded view or the full-screen popup's view, and is null while the separate
 * visualizer activity is open. Every switch releases the old view before linking the new one. A
 * single Handler message drives the auto-hide, and each show cancels it before scheduling it
 * again, so the timer restarts rather than stacking.
 */
package com.evbeto.mainpro.equalizer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.evbeto.mainpro.equalizer.util.MediaController;
import com.evbeto.mainpro.equalizer.visualizer.BarGraphRenderer;
import com.evbeto.mainpro.equalizer.visualizer.CircleBarRenderer;
import com.evbeto.mainpro.equalizer.visualizer.CircleRenderer;
import com.evbeto.mainpro.equalizer.visualizer.LineRenderer;
import com.evbeto.mainpro.equalizer.visualizer.VisualizerView;

import net.coocent.tool.visualizer.VisualViewProvider;
import net.coocent.tool.visualizer.VisualizerActivity;
import net.ipod.player.music.iosmusic.R;

public class VisualizerFragment extends Fragment implements IFragment {

    private VisualizerView visualizerView;
    private VisualViewProvider mProvider;
    private ImageButton fullScreen,moreBtn;
    private View unFullscreen, baseView;
    /**
     * Delay in milliseconds before the controls hide, passed to sendEmptyMessageDelayed.
     */
    private static final int TIME = 3000;
    private PopupWindow visualizerPopupWindow;
    /**
     * These flags mirror whether the embedded buttons or the popup's exit button are on screen;
     * the touch and click listeners read them instead of querying view visibility.
     */
    private boolean isFullbtnVisble = false;
    private boolean isUnFullbtnVisble = false;

    /**
     * Builds a new fragment on every call; no instance is cached.
     */
    public static VisualizerFragment getInstance(){
        return new VisualizerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the view lookups and listeners are set up here; linking to an audio session happens
        // when the fragment is selected.
        baseView = inflater.inflate(R.layout.visualizer_fragment, container, false);
        visualizerView = (VisualizerView)baseView.findViewById(R.id.visualizer);
        visualizerView.setOnClickListener(mVisualizerListener);
        visualizerView.setOnTouchListener(mVisualizerTouchListener);
        fullScreen = (ImageButton)baseView.findViewById(R.id.fullScreen);
        moreBtn = (ImageButton)baseView.findViewById(R.id.moreBtn);
        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(visualizerView != null){
                    visualizerView.release();
                    visualizerView = null;
                }
                Intent mIntent = new Intent(getActivity(), VisualizerActivity.class);
                mIntent.putExtra("AUDIOSESSION_ID",
                        MediaController.getInstance().getAudioID());
                startActivityForResult(mIntent, 101);
            }
        });
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh popup with its own inflated visualizer; the button
                // serves only as the anchor for showAtLocation, centred with zero offsets.
                initVisualizerPopWindow();
                visualizerPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
    }

    private void initVisualizerPopWindow() {
    	visualizerPopupWindow = null;
        View visualizerlayout = getActivity().getLayoutInflater().inflate(R.layout.visualizer_popwindow, null);
        // The field is moved to the popup's view, so only one visualizer stays linked at a time,
        // and the shared listeners and changeVisualizer now act on the popup.
        if (visualizerView != null) {
            visualizerView.release();
            visualizerView = null;
        }
        visualizerView = (VisualizerView)visualizerlayout.findViewById(R.id.visualizer);
        visualizerView.link(MediaController.getInstance().getAudioID());
        // Passing null reapplies the stored renderer index without advancing it.
        changeVisualizer(null);
        visualizerView.setOnClickListener(mVisualizerListener);
        visualizerView.setOnTouchListener(mVisualizerTouchListener);
        unFullscreen = visualizerlayout.findViewById(R.id.unfull);
        unFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(visualizerPopupWindow.isShowing()){
                    visualizerPopupWindow.dismiss();
                    isUnFullbtnVisble = false;
                }
            }
        });
        // The exit button starts visible and its flag is set to match, then the hide timer is
        // restarted so it fades after TIME.
        unFullscreen.setVisibility(View.VISIBLE);
        isUnFullbtnVisble = true;
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.full_btn_show);
        unFullscreen.startAnimation(a);
        cancelDelayHide();
        hideControllerDelay();
        visualizerPopupWindow = new PopupWindow(visualizerlayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        visualizerPopupWindow.setOutsideTouchable(true);
        // A background is set because, on older platform versions, a PopupWindow without one
        // ignores outside touches and the back key.
        visualizerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        visualizerPopupWindow.setFocusable(true);
        // This runs however the popup closes, including the exit button and onDestroy. It releases
        // the popup's view and relinks the embedded one, so the field never points at a dismissed
        // window.
        visualizerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (visualizerView != null) {
                    visualizerView.release();
                    visualizerView = null;
                }
                visualizerView = (VisualizerView)baseView.findViewById(R.id.visualizer);
                visualizerView.link(MediaController.getInstance().getAudioID());
                changeVisualizer(null);
                visualizerView.setOnClickListener(mVisualizerListener);
                visualizerView.setOnTouchListener(mVisualizerTouchListener);
                isUnFullbtnVisble = false;
            }
        });
        visualizerPopupWindow.setAnimationStyle(R.style.popwin_anim_style1);
    }

    /**
     * Created without a Looper, so it posts to the thread that builds the fragment. Both the hide
     * message and the delayed relink from onActivityResult go through it.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case HIDE_CONTROLER:
                    hideController();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Cancelling first ensures at most one HIDE_CONTROLER message is pending, so each interaction
     * pushes the hide back a full TIME.
     */
    public void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    public void hideControllerDelay(){
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,TIME);
    }
    private static final int HIDE_CONTROLER = 1;
    private void hideController(){
        // The two embedded buttons hide together and share one animation instance. The getActivity
        // check skips this branch when the fragment is detached, because loadAnimation needs a
        // context.
        if(fullScreen.getVisibility() == View.VISIBLE && getActivity()!= null){
            Animation a = AnimationUtils.loadAnimation(getActivity(),R.anim.full_btn_dismis);
            fullScreen.startAnimation(a);
            fullScreen.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
            moreBtn.startAnimation(a);
            isFullbtnVisble = false;
        }
        // The exit button is hidden only while its popup is actually showing; otherwise there is
        // nothing on screen to animate.
        if(visualizerPopupWindow != null && visualizerPopupWindow.isShowing() &&
                unFullscreen.getVisibility() == View.VISIBLE){
            Animation a = AnimationUtils.loadAnimation(getActivity(),R.anim.full_btn_dismis);
            unFullscreen.startAnimation(a);
            unFullscreen.setVisibility(View.GONE);
            isUnFullbtnVisble = false;
        }
    }
    
    private View.OnClickListener mVisualizerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// A click advances the renderer only when the controls for the current mode are
        	// visible, so a tap that merely reveals them does not also switch the effect.
        	if (visualizerPopupWindow != null && visualizerPopupWindow.isShowing()) {
        		if (isUnFullbtnVisble) {
    	    		changeVisualizer(v);
    	    	}
			} else {
				if (isFullbtnVisble) {
	    			changeVisualizer(v);
	    		}
			}
        }
    };

    private View.OnTouchListener mVisualizerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the buttons are shown, let the touch through so a click switches the renderer
            if(isUnFullbtnVisble){
                cancelDelayHide();
                hideControllerDelay();
                return false;
            }
            if(isFullbtnVisble){
                cancelDelayHide();
                hideControllerDelay();
                return false;
            }
            // With the controls hidden, only ACTION_DOWN acts: it reveals the buttons, and also
            // the exit button when the popup is up, then starts the hide timer.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                if(fullScreen.getVisibility() == View.GONE){
                    fullScreen.setVisibility(View.VISIBLE);
                    isFullbtnVisble = true;
                    Animation a = AnimationUtils.loadAnimation(getActivity(),R.anim.full_btn_show);
                    fullScreen.startAnimation(a);
                    moreBtn.setVisibility(View.VISIBLE);
                    moreBtn.startAnimation(a);
                }
                
                if (visualizerPopupWindow != null && visualizerPopupWindow.isShowing()) {
                	 if(unFullscreen.getVisibility() == View.GONE){
                         unFullscreen.setVisibility(View.VISIBLE);
                         isUnFullbtnVisble = true;
                         Animation a = AnimationUtils.loadAnimation(getActivity(),R.anim.full_btn_show);
                         unFullscreen.startAnimation(a);
                     }
				}
               
                cancelDelayHide();
                hideControllerDelay();
            }
            // Returning true consumes the event, so the View's own touch handling, which fires
            // clicks, does not run; this tap only reveals the controls.
            return true;
        }
    };

    public void changeVisualizer(View v) {
        if (visualizerView != null) {
            if(v != null){
                // The prefix increment runs before the modulo, so the index cycles 0, 1, 2, 3, 0.
                // For example, from 3 it becomes 4, and 4 % 4 stores 0.
                EQService.visualizer_index = ++EQService.visualizer_index % 4;
            }
            // Each case clears before adding, so exactly one renderer is active. An index outside
            // 0 to 3 leaves the current renderers untouched.
            switch (EQService.visualizer_index) {
                case 0:
                    visualizerView.clearRenderers();
                    addBarGraphRenderers();
                    break;

                case 1:
                    visualizerView.clearRenderers();
                    addCircleBarRenderer();
                    break;

                case 2:
                    visualizerView.clearRenderers();
                    addLineRenderer();
                    break;
                case 3:
                    visualizerView.clearRenderers();
                    addCircleRenderer();
                    break;

                default:
                    break;
            }
        }
    }

    private void addBarGraphRenderers() {
        Paint paint2 = new Paint();
        paint2.setStrokeWidth(3f);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.rgb(0, 252, 255));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(3, paint2, true);
        visualizerView.addRenderer(barGraphRendererBottom);
    }

    private void addCircleBarRenderer() { 
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        // LIGHTEN keeps the lighter of the source and destination for each channel, so overlapping
        // bars brighten instead of painting over each other.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setColor(Color.argb(255, 0, 234, 255));
        CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32, true);
        visualizerView.addRenderer(circleBarRenderer);
    }
    
    private void addCircleRenderer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 222, 92, 143));
        CircleRenderer circleRenderer = new CircleRenderer(paint, true);
        visualizerView.addRenderer(circleRenderer);
    }

    private void addLineRenderer() {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        // Alpha 88 of 255 keeps the base line faint, while the flash paint at alpha 188 and width
        // 5 stands out over it.
        linePaint.setColor(Color.argb(88, 0, 128, 255));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(5f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
        visualizerView.addRenderer(lineRenderer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are not read; any return from request 101 schedules the relink
        // of the embedded view one second later.
        if (requestCode == 101) {
            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (visualizerView != null) {
                        visualizerView.release();
                        visualizerView = null;
                    }
                    // The embedded view is looked up again because the field was cleared when the
                    // activity was launched.
                    visualizerView = (VisualizerView)baseView.findViewById(R.id.visualizer);
                    visualizerView.link(MediaController.getInstance().getAudioID());
                    changeVisualizer(null);
                    visualizerView.setOnClickListener(mVisualizerListener);
                    visualizerView.setOnTouchListener(mVisualizerTouchListener);
                }
            }, 1000);
        }
    }

    @Override
    public void onFragmentSelected() {
        // Selecting the page always shows the buttons and sets their flag, then arms the
        // auto-hide, whatever state they were left in.
        fullScreen.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);
        isFullbtnVisble = true;
        Animation a = AnimationUtils.loadAnimation(getActivity(),R.anim.full_btn_show);
        fullScreen.startAnimation(a);
        moreBtn.startAnimation(a);
        cancelDelayHide();
        hideControllerDelay();
        // Relinks to the current audio session each time the fragment is shown, then reapplies the
        // stored renderer. After the more button the view is null until the delayed relink in
        // onActivityResult has run, and that relink links it.
        if (visualizerView != null) {
            visualizerView.link(MediaController.getInstance().getAudioID());
        }
        changeVisualizer(null);
    }

    @Override
    public void onFragmentUnSelected() {
        // The view is released but kept in the field, so onFragmentSelected can link the same view
        // again.
        if (visualizerView != null) {
            visualizerView.release();
        }
    }
    
	  @Override
	  public void onDestroy() {
	        super.onDestroy();
	        // A pending relink from onActivityResult would link a visualizer that nothing releases.
	        myHandler.removeCallbacksAndMessages(null);
	        // Dismissing a showing popup relinks the embedded view, which is released just below.
	        if (visualizerPopupWindow != null && visualizerPopupWindow.isShowing()) {
	            visualizerPopupWindow.dismiss();
	        }
	        // This releases whichever view is linked at this point, which is the embedded one
	        // after any popup has been dismissed.
	        onFragmentUnSelected();
	        if (mProvider!=null) {
	            mProvider.release();
	        }
	        // Clearing the field afterwards makes any late null checks skip the released view.
	        visualizerView=null;
	    }
}
