/*
 * Builds a list-view layout animation in which each child fades from transparent to opaque over
 * 300 ms. Children start in random order, each delayed by 0.05 of the duration (15 ms) after the
 * previous one.
 */
package com.zenlavex.rf.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;

public class AnimUtil {
	
	public static LayoutAnimationController getListViewAnim(){
		AnimationSet set = new AnimationSet(true);  
    	Animation animation = new AlphaAnimation(0.0f, 1.0f);  
    	animation.setDuration(300);  
    	set.addAnimation(animation);  
    	LayoutAnimationController controller = new LayoutAnimationController(set, 0.05f); 
    	controller.setOrder(LayoutAnimationController.ORDER_RANDOM);
    	
    	return controller;
	}

}
