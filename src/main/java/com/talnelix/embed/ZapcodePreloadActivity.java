/*
 * Once the SceneGraph base finishes creating, reads the "preloadkey" extra and hands it to native
 * code, giving the same UI packages directory as both the HTTP and the local package directory.
 */
package com.talnelix.embed;

import com.talnelix.AndroidSceneGraph.SceneGraph;

public class ZapcodePreloadActivity extends SceneGraph
{
	@Override
	public void onCreateComplete()
	{
		String preloadKey = getIntent().getStringExtra("preloadkey");

		nativeConstructModule(com.talnelix.SceneGraph.getUIPackagesDirectory(), com.talnelix.SceneGraph.getUIPackagesDirectory(), preloadKey);
	}
	
	private native static void nativeConstructModule(
			String http_packages_directory,
			String local_packages_directory,
			String preload_key
			);
}
