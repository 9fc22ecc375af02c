/*
 * Once the SceneGraph base finishes creating, reads the "contentkey" intent extra and passes it
 * with the UI packages directory to native code.
 */
package com.talnelix.embed;

import com.talnelix.AndroidSceneGraph.SceneGraph;

public class EmbedActivity extends SceneGraph
{
	@Override
	public void onCreateComplete()
	{
		String contentKey = getIntent().getStringExtra("contentkey");

		nativeConstructModule(com.talnelix.SceneGraph.getUIPackagesDirectory(), contentKey);
	}
	
	private native static void nativeConstructModule(
			String packages_directory,
			String content_key
			);
}
