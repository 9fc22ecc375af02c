/*
 * Starts a native content package once base setup is done. The name and directory come from the
 * intent's extras, or default to the package named content in the app's files directory.
 */
package com.talnelix.AndroidSceneGraph;

import android.content.Intent;
import android.os.Bundle;

public class StandardActivity extends SceneGraph {
	
	private static native void nativeStartPackage(String packageName, String packagesDir);	
	
	public void onCreateComplete() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if(b != null) {
			String packageName = b.getString(SceneGraph.EXTRA_PACKAGE_NAME);
			String packagesDirectory = b.getString(SceneGraph.EXTRA_PACKAGES_DIRECTORY);
			nativeStartPackage(packageName, packagesDirectory);			
		} else {
			nativeStartPackage("content", com.talnelix.SceneGraph.getUIPackagesDirectory());
		}
		
	}
	
}
