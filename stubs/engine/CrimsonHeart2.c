/*
 * Stand-in for the native game engine (libCrimsonHeart2.so), which is not rebuilt. It keeps no
 * game: it prints one line per call it receives, so a run shows what reached the engine. The
 * lines go to standard output, or are appended to the file that ENGINE_LOG names.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(const char *fmt, ...)
{
	const char *path = getenv("ENGINE_LOG");
	FILE *out = path ? fopen(path, "a") : stdout;
	va_list args;
	if (!out)
		out = stdout;
	va_start(args, fmt);
	fprintf(out, "engine: ");
	vfprintf(out, fmt, args);
	fprintf(out, "\n");
	va_end(args);
	if (out != stdout)
		fclose(out);
	else
		fflush(out);
}

/* Copies a Java string for printing; the caller frees it. */
static char *text(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;
	size_t n;
	if (!s)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	n = strlen(chars) + 1;
	copy = malloc(n);
	memcpy(copy, chars, n);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static void say_bytes(JNIEnv *env, const char *name, jbyteArray a)
{
	jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
	jbyte *b = a ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;
	say("%s %.*s", name, (int)n, b ? (const char *)b : "");
	if (b)
		(*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

#define GAJNI(name) Java_com_syranor_EngineV4s_GaJNI_##name
#define ANBSDK(name) Java_com_syranor_AnBSDK_##name

JNIEXPORT jstring JNICALL GAJNI(nativegetWord)(JNIEnv *env, jclass c)
{
	say("nativegetWord");
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL GAJNI(nativeRender)(JNIEnv *env, jclass c, jboolean pause)
{
	say("nativeRender %d", pause);
	return 0;
}

JNIEXPORT jboolean JNICALL GAJNI(isBackgroundRun)(JNIEnv *env, jclass c)
{
	say("isBackgroundRun");
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL GAJNI(getBackgroundRunFrameRate)(JNIEnv *env, jclass c)
{
	say("getBackgroundRunFrameRate");
	return 30;
}

JNIEXPORT jint JNICALL GAJNI(getBackgroundRunTimeout)(JNIEnv *env, jclass c)
{
	say("getBackgroundRunTimeout");
	return 0;
}

JNIEXPORT void JNICALL GAJNI(nativeInit)(JNIEnv *env, jclass c, jstring apkFilePath, jstring homeDir,
	jstring dataFilePath, jstring dataFilePathMounted, jstring xmlFilePath, jstring xmlFilePathMounted,
	jint w, jint h, jint orientation)
{
	char *apk = text(env, apkFilePath), *home = text(env, homeDir);
	say("nativeInit %s %s %d %d %d", apk ? apk : "", home ? home : "", w, h, orientation);
	free(apk);
	free(home);
}

JNIEXPORT void JNICALL GAJNI(nativeTouch)(JNIEnv *env, jclass c, jint state, jint id, jfloat x, jfloat y)
{
	say("nativeTouch %d %d %.1f %.1f", state, id, x, y);
}

JNIEXPORT void JNICALL GAJNI(nativeDone)(JNIEnv *env, jclass c)
{
	say("nativeDone");
}

JNIEXPORT void JNICALL GAJNI(nativePause)(JNIEnv *env, jclass c)
{
	say("nativePause");
}

JNIEXPORT void JNICALL GAJNI(nativeResize)(JNIEnv *env, jclass c, jint w, jint h, jint orientation)
{
	say("nativeResize %d %d %d", w, h, orientation);
}

JNIEXPORT void JNICALL GAJNI(nativeResume)(JNIEnv *env, jclass c)
{
	say("nativeResume");
}

JNIEXPORT void JNICALL GAJNI(nativeOnBackPressed)(JNIEnv *env, jclass c)
{
	say("nativeOnBackPressed");
}

JNIEXPORT void JNICALL GAJNI(nativeLog)(JNIEnv *env, jclass c, jbyteArray message)
{
	say_bytes(env, "nativeLog", message);
}

JNIEXPORT jstring JNICALL GAJNI(nativegetDUID)(JNIEnv *env, jclass c, jstring salt)
{
	char *s = text(env, salt);
	char buf[256];
	snprintf(buf, sizeof buf, "DUID:%s", s ? s : "");
	say("nativegetDUID %s", s ? s : "");
	free(s);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL GAJNI(nativegetAppInfo)(JNIEnv *env, jclass c, jstring salt)
{
	say("nativegetAppInfo");
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL GAJNI(nativeWebviewCommandCB)(JNIEnv *env, jclass c, jbyteArray v)
{
	say_bytes(env, "nativeWebviewCommandCB", v);
}

JNIEXPORT void JNICALL GAJNI(nativeUpdateAccelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	say("nativeUpdateAccelerometer %.3f %.3f %.3f", x, y, z);
}

JNIEXPORT void JNICALL GAJNI(nativeUpdateOrientation)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	say("nativeUpdateOrientation %.3f %.3f %.3f", x, y, z);
}

JNIEXPORT jboolean JNICALL GAJNI(nativePushCB)(JNIEnv *env, jclass c, jstring msgId)
{
	say("nativePushCB");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL GAJNI(nativeKakaoCB)(JNIEnv *env, jclass c, jstring msgId)
{
	say("nativeKakaoCB");
}

JNIEXPORT void JNICALL GAJNI(nativeSetKakaoToken)(JNIEnv *env, jclass c, jstring access, jstring refresh)
{
	say("nativeSetKakaoToken");
}

JNIEXPORT jint JNICALL ANBSDK(nativeInitJNI)(JNIEnv *env, jclass c, jobject activity)
{
	say("nativeInitJNI");
	return 0;
}

JNIEXPORT jint JNICALL ANBSDK(nativeInitSDK)(JNIEnv *env, jclass c)
{
	say("nativeInitSDK");
	return 0;
}

JNIEXPORT jstring JNICALL ANBSDK(nativeGetSDKVersionString)(JNIEnv *env, jclass c)
{
	say("nativeGetSDKVersionString");
	return (*env)->NewStringUTF(env, "1.0.0");
}

JNIEXPORT jint JNICALL ANBSDK(nativeGetSDKVersion)(JNIEnv *env, jclass c)
{
	say("nativeGetSDKVersion");
	return 100;
}

JNIEXPORT jint JNICALL ANBSDK(nativeSDKResult)(JNIEnv *env, jclass c, jint funcId, jstring ret, jstring info)
{
	char *r = text(env, ret);
	say("nativeSDKResult %d %s", funcId, r ? r : "");
	free(r);
	return 0;
}
