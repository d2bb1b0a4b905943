/*
 * Maps three tween types onto a libGDX Sprite for the Tween Engine, with getValues reporting how
 * many floats each type uses and setValues writing them back.
 */
package com.talvitro.timer;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Accessor to allow using Tween Engine with libgdx Sprites to support animated transitions.
 * 
 * @see TweenAccessor
 * @see Sprite
 *
 */
public class SpriteAccessor implements TweenAccessor<Sprite> {

	public final static int POSITION = 3;
	public final static int OPACITY = 2;
    public final static int ROTATION = 1;

    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
    	int valueCount = 1;
        switch (tweenType) {
        	case ROTATION:
		        // Rotation is negated on both read and write, so tweens run opposite to the
		        // sprite's own angle while round trips stay consistent.
		        returnValues[0] = -target.getRotation(); 
		        break;
	        case OPACITY:
	        	// Opacity reports zero values and is ignored by setValues, so tweening it changes
	        	// nothing.
	        	valueCount = 0;
	        	break;
	        case POSITION:
        		returnValues[0] = target.getX(); 
        		returnValues[1] = target.getY();
        		valueCount = 2;
        		break;
            default:
            	assert(false);
            	// Unknown types return -1 when assertions are disabled.
            	valueCount = -1;
        	break;
        }
        return valueCount;
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
	        case ROTATION:
		        target.setRotation(-newValues[0]); 
		        break;
	        case OPACITY:
	        	break;
	        case POSITION:
	        	target.setPosition(newValues[0], newValues[1]);
	        	break;
            default:
            	assert(false);
            	break;
        }
    }

}
