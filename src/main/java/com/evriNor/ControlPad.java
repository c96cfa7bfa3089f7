/*
 * Builds on-screen keys as children of a FrameLayout and keeps them in keyLayouts so
 * GameActivity's touch handling can hit-test them. The constructor only creates the six KeyLayout
 * views with their key codes and drawables. layoutKeys then sizes them from the screen width,
 * places some of them in the bottom corners according to GameActivity.controlType, and sets
 * layoutBuilt, which GameActivity checks before routing touches here. Pressing or releasing a key
 * runs toggleState, which resizes it and posts a TouchEvent carrying its key code to the shared
 * GameHandler.
 */
package com.evriNor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.stickman.gunrunner.R;

import java.util.ArrayList;
import java.util.List;

public final class ControlPad {
    
	/**
	 * A single key. pointerIndex is -1 while no finger holds it.
	 */
	public class KeyLayout extends FrameLayout {  
    	
		/**
		 * setClick sets this just before each toggleState call, and toggleState flips it again, so
		 * it picks the branch the next toggle takes.
		 */
		private boolean pressed = false;
		
		public int keyCode = -1;
    	public int backgroundRes = -1;
    	/**
    	 * GameActivity.onTouchEvent writes this on a down and resets it on release; ACTION_UP
    	 * releases the first key whose value is not -1.
    	 */
    	public int pointerIndex = -1;
    	
    	/**
    	 * Position of the down that last pressed this key, stored by GameActivity.onTouchEvent.
    	 */
    	public float touchX, touchY;

    	public KeyLayout(final Context context, int keyCode, int backgroundRes) {
    		super(context);    		

    		this.keyCode = keyCode;
    		this.backgroundRes = backgroundRes;
    		setBackgroundResource(backgroundRes);
    	}
    	
        /**
         * Only records the state; nothing visible changes until toggleState runs.
         */
        public void setClick(boolean click) {
            pressed = click;
        }
        
