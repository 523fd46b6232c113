/*
 * Stand-in for the app's own native key library "md5", which is not part of this source tree and
 * whose rule is not known. com.utils.JniUtils.stringFromJNI(user) gets a key computed from the
 * user id here: the 64-bit FNV-1a hash of its UTF-8 bytes, as 16 hex digits.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_utils_JniUtils_stringFromJNI(JNIEnv *env, jclass cls, jstring user)
{
	unsigned long long hash = 1469598103934665603ULL;
	char out[17];
	if (user != NULL) {
		const char *bytes = (*env)->GetStringUTFChars(env, user, NULL);
		const char *p;
		for (p = bytes; *p; p++) {
			hash ^= (unsigned char) *p;
			hash *= 1099511628211ULL;
		}
		(*env)->ReleaseStringUTFChars(env, user, bytes);
	}
	snprintf(out, sizeof out, "%016llx", hash);
	return (*env)->NewStringUTF(env, out);
}
