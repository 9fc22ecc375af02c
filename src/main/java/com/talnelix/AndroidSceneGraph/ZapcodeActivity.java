/*
 * Constructs the native module after base setup, passing the app's files directory as both the
 * packages directory and the UI packages directory.
 */
package com.talnelix.AndroidSceneGraph;

import android.util.Log;

public class ZapcodeActivity extends SceneGraph {

	public void onCreateComplete() {
		Log.e("ASG", "ONCREATECOMPLETE");
			nativeConstructModule(com.talnelix.SceneGraph.getUIPackagesDirectory(),com.talnelix.SceneGraph.getUIPackagesDirectory());
	}
		
	public native void nativeConstructModule(String packagesDirectory, String uiPackagesDirectory);
	
}
