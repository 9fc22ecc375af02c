/*
 * Stand-in for the native scene-graph engine and renderer (libscenegraph.so, which the app loads
 * together with libstlport_shared.so and libscenegraph_glue_froyo.so). The real engine is outside
 * code that was never part of this source. This stand-in provides every `native` method of
 * com.talnelix.NativeRenderer, com.talnelix.SceneGraph, com.talnelix.AndroidSceneGraph.SceneGraph,
 * StandardActivity, ZapcodeActivity, com.talnelix.embed.EmbedActivity and
 * com.talnelix.embed.ZapcodePreloadActivity. It keeps the directories, locale, language, package and
 * keys it is given, answers the API version, and counts frames and resizes; it draws nothing.
 */
#include <jni.h>
#include <string.h>

#define SCENEGRAPH_API_VERSION 1

static char softwareDir[1024];
static char uiDir[1024];
static char locale[64];
static char language[64];
static char packageName[256];
static char packagesDir[1024];
static char contentKey[256];
static char preloadKey[256];

static int frames = 0;
static int resizes = 0;
static int width = 0;
static int height = 0;

/* Copies a Java string into a buffer; null gives an empty string. */
static void keep(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = '\0';
	if (s != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		strncpy(buf, chars, size - 1);
		buf[size - 1] = '\0';
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
}

/* com.talnelix.NativeRenderer */

JNIEXPORT void JNICALL Java_com_talnelix_NativeRenderer_nativeRender(JNIEnv *env, jclass cls, jboolean clickDown, jboolean fingerDown, jint touchX, jint touchY)
{
	frames++;
}

JNIEXPORT void JNICALL Java_com_talnelix_NativeRenderer_nativeResize(JNIEnv *env, jclass cls, jint w, jint h)
{
	resizes++;
	width = w;
	height = h;
}

JNIEXPORT void JNICALL Java_com_talnelix_NativeRenderer_nativeSurfaceCreated(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_talnelix_NativeRenderer_nativeOnPause(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_talnelix_NativeRenderer_nativeOnResume(JNIEnv *env, jclass cls)
{
}

/* com.talnelix.SceneGraph */

JNIEXPORT void JNICALL Java_com_talnelix_SceneGraph_initWithoutContext(JNIEnv *env, jclass cls, jstring software, jstring ui, jstring loc, jstring lang)
{
	keep(env, software, softwareDir, sizeof softwareDir);
	keep(env, ui, uiDir, sizeof uiDir);
	keep(env, loc, locale, sizeof locale);
	keep(env, lang, language, sizeof language);
}

JNIEXPORT jint JNICALL Java_com_talnelix_SceneGraph_nativeGetSceneGraphApiVersion(JNIEnv *env, jclass cls)
{
	return SCENEGRAPH_API_VERSION;
}

/* com.talnelix.AndroidSceneGraph.SceneGraph */

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeConstructStandardController(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeOnCreate(JNIEnv *env, jobject activity)
{
}

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeClearResources(JNIEnv *env, jclass cls)
{
	packageName[0] = '\0';
	contentKey[0] = '\0';
	preloadKey[0] = '\0';
}

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_SceneGraph_nativeOnDestroy(JNIEnv *env, jclass cls)
{
}

/* com.talnelix.AndroidSceneGraph.StandardActivity */

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_StandardActivity_nativeStartPackage(JNIEnv *env, jclass cls, jstring name, jstring dir)
{
	keep(env, name, packageName, sizeof packageName);
	keep(env, dir, packagesDir, sizeof packagesDir);
}

/* com.talnelix.AndroidSceneGraph.ZapcodeActivity (an instance method) */

JNIEXPORT void JNICALL Java_com_talnelix_AndroidSceneGraph_ZapcodeActivity_nativeConstructModule(JNIEnv *env, jobject activity, jstring dir, jstring ui)
{
	keep(env, dir, packagesDir, sizeof packagesDir);
	keep(env, ui, uiDir, sizeof uiDir);
}

/* com.talnelix.embed.EmbedActivity */

JNIEXPORT void JNICALL Java_com_talnelix_embed_EmbedActivity_nativeConstructModule(JNIEnv *env, jclass cls, jstring dir, jstring key)
{
	keep(env, dir, packagesDir, sizeof packagesDir);
	keep(env, key, contentKey, sizeof contentKey);
}

/* com.talnelix.embed.ZapcodePreloadActivity */

JNIEXPORT void JNICALL Java_com_talnelix_embed_ZapcodePreloadActivity_nativeConstructModule(JNIEnv *env, jclass cls, jstring httpDir, jstring localDir, jstring key)
{
	keep(env, httpDir, packagesDir, sizeof packagesDir);
	keep(env, localDir, uiDir, sizeof uiDir);
	keep(env, key, preloadKey, sizeof preloadKey);
}
