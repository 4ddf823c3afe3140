/*
 * Declares one callback that receives an int identifying the view that changed.
 */
package com.ralsadex.multiscreen.guide;

public interface OnViewChangeListener {

	public void OnViewChange(int view);

}