        /**
         * GameActivity calls setClick(true) right before this on a down, so a press runs the first
         * branch: the key grows by 4 px each way and a TouchEvent with last argument 0 goes to
         * touchHandler. A release calls setClick(false) first and runs the second branch,
         * shrinking by 4 px and sending last argument 1. One press and release leave the size
         * unchanged. The casts rely on the params being FrameLayout.LayoutParams, which holds once
         * layoutKeys has added the key.
         */
        public final void toggleState() {
            
            if (pressed) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
                params.width += 4;
                params.height += 4;
                // Reassigning the params is what makes the changed size trigger a new layout.
                setLayoutParams(params);
                
                new TouchEvent(0,0,keyCode,1,0).send(touchHandler);
                pressed = false;
            } else {
            	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
                params.width -= 4;
                params.height -= 4;
                setLayoutParams(params);                
                
                new TouchEvent(0,0,keyCode,1,1).send(touchHandler);
                pressed = true;                
            }
        }
    }
	
    /**
     * Guards layoutKeys against a second run and tells GameActivity.onTouchEvent that keyLayouts
     * is ready.
     */
    public boolean layoutBuilt = false;

    /**
     * Hit-testing walks this list in insertion order and the first key containing the touch wins.
     */
    public List<KeyLayout> keyLayouts = new ArrayList<KeyLayout>();	
    /**
     * KeyLayout is a non-static inner class, so every key posts through this field of its
     * enclosing pad.
     */
    private GameActivity.GameHandler touchHandler;

    private FrameLayout container;   
    /**
     * All six are created up front, but each controlType adds only some of them; the rest are
     * never attached.
     */
    private KeyLayout rightKey, leftKey, upKey, downKey, testKey0, testKey1;    
    /**
     * Key size and spacing both scale from the width alone; the height is not kept.
     */
    private int screenWidth;

    public ControlPad(Context context, FrameLayout parentLayout, GameActivity.GameHandler gameHandler, 
            DisplayMetrics displayMetrics) {
       
        this.container = parentLayout;
        // Key codes: right D, left A, up SPACE, down DPAD_DOWN, testKey0 W, testKey1 S.
        this.rightKey = new KeyLayout(context, KeyEvent.KEYCODE_D, R.drawable.key_right);        
        this.leftKey = new KeyLayout(context, KeyEvent.KEYCODE_A, R.drawable.key_left);
        this.upKey = new KeyLayout(context, KeyEvent.KEYCODE_SPACE, R.drawable.key_up);
        this.downKey = new KeyLayout(context, KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.key_down);
        this.testKey0 = new KeyLayout(context, KeyEvent.KEYCODE_W, R.drawable.key_test0);
        this.testKey1 = new KeyLayout(context, KeyEvent.KEYCODE_S, R.drawable.key_test1);
        this.screenWidth = displayMetrics.widthPixels;
        
        this.touchHandler = gameHandler;
        
    }

    /**
     * Returns at once after the first run, because adding a view that already has a parent throws
     * IllegalStateException. A controlType outside 0 to 8 adds no keys but still sets layoutBuilt,
     * so keyLayouts stays empty and every touch goes to the gesture path.
     */
    public final void layoutKeys() {
        if (layoutBuilt) {
			return;
		}
        
        keyLayouts.clear();

        // Sizes are in a 1280-pixel-wide design. Multiplying before dividing keeps integer math
        // from truncating: keyWidthBase 120 and keySpacing 15 on a 1920-pixel screen give keyWidth
        // 120*1920/1280 = 180 and keySpacing 28800/1280 = 22.
        int keyWidth = GameActivity.keyWidthBase * this.screenWidth / 1280;
        // Scales with width, not height, and only case 2 uses it.
        int keyHeight = GameActivity.keyHeightBase * this.screenWidth / 1280;
        int keySpacing = GameActivity.keySpacing * this.screenWidth / 1280;

        switch (GameActivity.controlType) {

        // A plus-shaped cross at bottom-left: left and right are one key up at columns 0 and 2,
        // and up and down share column 1 at rows 2 and 0. testKey1 sits in the bottom-right corner
        // with testKey0 stacked above it.
        case 0:
            container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1 + keyWidth*1));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*2, 0 + keySpacing*1 + keyWidth*1));            
            keyLayouts.add(rightKey);
            
            container.addView(upKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*1, 0 + keySpacing*1 + keyWidth*2));            
            keyLayouts.add(upKey);
            
            container.addView(downKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*1, 0 + keySpacing*1));            
            keyLayouts.add(downKey);
            
            container.addView(testKey0, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*2 + keyWidth*1));            
            keyLayouts.add(testKey0);
            
            container.addView(testKey1, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1));            
            keyLayouts.add(testKey1);
            
            break;

        // Same cross, but testKey0 sits beside testKey1, one key plus one spacing further in from
        // the right edge.
        case 1:        
        	container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1 + keyWidth*1));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*2, 0 + keySpacing*1 + keyWidth*1));            
            keyLayouts.add(rightKey);
            
            container.addView(upKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*1, 0 + keySpacing*1 + keyWidth*2));            
            keyLayouts.add(upKey);
            
            container.addView(downKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*1, 0 + keySpacing*1));            
            keyLayouts.add(downKey);
            
            container.addView(testKey0, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*2 + keyWidth*1, 0 + keySpacing*1));            
            keyLayouts.add(testKey0);
            
            container.addView(testKey1, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1));            
            keyLayouts.add(testKey1);
        	break;
        
        // Cross plus testKey1 alone, sized by keyHeight.
        case 2:
        	container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1 + keyWidth*1));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*2, 0 + keySpacing*1 + keyWidth*1));            
            keyLayouts.add(rightKey);
            
            container.addView(upKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*1, 0 + keySpacing*1 + keyWidth*2));            
            keyLayouts.add(upKey);
            
            container.addView(downKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1 + keyWidth*1, 0 + keySpacing*1));            
            keyLayouts.add(downKey);

            container.addView(testKey1, rightBottomParams(keyHeight, keyHeight, 0 + keySpacing*1, 0 + keySpacing*1));            
            keyLayouts.add(testKey1);
        	break;
        	
        // Left and right share the bottom row with a half-key gap between them; testKey0 and
        // testKey1 sit side by side at the bottom right.
        case 3:        	
        	container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing + keyWidth + keyWidth/2, 0 + keySpacing*1));            
            keyLayouts.add(rightKey);
            
            container.addView(testKey0, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*2 + keyWidth*1, 0 + keySpacing*1));            
            keyLayouts.add(testKey0);
            
            container.addView(testKey1, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1));            
            keyLayouts.add(testKey1);
        	break;
        
        // Like case 3, but testKey0 is stacked above testKey1.
        case 4:
        	container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing + keyWidth + keyWidth/2, 0 + keySpacing*1));            
            keyLayouts.add(rightKey);
            
            container.addView(testKey0, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*2 + keyWidth*1));            
            keyLayouts.add(testKey0);
            
            container.addView(testKey1, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1));            
            keyLayouts.add(testKey1);
        	break;

        // Left and right are raised by two spacings, and testKey0 sits a row above, half a key in,
        // so it straddles their gap. With spacing 15 and width 120: left spans 15 to 135, right
        // 150 to 270, testKey0 75 to 195.
        case 5:
        	container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*2));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*2 + keyWidth, 0 + keySpacing*2));            
            keyLayouts.add(rightKey);

            container.addView(testKey0, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing + keyWidth/2, 0 + keySpacing*2 + keyWidth));            
            keyLayouts.add(testKey0);
            
            container.addView(testKey1, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing, 0 + keySpacing*2));            
            keyLayouts.add(testKey1);
        	break;
        	
        // testKey0 stands alone on the right, one key plus a spacing in; case 7 builds the same
        // layout.
        case 6:
        	container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*2));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*2 + keyWidth, 0 + keySpacing*2));            
            keyLayouts.add(rightKey);

            container.addView(testKey0, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing + keyWidth, 0 + keySpacing*2));            
            keyLayouts.add(testKey0);
        	break;

        case 7:
        	container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*2));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*2 + keyWidth, 0 + keySpacing*2));            
            keyLayouts.add(rightKey);

            container.addView(testKey0, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing + keyWidth, 0 + keySpacing*2));            
            keyLayouts.add(testKey0);
        	break;
        
        // Default type. Left is stacked above right at the left edge. On the right, testKey1 and
        // upKey share a row, with upKey further in, and testKey0 sits above testKey1. With spacing
        // 15 and width 120, that row's bottom margin is 4*15 = 60 and testKey0's is 2*15 + 120 +
        // 3*15 = 195.
        case 8:        	
        	container.addView(leftKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*2 + keyWidth*1));            
            keyLayouts.add(leftKey);
            
            container.addView(rightKey, leftBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1));            
            keyLayouts.add(rightKey);
            
            container.addView(upKey, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*2 + keyWidth*1, 0 + keySpacing*4));            
            keyLayouts.add(upKey);
            
            container.addView(testKey0, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*2 + keyWidth*1 + keySpacing*3));            
            keyLayouts.add(testKey0);        
            
            container.addView(testKey1, rightBottomParams(keyWidth, keyWidth, 0 + keySpacing*1, 0 + keySpacing*1 + 0 + keySpacing*3));            
            keyLayouts.add(testKey1);
            
            break;
        }
        
        // Also set when no case matched, so an unknown controlType is never retried.
        layoutBuilt = true;
    }

    /**
     * With LEFT|BOTTOM gravity the margins are offsets from the parent's bottom-left corner, so
     * positions do not depend on screen height.
     */
    private static FrameLayout.LayoutParams leftBottomParams(int w, int h, int left, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = left;
        params.bottomMargin = bottom;
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        return params;
    }

    /**
     * Mirror of leftBottomParams, with right measured inward from the right edge.
     */
    private static FrameLayout.LayoutParams rightBottomParams(int w, int h, int right, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.rightMargin = right;
        params.bottomMargin = bottom;
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        return params;
    }
}
