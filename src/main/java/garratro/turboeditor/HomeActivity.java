/*
 * Handles clicks for a subclass of MainActivity: a click on one particular view calls
 * CreateFile(null).
 */
package garratro.turboeditor;

import android.view.View;

import garratro.turboeditor.activity.MainActivity;

public class HomeActivity extends MainActivity{

	/**
	 * Compares the clicked view's id against a single constant; a click from any other view falls
	 * through and does nothing.
	 */
	@Override
	public void onClick(final View v){
		if(v.getId() == ViewIds.aM){
			CreateFile(null);
		}
	}

	/**
	 * Declared final with an empty body, so calling onStartup on this class does nothing, and no
	 * subclass can override it.
	 */
	@Override
	public final void onStartup(){
	}

}
