/*
 * Copies an asset byte for byte into SceneGraph's UI packages directory under the given name,
 * overwriting any file already there. The versioned overload skips the copy when <name>.version
 * already holds the same number, and rewrites that file after a successful copy.
 */
package com.talnelix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Installs scene-graph packages shipped in the assets into the packages directory. */
public class PackageManager {

	public static void installPackage(Context context, String assetFilename, String name) throws IOException {
		InputStream in = context.getAssets().open(assetFilename);
		OutputStream out = new FileOutputStream(new File(SceneGraph.getUIPackagesDirectory(), name));
		byte[] buffer = new byte[8192];
		int read;
		// read returns -1 at end of stream, and only the bytes actually read each time are
		// written.
		while((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.close();
		in.close();
	}

	/** Installs the package unless this version of it is already installed; the version is kept in <name>.version. */
	public static void installPackage(Context context, String assetFilename, String name, int version) throws IOException {
		File versionFile = new File(SceneGraph.getUIPackagesDirectory(), name + ".version");
		if(versionFile.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(versionFile));
			String installed = reader.readLine();
			reader.close();
			if(Integer.toString(version).equals(installed)) {
				return;
			}
		}
		// The version file is written only after the copy returns, so a failed copy keeps the old
		// number and the next call copies again.
		installPackage(context, assetFilename, name);
		FileWriter writer = new FileWriter(versionFile);
		writer.write(Integer.toString(version));
		writer.close();
	}
}
